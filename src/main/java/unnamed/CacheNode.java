package unnamed;

public final class CacheNode {
	public String name;
	public String method;
	public ScriptVariant[] options;
	public CacheNode prev;
	public CacheNode next;
	public ProgressListener listener;
	public ScriptVariant result;

	public CacheNode(String name, String method, ScriptVariant[] options) {
		// Starts as UNDEFINED_VALUE rather than null until a result is set.
		this.result = ScriptVariant.UNDEFINED_VALUE;
		this.name = name;
		this.method = method;
		this.options = options;
	}
}
