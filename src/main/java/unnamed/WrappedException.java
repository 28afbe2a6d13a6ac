package unnamed;

/**
 * Used to wrap Exceptions that occur during script execution at a higher level.
 */
public final class WrappedException extends RuntimeException
{
	
	/**
	 * Only the wrapped exception is kept. The node argument is not stored.
	 */
	public RuntimeException cause;
	
	public WrappedException (MediaNode node, RuntimeException x)
	{
		cause = x;
	}

}
