package unnamed;

/**
 * Node of an evaluation tree with a type, an optional value and up to two children.
 */
public final class MediaNode
{		
	public byte type;	
	public ScriptVariant value = null;
	public MediaNode left = null;
	public MediaNode right = null;	
		
	/** Basic constructor */	
	public MediaNode(byte type)
	{
		this.type = type;
	}
			
	/**
	 * Creates child with one operand.
	 * 
	 */
	public MediaNode(int childId, byte type, MediaNode a)
	{
		// childId is not stored; only the type and the operand are kept.
		this(type);		
		this.left = a;
	}
		
	/**
	 * Creates child with dual operand.
	 * 
	 */
	public MediaNode(int childId, byte type, MediaNode a, MediaNode b)
	{
		// Sets both children at once; a null b leaves the node with a single operand.
		this(type);
		setChildren(a, b);
	}
	
	public final void setChildren(MediaNode a, MediaNode b)
	{
		this.left = a;
		this.right = b;
	}	
}
