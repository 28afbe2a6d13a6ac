package unnamed;

/**
 * Writes events to the events_log file.
 */
public final class EventLog implements CommandHandler {
    /**
     * count and buffer are shared by all instances. reset must run before the first record, or
     * buffer is null.
     */
    private static int count;
    private static StringBuffer buffer;
    
    /**
     * Resets the local buffer. This method should always be called before
     * using the EventLog.
     */
    public static void reset() {
        count = 0;
        buffer = new StringBuffer();
    }
    
    /**
     * Handles the "write" command: records an event and returns its time in
     * seconds.
     */
    public final void handleCommand(CacheNode command, AppController controller) {
        int count = 1;
        int time  = 0;
        
        if(command.method.equals("write")) {
            ArgValidator.validate(command.options, 2, 3, command);
            // The optional third option is the count, which defaults to 1.
            if(command.options.length > 2) try { count = command.options[2].intValue; } catch(NumberFormatException ex) { System.out.println("Error: count needs to be a valid integer"); }
            // record returns milliseconds; dividing by 1000 gives whole seconds.
            time = (int)(this.record(command.options[0].intValue, command.options[1].toString(), count) / 1000);
            command.result = new ScriptVariant(time);
        }
        else {
            // Any command other than "write" yields a null result.
            command.result = null;      
        }
        
    }
    
    /**
     * @return The content of the events_log file
     */
    public static byte[] getLog() {
        byte[] value;
        if(AppController.instance.settings.exists("events_log")) {
            value = AppController.instance.settings.readBytes("events_log");
        }
        else {
            value = null;
        }
        return value;
    }
    
    public static void clearLog() {
        if(AppController.instance.settings.exists("events_log")) {
            AppController.instance.settings.delete("events_log");
        }
    }
    
    /**
     * Writes an entry into the eventlogs.
     * @param eventType event type
     * @param info event description string
     * @param count event count
     * @return time of the record
     */
    private final long record(int eventType, String info, int count) {
    	long time;
    	time = appendEntry(this.buffer, eventType, info, count);
        // Every record is flushed at once, so the buffer holds at most one entry at write time.
        EventLog.count++;
        this.flush();
        return time;
    }
    
    /**
     * Appends a line "time,eventType,count,info" to the buffer.
     */
    private static long appendEntry(StringBuffer buf, int eventType, String info, int count) {
    	StringBuffer msg = buf;
        
        long time = System.currentTimeMillis();
        // The line format is time,type,count,info. For example, time 1000, type 5, count 1 and
        // info "x" give "1000,5,1,x".
        msg.append(time);
        msg.append(',');
        msg.append(eventType);
        msg.append(',');
        // Count
        msg.append(count);
        msg.append(',');
        msg.append(info);
        msg.append('\n');
        
        return time;
    }
    
    /**
     * Writes the buffered entries to the events_log file and clears the buffer.
     */
    private static void flush() {
    	// An empty buffer skips the write but still resets the count.
    	if(buffer.length() > 0) {
    		byte[] data = buffer.toString().getBytes();
    		AppController.instance.settings.appendFile("events_log", data);
    	}
        buffer.setLength(0);
        count = 0;
    }
    
    /**
     * Writes the buffered entries
     */
    public final void dispose() {
        flush();
    }
    
}
