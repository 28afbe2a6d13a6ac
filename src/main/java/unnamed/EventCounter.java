package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Keeps per-tag counts for the current day in memory and in "event_count". When the day changes,
 * they are moved as XML elements into "event_log".
 */
public final class EventCounter implements CommandHandler
{
	
	/**
	 * The number of recorded events after which the counts are written to the cache file.
	 */
	public static int writeCacheSize;
	
	/**
	 * Counts the recordEvent calls since the last save. It is compared with writeCacheSize.
	 */
	private static int pendingCount;
	
	/**
	 * The date of the counts currently held, in the format used in log files.
	 */
	private String currentDate;
	
	/**
	 * A table of the events counted for the current date.
	 */
	public static Hashtable counts;

    /**
     * Initializes EventCounter data.
     */
    public final void reset()
    {
    	// Must run before any other method, because counts is null until then. counts and the
    	// sizes are static, but currentDate belongs to the instance.
    	writeCacheSize = 5;
    	pendingCount = 0;
    	currentDate = null;
    	counts = new Hashtable();
    }

	/**
	 * Handle a count request.
	 */
	public final void handleCommand (CacheNode request, AppController controller)
	{
		String countString;
		int countInt;
		Date now = new Date();
		if (request.method.equals ("countinc"))
		{
			// increments a persistent count associated with a tag
	    	countInt = 1;
			ArgValidator.validate (request.options, 1, 2, request);
			if (request.options.length > 1)
			{
				try
				{
		    		countInt = Integer.parseInt (request.options[1].toString());
				}
				catch (NumberFormatException e)
				{}
			}
			if (request.options.length > 0)
			{
				countString = request.options[0].toString();
		    	recordEvent (countString, countInt, now);
			}
		}
		else if (request.method.equals ("flush"))
		{
			// write any cached count values into the cache file
			ArgValidator.validate (request.options, 0, 0, request);
			saveCounts (now);
		}
		else if (request.method.equals ("setwritecachesize"))
		{
			ArgValidator.validate (request.options, 1, 1, request);
			if (request.options.length == 1)
			{
				try
				{
					countString = request.options[0].toString();
					// Non-numeric input is ignored. A size of zero or less saves after every
					// event.
					setWriteCacheSize (Integer.parseInt (countString));
				}
				catch (NumberFormatException e)
				{}
			}
		}
		else
			request.result = null;
	}
	
	/**
	 * @return all recorded count data, formatted as XML
	 */
	public final byte[] getLogBytes()
	{
		Date now = new Date();
		return getCountXml (now);
	}

	/**
     * Retrieves all recorded count data, formatted as XML.
     * @param now the current time
     * @return all recorded count data, formatted as XML
     */
	private byte[] getCountXml (Date now)
	{
		String logResult = null;
		// Rolls over the previous day's counts first. Today's counts only reach the log once the
		// date changes.
		persistCounts (now);
		if (AppController.instance.settings.exists ("event_log"))
		{
			logResult = new String (AppController.instance.settings.readBytes ("event_log"));
			// Wraps the accumulated elements in a single <count> root. Returns null when no log
			// exists yet.
			logResult += "</count>";
			logResult = "<count>" + logResult;
			return logResult.getBytes();
		}
		else
			return null;
	}
	
    /**
     * Deletes the event log file from the file system.
     */
    public static void clearLog()
    {
		if (AppController.instance.settings.exists ("event_log"))
			AppController.instance.settings.delete ("event_log");
    }

    /**
     * Records an occurrence of an event.
     * @param type the tag used to count the event
     * @param count the number of events to add to the total count for this event type
     * @param now the current time
     */
    private void recordEvent (String type, int count, Date now)
    {
    	int value;
    	// The rollover happens before adding, so this event counts toward today.
    	persistCounts (now);
    	if (counts.containsKey (type))
    	{
    		value = ((Integer)counts.get (type)).intValue() + count;
    		counts.put (type, new Integer (value));
    	}
    	else
    	{
    		value = count;
    		counts.put (type, new Integer (value));
    	}
    	++pendingCount;
        // With the default size of 5, every fifth event rewrites the cache file.
        if (pendingCount >= writeCacheSize)
        	saveCounts (new Date());
    }
    
    /**
     * Loads the cached counts if none are held, and appends the counts of a previous day to the log.
     * @param now the current time
     */
    private void persistCounts (Date now)
    {
    	String newDate = formatDate (now);
    	
    	// load the counts saved in the filesystem
    	if (currentDate == null)
    		currentDate = newDate;
		// The cache is loaded only when memory holds no counts. Its first line is the date, and
		// each later line is type=count ending in a newline.
		if (counts.isEmpty())
        {
	    	if (AppController.instance.settings.exists ("event_count"))
	    	{
	    		String cache = new String (AppController.instance.settings.readBytes ("event_count"));
	    		int ind = cache.indexOf ("\n");
	    		currentDate = cache.substring (0, ind);
	    		cache = cache.substring (ind + 1);
	    		while (cache.indexOf ("\n") != -1)
	    		{
	    			int end = cache.indexOf ("\n");
	    			// A blank line is skipped.
	    			if (end == 0)
	    			{
	    				cache = cache.substring (1);
	    				continue;
	    			}
	    			String line = cache.substring (0, end);
	    			ind = line.indexOf ("=");
	    			try
	    			{
	    				// A line whose value does not parse is skipped.
	    				Integer value = Integer.valueOf (line.substring (ind + 1));
	    				counts.put (line.substring (0, ind), value);
	    			}
    				catch (Exception e)
    				{}
	    			cache = cache.substring (end + 1);
	    		}
	    	}
	    	else
	    		currentDate = newDate;
        }
		
		// write all previous day's counts into the log file
		if (!currentDate.equals (newDate))
		{
	    	Enumeration keys = counts.keys();
	    	StringBuffer logResult;
			if (AppController.instance.settings.exists ("event_log"))
				logResult = new StringBuffer (new String (AppController.instance.settings.readBytes ("event_log")));
			else
				logResult = new StringBuffer();
	    	while (keys.hasMoreElements())
	        {
	    		String type = null;
	    		String total = null;
	    		type = (String)keys.nextElement();
	    		total = counts.get (type).toString();
	    		logResult.append (new StringBuffer()
	    			.append ("<val date=").append ("\"")
	    			.append (currentDate).append ("\" ")
	    			.append ("type=").append ("\"").append (type).append ("\" ")
	    			.append ("total=").append ("\"").append (total).append ("\" />\n")
	    			.toString());
	        }
	    	String logResultStr = logResult.toString();
	    	AppController.instance.settings.write ("event_log", logResultStr.getBytes());
	    	counts.clear();
	    	AppController.instance.settings.delete ("event_count");
	    	currentDate = newDate;
		}
    }
    
    /**
     * Saves all Hashtable counts to the cache file.
     * @param now the current time
     */
    private void saveCounts (Date now)
    {
    	StringBuffer cache = new StringBuffer();
    	cache.append (formatDate (now) + "\n");
        // With no counts, the cache file is left untouched, but the pending count is still reset.
        if (!counts.isEmpty())
        {
        	Enumeration keys = counts.keys();
        	while (keys.hasMoreElements())
            {
        		Object key = keys.nextElement();
        		cache.append ((String)key);
        		cache.append ("=");
        		cache.append (counts.get (key));
        		cache.append ("\n");
            }
        	String logCache = cache.toString();
        	AppController.instance.settings.write ("event_count", logCache.getBytes());
        }
        pendingCount = 0;
    }
    
    /**
     * Sets the maximum number of count entries that get stored before the log
     * is written to the cache file.
     */
    private static void setWriteCacheSize (int size)
    {
        writeCacheSize = size;
    }

	public final void dispose()
	{
		Date now = new Date();
		saveCounts (now);
	}
    
    /**
     * Formats a date as a string with the format used for storing dates in log files.
     * @param date the date to be formatted
     * @return the formatted date string
     */
    private static String formatDate (Date date)
    {
		Calendar cDate = Calendar.getInstance();
		cDate.setTime (date);
		int year = cDate.get (Calendar.YEAR);
		// Calendar.MONTH is zero-based.
		int month = cDate.get (Calendar.MONTH) + 1;
		String monthStr = Integer.toString (month);
		int day = cDate.get (Calendar.DAY_OF_MONTH);
		String dayStr = Integer.toString (day);
		if (day < 10)
			dayStr = "0" + dayStr;
		if (month < 10)
			monthStr = "0" + monthStr;
		// Gives yyyyMMdd, with month and day padded to two digits.
		String dateFmt = new StringBuffer()
			.append (year).append (monthStr).append (dayStr)
			.toString();
		return dateFmt;
    }


}
