package unnamed;

public final class CacheNode {
	public String name;
	public String path;
	public ScriptVariant[] options;
	public CacheNode prev;
	public CacheNode next;
	public ProgressListener info;
	public ScriptVariant mode;

	public CacheNode(String name, String path, ScriptVariant[] options) {
		// Starts as UNDEFINED_VALUE rather than null until a mode is set.
		this.mode = ScriptVariant.UNDEFINED_VALUE;
		this.name = name;
		this.path = path;
		this.options = options;
	}
}
