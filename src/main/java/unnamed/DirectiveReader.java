/*
 * Rewrites '#'-marked template text into another character stream while it is read, and expands
 * include directives from other readers. Plain text is wrapped after a "_i(" prefix and before a
 * "_)" suffix. "#=expr#" becomes "_);_d(expr);_i(", "#code#" becomes "_);code" followed by "_i(",
 * and "##" yields one '#'. A stack of BufferedCharReaders holds the open sources: "#+name#" pushes
 * the resolver's reader, and read drains the top reader and pops it when empty. The state field
 * and the pending overflow buffer carry the parser position across read calls, so output may split
 * anywhere inside an inserted fragment.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.util.Stack;

public final class DirectiveReader extends Reader {

    /**
     * Parser state: 0 text, 1 just after '#', 2 inside #=...#, 3 inside a code directive, 4
     * include just pushed, 5 '#' seen inside code, 10 closing suffix already written.
     */
    private short state;
    private Stack sources;
    private Resources resolver;
    /**
     * Inserted characters that did not fit in the caller's buffer, written first by the next
     * readSegment. It starts as "_i(" so output opens with a text section.
     */
    private char[] pending;

    private static final char[] PREFIX_I = {'_', 'i', '('};
    /**
     * Slot 3 is overwritten with the first character of a code directive and reset to a space
     * before the end-of-input suffix.
     */
    private static final char[] SUFFIX_SPACE = {'_', ')', ';', ' '};
    private static final char[] SUFFIX_D = {'_', ')', ';', '_', 'd', '('};
    private static final char[] SUFFIX_I = {')', ';', '_', 'i', '('};
    
    public DirectiveReader(Reader source, Resources resolver) {
        super(source);
        BufferedCharReader parentReader = new BufferedCharReader(source);
        sources = new Stack();
        sources.push(parentReader);
        this.resolver = resolver;
        state = 0;
        pending = PREFIX_I;
    }

    /**
     * Closes every stacked include reader, then the base reader, which stays on the stack.
     */
    public final void close() throws IOException {     
        while (sources.size() > 1 ) {
            BufferedCharReader current = (BufferedCharReader) sources.pop();
            current.close();
        }
        BufferedCharReader current = (BufferedCharReader) sources.peek();
        current.close();
    }

    /**
     * When the top source yields nothing and an include is open, that include is closed and
     * popped. Parsing then restarts in text state with "_i(" pending, and the read is retried on
     * the enclosing source.
     */
    public final int read(char cbuf[], int off, int len) throws IOException {
        BufferedCharReader current = (BufferedCharReader) sources.peek();
        int value = readSegment(current, cbuf, off, len);

        if (value < 1 && sources.size() > 1) {
            current.close();
            sources.pop();
            current = (BufferedCharReader) sources.peek();
            state = 0;
            pending = PREFIX_I;
            value = read(cbuf, off, len);
        }
        // Nothing read and nothing pending ends the stream with -1. Otherwise the count is
        // returned, so pending characters are delivered on the next call.
        if (value < 1 && pending == null)
            return -1;
        else
            return value;
    }
        
    /**
     * Translates characters from one source into cbuf until the buffer is full, the source ends or
     * an include is opened. It returns the count written, or -1 when the closing suffix was
     * already delivered and nothing is left.
     */
    private int readSegment(BufferedCharReader source, char[] cbuf, int off, int len) throws IOException {
        int maxOffset = off + len;
        int currentOffset = off;

        int ch = -999;
        boolean iReaderUsed = false;

        //write any pending characters.
        if (pending != null) {
            System.arraycopy(pending, 0, cbuf, currentOffset, pending.length);
            currentOffset += pending.length;
            pending = null;
        }

        // The loop stops right after an include is pushed, so the next read starts from the new
        // reader.
        while (!iReaderUsed && currentOffset < maxOffset && (ch = source.readChar()) != -1) {
            switch (state) {
                case 0: //In HTML
                    if (ch == '#') {
                        state = 1; //Directive Start
                    }
                    else
                        cbuf[currentOffset++] = (char) ch;
                    break;
                case 1: //POST "#": Directive command
                    switch (ch) {
                        case '+': {//#+...#
                            // The filename runs to the next '#'; reaching end of input first is an
                            // error.
                            state = 4;
                            StringBuffer filename = new StringBuffer();
                            while ((ch = source.readChar()) != '#' && ch != -1) filename.append((char)ch);
                            if (ch == -1) throw new RuntimeException("Error: unfinished filename for include");
                            Reader iReader = null;
                            // An IOException from the resolver is treated like a null reader and
                            // reported as a missing include.
                            try {
                                iReader = resolver.openReader(filename.toString());
                            } catch (IOException e) {
                            }
                            if (iReader != null) {
                                BufferedCharReader iCharReader = new BufferedCharReader(iReader);
                                sources.push(iCharReader);
                                iReaderUsed = true;
                            }
                            else {
                                throw new DetailedException(new ErrorInfo("Error: Include file " + filename.toString() + " not found", "", 5));
                            }
                            break;
                        }
                        case '=': //Pre-Arg
                            state = 2; // In directive
                            currentOffset = copyChars(SUFFIX_D, cbuf, currentOffset, maxOffset);
                            break;
                        case '#': //Escaped '#'
                            state = 0;
                            cbuf[currentOffset++] = '#';
                            break;
                        default: // POST '#'
                            state = 3; //In Directive Symbol
                            // The directive's first character fills slot 3, so "#x" emits "_);x".
                            SUFFIX_SPACE[3] = (char) ch;
                            currentOffset = copyChars(SUFFIX_SPACE, cbuf, currentOffset, maxOffset);
                            break;
                    }
                    break;
                case 2: //POST "#=" : Directive Arg
                    // The closing '#' of "#=expr#" ends the argument and reopens a text section.
                    if (ch == '#') {
                        state = 0;
                        currentOffset = copyChars(SUFFIX_I, cbuf, currentOffset, maxOffset);
                    }
                    else
                        cbuf[currentOffset++] = (char) ch;
                    break;
                case 3: //In directive symbol
                    if (ch == '#') state = 5; //possible directive end
                    else
                        cbuf[currentOffset++] = (char) ch;
                    break;
                case 4: //After "#+...#": include filename read
                    break;
                case 5: //POST directive symbol '#': Directive closing
                    // A doubled '#' inside a code directive emits one literal '#' and stays in the
                    // directive.
                    if (ch == '#') {
                        //expanded #, still in directive symbol end
                        cbuf[currentOffset++] = '#';
                        state = 3;
                    }
                    else {
                        // Any other character ends the directive: "_i(" reopens text and the
                        // character itself follows. For example, "#a=b#x" gives "_);a=b_i(x".
                        currentOffset = copyChars(PREFIX_I, cbuf, currentOffset, maxOffset);
                        cbuf[currentOffset++] = (char) ch;
                        state = 0;
                    }
                    break;
                default:
                    break;
            }
        }

        // End of input inside a code directive means its closing '#' was never found.
        if (state == 3 && ch == -1) {
            throw new DetailedException(new ErrorInfo("Error: mismatched hash symbols in input file", "", 5));
        }
        else if (iReaderUsed || ch == -1) {
            // At the end of a source in text state, the "_); " suffix is written once, and state
            // 10 makes a later call that writes nothing return -1. Right after an include is
            // pushed, state 4 resets to 0 so the new reader starts as text.
            if (state == 0) {
                //Finish directive.
                SUFFIX_SPACE[3] = ' ';
                currentOffset = copyChars(SUFFIX_SPACE, cbuf, currentOffset, maxOffset);
                state = 10; //input exhausted
            }
            else if (state == 4)
                state = 0;
            else if (state == 10 && currentOffset == off)
                return - 1;

        }

        return  currentOffset - off;
    }

    /**
     * Writes input at offset when it fits; otherwise writes what fits and saves the rest in
     * pending. Example: 2 free chars and "_);_d(" write "_)" and leave ";_d(" pending. The test is
     * strict, so an exact fit also takes the pending branch, with an empty pending array.
     */
    private int copyChars(char[] input, char[] output, int offset, int maxOffset) {
        int writeSize = maxOffset - offset;
        if (writeSize > input.length) {
            System.arraycopy(input, 0, output, offset, input.length);
            offset += input.length;
        }
        else {
            System.arraycopy(input, 0, output, offset, writeSize);
            //Write pending:
            pending = new char[input.length - writeSize];
            System.arraycopy(input, writeSize, pending, 0, input.length - writeSize);
            offset += writeSize;
        }

        return offset;
    }
}
