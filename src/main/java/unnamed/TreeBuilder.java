/*
 * Turns XML read from a Reader into calls on SkmlLoader. Each element gives a startElement call
 * with a table of decoded attributes, each non-blank run of text gives an addText call, and each
 * end tag or self-closing tag gives a popNode call. parse keeps a stack of open tag names to match
 * end tags, and a text buffer that it flushes before every tag. After the first character, every
 * step goes through read, which keeps a one-character lookahead in next and counts lines for the
 * message that fail throws as a DetailedException of code 4. The loader field must be set before
 * parse is called.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Stack;

/**
 * A small non-validating XML reader that hands the document to SkmlLoader as start tags, end tags
 * and text. It skips declarations, processing instructions and comments, takes CDATA as text,
 * decodes entities, drops text that is only white space, and reports malformed input as an error
 * of code 4.
 */
public final class TreeBuilder {
    /**
     * Receives every event; parse calls it without checking it, so it has to be assigned first.
     */
    public SkmlLoader loader;

    private Reader in;
    /**
     * One-character lookahead: the character that read() returns next, or -1 at the end of input.
     */
    private int next;
    /**
     * A 1-based line count, raised when read consumes a '\n' and used only in fail's message.
     */
    private int line;

    public void parse(Reader reader) throws IOException {
        in = reader;
        line = 1;
        // Primes the lookahead; an empty reader gives -1, so the loop is skipped and no event is
        // sent.
        next = in.read();
        Stack open = new Stack();
        StringBuffer text = new StringBuffer();
        while (next != -1) {
            // Every character other than '<' is text, including '>' and '&'; entities stay encoded
            // until flushText decodes the whole run.
            if (next != '<') {
                text.append((char) read());
                continue;
            }
            // Consumes the '<', so next holds the character after it.
            read();
            if (next == '!' || next == '?') {
                // skipSpecial returns true whenever it returns, so text is not flushed here, and
                // CDATA content joins the text on either side of it.
                if (skipSpecial(text)) {
                    continue;
                }
            }
            // Text before a tag goes out before the tag's own event, and it is allowed only while
            // an element is open.
            flushText(text, !open.isEmpty());
            if (next == '/') {
                read();
                String name = readName();
                skipSpace();
                expect('>');
                // The name must equal the innermost open name; in "<data><item></data>", item is
                // on top, so this fails.
                if (open.isEmpty() || !open.peek().equals(name)) {
                    fail("Unexpected end tag </" + name + ">");
                }
                open.pop();
                // Pairs with the startElement call, which keeps the loader's nesting in step with
                // the open stack.
                loader.popNode();
                continue;
            }
            String name = readName();
            Hashtable attributes = new Hashtable();
            skipSpace();
            // A '/' ends the attribute list as a self-closing tag; any other character that is not
            // part of a name makes readName fail.
            while (next != '>' && next != '/') {
                String key = readName();
                skipSpace();
                expect('=');
                skipSpace();
                int quote = read();
                // The opening quote also closes the value, so 'a"b' keeps its double quote.
                if (quote != '"' && quote != '\'') {
                    fail("Attribute value of " + key + " must be quoted");
                }
                StringBuffer value = new StringBuffer();
                while (next != quote) {
                    // Reaching '<' or the end of input before the closing quote is an error.
                    if (next == -1 || next == '<') {
                        fail("Unterminated attribute value of " + key);
                    }
                    value.append((char) read());
                }
                read();
                // With a duplicate key, Hashtable.put keeps the last value.
                attributes.put(key, TextEncoder.decodeXmlEntities(value.toString()));
                skipSpace();
            }
            loader.startElement(name, name, attributes);
            // For a self-closing tag, the start and end events are sent together and nothing is
            // pushed.
            if (next == '/') {
                read();
                expect('>');
                loader.popNode();
            } else {
                read();
                open.push(name);
            }
        }
        // inElement is false here, so any non-blank text after the root element fails, while
        // trailing white space is ignored.
        flushText(text, false);
        // Reports the innermost element that was left unclosed.
        if (!open.isEmpty()) {
            fail("Missing end tag </" + open.peek() + ">");
        }
    }

    /**
     * After "<", skips a comment, declaration or processing instruction and returns true, or
     * appends a CDATA section to the text and returns true as well.
     */
    private boolean skipSpecial(StringBuffer text) throws IOException {
        // For a processing instruction, consumes everything up to its "?>".
        if (next == '?') {
            skipTo("?>");
        } else {
            // Consumes the '!'.
            read();
            if (next == '-') {
                read();
                // A comment must open with "<!--"; "<!-x" fails here.
                expect('-');
                skipTo("-->");
            } else if (next == '[') {
                StringBuffer cdata = new StringBuffer();
                // After "<!", next is '[', so skipTo consumes "[CDATA[" and the content starts at
                // next.
                skipTo("[CDATA[");
                // Reads until the buffer ends with "]]>", and then cuts off those three
                // characters.
                while (cdata.length() < 3 || !cdata.toString().endsWith("]]>")) {
                    if (next == -1) {
                        fail("Unterminated CDATA section");
                    }
                    cdata.append((char) read());
                }
                // Encoded again so that decoding the text gives the CDATA content back.
                text.append(TextEncoder.encodeXmlEntities(cdata.substring(0, cdata.length() - 3)));
            } else {
                // For other declarations such as a DOCTYPE, bracket depth lets a '>' inside [ ]
                // pass; in "<!DOCTYPE d [<!ENTITY e 'x'>]>", the inner '>' comes at depth 1, so
                // only the last '>' ends the skip.
                int depth = 0;
                while (next != '>' || depth > 0) {
                    if (next == -1) {
                        fail("Unterminated declaration");
                    }
                    depth += next == '[' ? 1 : next == ']' ? -1 : 0;
                    read();
                }
                // Consumes the closing '>'.
                read();
            }
        }
        return true;
    }

    /**
     * Consumes characters up to and including end, matching only on what it has read since the
     * call; running out of input fails.
     */
    private void skipTo(String end) throws IOException {
        StringBuffer seen = new StringBuffer();
        while (!seen.toString().endsWith(end)) {
            if (next == -1) {
                fail("Unterminated " + end);
            }
            seen.append((char) read());
        }
    }

    private void flushText(StringBuffer text, boolean inElement) {
        String s = text.toString();
        // The buffer is cleared even when its text is dropped, so blank text never carries over to
        // the next tag.
        text.setLength(0);
        // Text of white space only, such as the indentation between tags, is dropped, while text
        // with content keeps its spaces.
        if (s.trim().length() == 0) {
            return;
        }
        if (!inElement) {
            fail("Text outside the document element");
        }
        loader.addText(TextEncoder.decodeXmlEntities(s));
    }

    private String readName() throws IOException {
        StringBuffer name = new StringBuffer();
        // Accepts letters and digits by Character.isLetterOrDigit, so non-ASCII letters are
        // allowed, plus '_', ':', '-' and '.'.
        while (next != -1 && (Character.isLetterOrDigit((char) next) || next == '_' || next == ':' || next == '-' || next == '.')) {
            name.append((char) read());
        }
        // An empty name, as in "< a>" or "<>", is an error.
        if (name.length() == 0) {
            fail(next == -1 ? "Unexpected end of document" : "Unexpected character '" + (char) next + "'");
        }
        return name.toString();
    }

    private void skipSpace() throws IOException {
        // Only space, tab, CR and LF count as white space between the parts of a tag.
        while (next == ' ' || next == '\t' || next == '\r' || next == '\n') {
            read();
        }
    }

    private void expect(int c) throws IOException {
        if (next != c) {
            fail("Expected '" + (char) c + "'");
        }
        read();
    }

    /**
     * Returns the current lookahead and reads one more character, counting a line when a '\n' is
     * consumed.
     */
    private int read() throws IOException {
        int c = next;
        if (c == '\n') {
            line++;
        }
        next = in.read();
        return c;
    }

    private void fail(String message) {
        // Code 4 is the code that callers read from e.info.code for malformed XML.
        throw new DetailedException(new ErrorInfo(message + " at line " + line, "", 4));
    }
}
