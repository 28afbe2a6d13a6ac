/*
 * Wraps a Reader so that every character it delivers is added, in order, to the given HashUtils,
 * giving a running hash of the text read.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;

/**
 * Passes text through and feeds every character read into a hash.
 */
public final class HashingReader extends Reader {
    private final Reader in;
    private final HashUtils hash;

    public HashingReader(Reader in, HashUtils hash) {
        this.in = in;
        this.hash = hash;
    }

    public int read(char[] buffer, int off, int len) throws IOException {
        int n = in.read(buffer, off, len);
        // At the end n is -1, so nothing is added; only the characters filled from off on are
        // hashed.
        for (int i = 0; i < n; i++) {
            hash.update(buffer[off + i]);
        }
        return n;
    }

    public void close() throws IOException {
        in.close();
    }
}
