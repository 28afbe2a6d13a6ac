package unnamed;

/**
 * Base class of the connectors; {@link #create(String)} picks the implementation from the URL.
 */
public abstract class MediaConnector extends ContentBase
{
	public boolean listening = false;
	public String outputPath = null;
	public String uri;
	public String protocolName;
	public String logPrefix;
	public boolean bypassHeap = false;
	/** Set when the FORCE_FILE parameter is "true". */
	public boolean forceFile = false;
	
	public byte mode = 0;
	
	public static MediaConnector create(String url)
	{
		// Matched by prefix, so "http" also covers "https". Unknown schemes throw
		// DetailedException, and a null url throws NullPointerException.
		if (url.startsWith("file:///")) return new FileCacheEntry(url);
		else if (url.startsWith("http")) return new HttpRequest(url);
		else if (url.startsWith("sms://")) return new SmsConnector(url);
		else if (url.startsWith("mms://")) return new MmsSender(url);
		else throw new DetailedException(new ErrorInfo("Unsupported connector protocol: " + url, "", 3));			
	}
	
    /**
     * Blocking call to read binary data; unsupported unless overridden.
     */
    public byte[] read()
    {
    	throw new DetailedException(new ErrorInfo("read(): Unsupported operation for " + protocolName + " connector", "", 3));			
    }  	
    /**
     * Blocking call to write data bytes; unsupported unless overridden.
     * @param bytes
     * @param append
     */
    public void write(byte[] bytes, boolean append)
    {
    	throw new DetailedException(new ErrorInfo("write(): Unsupported operation for " + protocolName + " connector", "", 3));			
    }
    
    /**
     * Sends a message; unsupported unless overridden.
     * @param store
     * @param subject
     */
    public void sendMessage(EntryStore store, String subject)
    {
    	throw new DetailedException(new ErrorInfo("sendMsg(object): Unsupported operation for " + protocolName + " connector", "", 3));			
    }    
    
	/** Sets new active state. */
	public abstract void setActive(boolean active);
	
	/** Builds a call of the callback named by the log prefix and hands it to the bridge. */
	public final void logEvent(int first, int second, int third)
	{
		// Without a log prefix, no event is built or sent.
		if (logPrefix != null) 
		{
			String event;
			// Example: prefix "onEvt" with 1, 2, 3 and id 7 gives "onEvt(1, 2, 3, 7);".
			event = logPrefix + "(" + first + ", " + second + ", " + third + ", " + priority + ");";
			ConnectorBridge.log(event);
		}
	}
	
	/**
	 * Listens on the given URI; unsupported unless overridden.
	 * @param uri
	 */
	public void listen(String uri)
	{		
		throw new DetailedException(new ErrorInfo("listen(): Unsupported operation for " + protocolName + " connector", "", 3));					
	}
	
	public void setParameter(String key, String value)
	{
		super.setProperty(key, value);
		// Comparison is case-sensitive against "true". Once set, forceFile stays true, since a
		// later different value does not clear it.
		if (getProperty("FORCE_FILE") != null && (Boolean.TRUE.toString().equals(getProperty("FORCE_FILE")))) forceFile = true;
	}	
}
