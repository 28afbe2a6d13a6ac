/*
 * Hands out one character at a time from a 512-character buffer, refilling it from the Reader only
 * when every buffered character has been taken; Lexer reads its input through it.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;

/**
 * A buffered source of single characters.
 */
public final class BufferedCharReader {
    private final Reader in;
    private final char[] buffer = new char[512];
    private int count;
    private int next;

    public BufferedCharReader(Reader in) {
        this.in = in;
    }

    /** The next character, or -1 at the end. */
    public int readChar() throws IOException {
        // A read that returns 0 or -1 counts as the end; count is reset to 0, so the next call
        // tries to read again.
        if (next == count) {
            count = in.read(buffer, 0, buffer.length);
            next = 0;
            if (count <= 0) {
                count = 0;
                return -1;
            }
        }
        return buffer[next++];
    }

    public void close() throws IOException {
        in.close();
    }
}
