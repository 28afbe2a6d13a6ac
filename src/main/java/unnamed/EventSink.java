package unnamed;

/**
 * What the runtime asks of the MIDlet that hosts it: the full-screen client or the idle-screen
 * client with its homescreen.
 */
public interface EventSink {

    /** Quits the application. */
    void open();

    /** Enters standby (idle screen); nothing for the full-screen client. */
    void close();

    /** Shows a label on a homescreen key, or registers the key when the label is null. */
    void setStatus(int key, String label);

    /** Releases a homescreen key. */
    void setCode(int key);

    /** Enters (true) or leaves (false) standby. */
    void setFlag(boolean idle);

    /** The IdleStartXml page, or null. */
    String getUrl();

    /** The StartJS script. */
    String getText();

    /** The first page. */
    String getTitle();

    /** True where the client draws over the homescreen and must stay in the foreground. */
    boolean isEnabled();

    /** True while in standby. */
    boolean isVisible();
}
