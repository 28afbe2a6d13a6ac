/*
 * Stand-in for the MIDP push registry (MicroEmulator's own answers registerAlarm by throwing). It
 * is found before MicroEmulator's class, as the project's classes come first. registerAlarm
 * records the wake-up time of a MIDlet class in ALARMS, where a run can read it; no MIDlet is
 * woken. No push connection ever has input waiting, as messages reach only listeners in this JVM.
 */
package javax.microedition.io;

import java.util.Hashtable;

public class PushRegistry {

    /** The wake-up time by MIDlet class name. */
    public static final Hashtable ALARMS = new Hashtable();

    /** Records the wake-up time and answers the one it replaces, 0 when there was none. */
    public static long registerAlarm(String midlet, long time) throws ClassNotFoundException, ConnectionNotFoundException {
        Class.forName(midlet);
        Long previous = (Long) ALARMS.put(midlet, new Long(time));
        return previous == null ? 0 : previous.longValue();
    }

    /** The push connections with input waiting (the project asks for no others): none. */
    public static String[] listConnections(boolean available) {
        return new String[0];
    }
}
