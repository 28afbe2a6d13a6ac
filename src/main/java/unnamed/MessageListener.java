package unnamed;

/**
 * Receives resources that were loaded in the background: type 3 (or 5) is an image for the url.
 */
public interface MessageListener {
    void onMessage(byte type, String url, Object data);
}
