package unnamed;

/**
 * Hashes of text: the hash of a whole string as a record name, or one fed a character at a time
 * while a page is read.
 */
public final class HashUtils {
    private int hash = 0;

    /** The 8-hex CRC-32 of the string's UTF-8 bytes, usable as a record name. */
    public static String hash(String s) {
        try {
            return Integer.toHexString(Resources.checksum(s.getBytes("UTF-8")));
        } catch (java.io.UnsupportedEncodingException e) {
            return Integer.toHexString(Resources.checksum(s.getBytes()));
        }
    }

    /** Adds a character to the hash, as String.hashCode does. */
    public void update(int c) {
        hash = 31 * hash + c;
    }

    public int value() {
        return hash;
    }
}
