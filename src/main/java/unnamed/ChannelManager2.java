package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * Responsible for updating channels with any current information. Controls the upload of 
 * the updated information back to the server.
 */
public class ChannelManager2 implements CommandHandler
{
	
	/**
	 * A root Node for the channels loaded from the file system, with all channel Nodes stored as children 
	 * to be able to access them easily.
	 */
	public static NodeContainer rootChannel = null;
	
	/**
	 * A Vector of ChannelEntry objects, containing IDs of the channels that have been updated, 
	 * and are waiting to be uploaded to the server.
	 */
	private static Vector pending = new Vector();

	/**
	 * Handles a ChannelManager request.
	 */
	public final void handleCommand (CacheNode request, AppController control)
	{
		// An unknown command leaves result null.
		if (request.method.equals ("getroot"))
		{
			ArgValidator.validate (request.options, 0, 0, request);
			// The tree is loaded once and shared by all controllers through a static field. A
			// failed load leaves it null, so the next getroot tries again.
			initRootChannel (control);
			if (rootChannel == null)
				request.result = ScriptVariant.UNDEFINED_VALUE;
			else
				request.result = new ScriptVariant (rootChannel);
		}
		else if (request.method.equals ("commit"))
		{
			String focusId = null;
			ArgValidator.validate (request.options, 0, 1, request);
			if (request.options.length > 0)
				focusId = request.options[0].toString();
			// Returns false only when nothing is pending.
			boolean result = commitChannels (control, focusId);
			if (!result)
				request.result = ScriptVariant.FALSE_VALUE;
			else
				request.result = ScriptVariant.TRUE_VALUE;
		}
		else if (request.method.equals ("rollback"))
		{
			ArgValidator.validate (request.options, 0, 0, request);
			// Discards every pending update without uploading it.
			pending.removeAllElements();
		}
		else if (request.method.equals ("listfailures"))
		{
			ArgValidator.validate (request.options, 0, 0, request);
			// Always answers undefined.
			request.result = ScriptVariant.UNDEFINED_VALUE;
		}
		else
		{
			request.result = null;
		}
	}

    /**
     * Commits all pending channels to the server.
     */
	private boolean commitChannels (AppController controller, String focusId)
	{
		// Queuing does not empty the pending list. Only rollback does, so a second commit queues
		// the same uploads again.
		if (pending.size() == 0)
			return false;
		else
		{
			for (int b = 0; b < pending.size(); ++b)
			{
				ChannelEntry entry = (ChannelEntry)pending.elementAt (b);
				if (entry != null)
				{
					String aggregateUri = buildActivityQuery (entry.channelId, entry.activity);
					controller.updater.addUpload (aggregateUri, 1);
				}
			}
			// focusId is null when commit is called without an argument.
			controller.focusTarget = focusId;
			controller.updater.uploadFiles();
			return true;
		}
	}
	
	/**
	 * Creates the query string uploaded for an updated channel.
	 * @param channelId the ID of the channel
	 * @param activity the activity value of the channel
	 * @return the query string
	 */
	public static String buildActivityQuery (String channelId, String activity)
	{
		// Values are appended unencoded. For example, ("7", "3") gives
		// "application=channelManager&channelId=7&activity=3". A null value appears as "null".
		return new StringBuffer().append ("application=")
			.append ("channelManager").append ("&channelId=")
			.append (channelId).append ("&activity=").append (activity).toString();
	}

	public final String toString()
	{
		return "channelmanager";
	}

	public final void dispose()
	{}

    /**
     * Adds an updated channel to the commit list.
     * @param channelId the ID of the channel
     * @param activity the activity value of the channel
     */
    public static void registerChannel (String channelId, String activity)
    {
    	// Duplicates are kept, so a channel registered twice is uploaded twice.
    	pending.addElement (new ChannelEntry (channelId, activity));
    }

    /**
     * Loads channel data from the local file system, 
     * if it doesn't already exist in the rootChannel Node.
     * @param ctlr the controller for the tab that the root channel object is being created for
     */
    private void initRootChannel (AppController ctlr)
    {
		if (rootChannel == null)
		{
			String path = findChannelRoot (ctlr);
			rootChannel = loadChannelTree (path, ctlr, null);
		}
    }
    
    /**
     * Loads channel data from a channel or folder in the file system.
     * @param path the path of the channel directory in the file system
     * @param ctlr the controller for the tab that the channel Node is being created for
     * @return a ChannelConfig object loaded from a channel description file, 
     * or null if the file is missing, empty or unreadable
     */
    private static ChannelConfig loadChannelDescriptor (String path, AppController ctlr)
    {
        // The descriptor is text made of name=value lines ending in LF or CRLF. A missing or empty
        // file gives null.
        String start = null;
        ChannelConfig root = new ChannelConfig();

        try
        {
        	byte[] descBytes = null;
            descBytes = ctlr.settings.readFile (path + "/channel.desc");
            
            if (descBytes == null)
            	return null;
            String desc = new String (descBytes);
            int len, st = 0;
            int mode = 0;
            ScriptVariant sender = null;
            
            len = desc.length();
            if (len == 0)
            	return null;
            // each line holds a name=value pair
            for (int b = 0; b < len; ++b)
            {
            	char val = desc.charAt (b);
            	if (val == '=')
	            {
	            	mode = b;
	            	start = desc.substring (st, mode);
	            	st = mode + 1;
	            }
	            else if (val == '\n' || b + 1 == len)
	            {
	            	String end;
	            	if (desc.charAt (b - 1) == '\r')
	            	{
	            		end = desc.substring (st, b - 1);
	            		st = b + 1;
	            	}
	            	else
	            	{
	            		end = desc.substring (st, b);
	            		st = b + 1;
	            	}
	            	sender = new ScriptVariant (end);
	            	root.put (start, sender);
	            }
            }
        }
        catch (IOException e)
        {
        	return null;
        }
        return root;
    }
    
    /**
     * Recursively loads channel data from a root channel in the file system.
     * @param path the path of the channel directory in the file system
     * @param ctlr the controller for the tab that the channel Node is being created for
     * @param parent the parent channel of the one at <code>path</code>.
     * @return the Node created for the channel, or null if it could not be loaded
     */
    private NodeContainer loadChannelTree (String path, AppController ctlr, ChannelConfig parent)
    {
    	try
    	{
	    	ChannelConfig root = null;
	    	root = loadChannelDescriptor (path, ctlr);
	        // A missing descriptor makes root null. The resulting exception is caught below, and
	        // this subtree is returned as null. The channel's ID is the name of its directory.
	    	root.id = path.substring (path.lastIndexOf ('/') + 1);
	        ScriptVariant sender = root.get ("children");
	        String start = sender.toString();
	        if (start != null && start.length() > 0)
	        {
	        	// children are listed as comma-separated subdirectory names
	        	int len, sub;
	        	int st = 0;
	        	len = start.length();
	        	// For example, "a,b" loads path/a and then path/b. The last name has no comma
	        	// after it, so it is loaded after the loop.
	        	for (sub = 0; sub < len; ++sub)
	        	{
	        		char val = start.charAt (sub);
		            if (val == ',')
		            {
		            	String newPath = path + "/" + start.substring (st, sub);
		                // The child attaches itself through parent.setNode. All children are
		                // therefore attached before this node's toNode runs.
		                loadChannelTree (newPath, ctlr, root);
		                st = sub + 1;
		            }
	        	}
        		String newPath = path + "/" + start.substring (st, sub);
                loadChannelTree (newPath, ctlr, root);
	        }
	        NodeContainer n = root.toNode();
	        if (parent != null)
	        	parent.setNode (n);
	        return n;
    	}
        catch (Exception e)
        {
        	// A failing child returns null inside its own call, so its siblings are still loaded.
        	return null;
        }
    }
    
    /**
     * Searches for the path of the stored channel information in the local file system.
     * @param ctlr the <code>AppController</code> that holds the <code>FileSystem</code>.
     * @return the path of the channel directory, or an empty string if none is found
     */
    private static String findChannelRoot (AppController ctlr)
    {
    	// The first entry longer than eleven characters wins, with its last character dropped. For
    	// example, "abcdefghijkl/" gives "/CH/abcdefghijkl".
    	Vector top = ctlr.settings.listFiles ("CH/");
        String path;
    	for (int b = 0; b < top.size(); ++b)
    	{
    		String root = (String)top.elementAt (b);
	        if (root.length() > "00000000000".length())
	        {
	        	path = "/CH/" + root.substring (0, root.length() - 1);
	        	return path;
	        }
    	}
    	// With no match, the descriptor is read from "/channel.desc".
    	return "";
    }

}
