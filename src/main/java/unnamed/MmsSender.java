package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessagePart;
import javax.wireless.messaging.MultipartMessage;

/**
 * Sends a message with attachments via a cellular MMS connection to the server.
 */
public final class MmsSender extends MediaConnector implements Runnable
{
	
	/**
	 * The MIDP MMS connection object used to send the request.
	 */
	private MessageConnection connection = null;
	
	/**
	 * An EntryStore containing the request data, such as the recipient, and a list of 
	 * file paths for the attachments to include in the message.
	 */
	public EntryStore request;
	
	/**
	 * Sets up a new MmsSender.
	 * @param recipient The MMS address to send the message to.
	 */
	public MmsSender (String recipient)
	{
		protocolName = "MMS";
		uri = normalizeAddress (recipient);
	}
	
	/**
	 * Sends a message.
	 * @param req The request to send.
	 * @param prefix The prefix for log messages relating to this message.
	 */
	public final void sendMessage (EntryStore req, String prefix)
	{
		logPrefix = prefix;
		request = req;
		// run reads the request and logPrefix fields, so each call starts a thread that sends
		// whatever request is stored when it runs.
		new Thread (this).start();
	}
	
	/**
	 * Closes the connection to the MMS service.
	 */
	public final void setActive (boolean done)
	{
		// Does nothing when no connection is open. If close throws, the reference is kept.
		if (connection != null)
		{
			try
			{
				((Connection)connection).close();
				connection = null;
			}
			catch (IOException e)
			{}
		}
	}
	
	/**
	 * Creates the MMS message and attempts to send it.
	 */
    public final void run()
    {
        Vector attachments = request.entries;
    	try
    	{
    		logEvent (301, 0, 0);
    		try
        	{
        		// Each open failure logs its own code and is rethrown, so the outer handler also
        		// logs and closes. Every failed open therefore logs two events.
        		connection = (MessageConnection)Connector.open (uri);
	    		logEvent (303, 0, 0);
        	}
	        catch (IllegalArgumentException e)
	        {
	        	logEvent (501, 0, 0);
	        	throw e;
	        }
	        catch (ConnectionNotFoundException e)
	        {
	        	logEvent (306, 0, 0);
	        	throw e;
	        }
	        catch (IOException e)
	        {
	        	logEvent (500, 0, 0);
	        	throw e;
	        }
	        catch (SecurityException e)
	        {
	        	logEvent (500, 0, 0);
	        	throw e;
	        }
    	}
    	catch (Exception e)
    	{
    		logEvent (511, 0, 0);
    		setActive (false);
    		e.printStackTrace();
    		return;
    	}
        MultipartMessage mmessage =
        	(MultipartMessage)connection.newMessage (MessageConnection.MULTIPART_MESSAGE);
        try
        {
	        // The body, subject and recipient are each optional. A missing value leaves that part
	        // of the message out.
	        String temp = request.getProperty ("body");
	        if (temp != null)
	        {
	        	byte[] data = temp.getBytes();
	        	MessagePart mpart = new MessagePart (data, 0, data.length, "text/plain", temp, temp, "UTF-8");
	        	mmessage.addMessagePart (mpart);
	        }
	        temp = request.getProperty ("subject");
	        if (temp != null)
		        mmessage.setSubject (temp);
	        temp = request.getProperty ("recipient");
	        if (temp != null)
	        	mmessage.setAddress ("mms://" + temp);
	        String type;
	        for (int b = 0; b < attachments.size(); ++b)
	        {
	        	// each attachment is a path to a file on the device
	        	FormPart path = (FormPart)attachments.elementAt (b);
	        	// A single unreadable attachment aborts the whole message. The outer handler logs
	        	// it and closes the connection, and nothing is sent.
	        	byte[] data = AppController.instance.settings.readFile (path.name, forceFile);
	        	if (data == null)
	        		throw new Exception ("File data could not be found with path: " + path.name);
	        	else
	        	{
	        		String loc = null;
	        		if (path.location != null)
	        			loc = (String)path.location;
	        		// An explicit type takes precedence. Otherwise the MIME type is derived from
	        		// the file name.
	        		if (path.type != null)
	        			type = (String)path.type;
	        		else
	        			type = Resources.getMimeType (path.name);
	        		MessagePart mpart;
	        		// The file name is always the content ID. It is also the content location when
	        		// the part gives none.
	        		if (loc != null)
	        			mpart = new MessagePart (data, type, (String)path.location, path.name, null);
	        		else
	        			mpart = new MessagePart (data, type, path.name, path.name, null);
	        		mmessage.addMessagePart (mpart);
	        	}
	        }
	        logEvent (100, 0, 0);
			connection.send (mmessage);
			logEvent (101, 0, 0);
			((Connection)connection).close();
	        logEvent (310, 0, 0);
        }
        catch (Exception e)
        {
        	// Any failure while building or sending the message logs one event and closes the
        	// connection.
        	logEvent (501, 0, 0);
        	setActive (false);
        }
    }
    
    private static String normalizeAddress (String addr)
    {
        try
        {
            if (addr.charAt ("mms://".length()) != '/')
                return addr;
            else
            {
                String playInput = "mms://" + addr.substring ("mms://".length() + 1);
                                                        
                return playInput;
            }
        }
        catch (StringIndexOutOfBoundsException e)
        {
            return addr;
        }
     }

}
