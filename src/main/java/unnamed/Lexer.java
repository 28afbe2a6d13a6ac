/*
 * Turns script text into token numbers for LrParser, one scan call at a time, reading characters
 * through a BufferedCharReader with one character of lookahead. scan skips blanks and comments,
 * then picks a sub-scanner from the current character. Identifiers, numbers, strings and text
 * chunks leave their value in parser.shiftedValue before returning their token. c holds the
 * current character and after the one behind it, which peek fills only when a two-character test
 * needs it. next moves through both in order and counts lines, and setInput resets this state for
 * new input.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;

/**
 * Splits script text into the tokens LrParser reads, and writes each token's value into the
 * parser's shiftedValue: identifiers, number and string literals, keywords, operators, and the
 * TEXT chunks "_i(" ... "_)" that DirectiveReader makes of page markup. Comments are // and
 * /* ... *&#47;. position is the current line.
 */
public final class Lexer {
    /**
     * Token numbers of the kinds whose value scan leaves in shiftedValue.
     */
    private static final int IDENT = 325;
    private static final int NUMBER = 324;
    private static final int STRING = 326;
    private static final int TEXT = 328;

    /**
     * Keyword spellings mapped to their token numbers; a word found here returns its keyword token
     * and sets no value.
     */
    private static final Hashtable keywords = new Hashtable();
    /** Operators other than those of < and >, longest first, with their token numbers. */
    private static final String[] operators = {
        "==", "!=", "&&", "||", "++", "--", "+=", "-=", "*=", "/=", "%=", "&=", "|=", "^=", "=", "&", "^", "|",
        ")", "]", ":", ",", "/", ".", "}", "!", "-", "%", "*", "~", "(", "[", "+", "?", ";", "{" };
    /**
     * Parallel to operators: operatorTokens[i] is the token of operators[i], so both arrays must
     * keep the same order and length.
     */
    private static final int[] operatorTokens = {
        283, 306, 295, 296, 290, 276, 311, 300, 304, 279, 302, 259, 263, 261, 257, 258, 260, 262,
        271, 272, 273, 274, 278, 280, 282, 297, 299, 301, 303, 307, 308, 309, 310, 312, 314, 315 };

    static {
        // words and tokens are parallel arrays of equal length.
        String[] words = { "break", "continue", "delete", "else", "false", "for", "function", "if", "in", "new",
            "return", "true", "typeof", "var", "void", "while", "with", "null", "this" };
        int[] tokens = { 270, 275, 277, 281, 284, 285, 286, 289, 292, 305, 313, 316, 317, 319, 320, 321, 322, 323, 327 };
        for (int i = 0; i < words.length; i++) {
            keywords.put(words[i], new Integer(tokens[i]));
        }
    }

    /**
     * Raised by next each time it moves off a '\n'; used in error messages.
     */
    public int position = 1;

    private final LrParser parser;
    private BufferedCharReader in;
    /** The next character, or -1 at the end. */
    private int c;
    /** The character after it, read ahead when needed; -2 when not read yet. */
    private int after = -2;

    public Lexer(Reader reader, LrParser parser) {
        this.parser = parser;
        setInput(reader);
    }

    public void setInput(Reader reader) {
        in = new BufferedCharReader(reader);
        position = 1;
        after = -2;
        // -3 means nothing has been read yet, so the first scan calls next to load c and
        // construction does not touch the Reader.
        c = -3;
    }

    /** The next token's number; 0 at the end of the input. */
    public int scan() throws IOException {
        if (c == -3) {
            next();
        }
        skipSpaceAndComments();
        if (c == -1) {
            return 0;
        }
        // "_i(" opens a TEXT chunk; otherwise the two consumed characters go back into the
        // identifier buffer, so "_id" still scans as one identifier.
        if (c == '_' && peek() == 'i') {
            StringBuffer word = new StringBuffer();
            next();
            next();
            if (c == '(') {
                next();
                return text();
            }
            word.append("_i");
            return identifier(word);
        }
        if (Character.isJavaIdentifierStart((char) c)) {
            return identifier(new StringBuffer());
        }
        if (c >= '0' && c <= '9') {
            return number();
        }
        if (c == '"' || c == '\'') {
            return string();
        }
        // angle handles these because their forms run up to four characters, longer than the
        // table's two.
        if (c == '<' || c == '>') {
            return angle();
        }
        // The first match wins, which is why each two-character operator precedes its
        // one-character prefix, e.g. "==" before "=".
        for (int i = 0; i < operators.length; i++) {
            if (matches(operators[i])) {
                return operatorTokens[i];
            }
        }
        throw new DetailedException(new ErrorInfo("Unexpected character '" + (char) c + "' at line " + position, "", 3));
    }

    private int identifier(StringBuffer word) throws IOException {
        while (c != -1 && Character.isJavaIdentifierPart((char) c)) {
            word.append((char) c);
            next();
        }
        String name = word.toString();
        Integer keyword = (Integer) keywords.get(name);
        if (keyword != null) {
            return keyword.intValue();
        }
        ScriptVariant value = new ScriptVariant();
        value.setString(name);
        value.type = 1;
        parser.shiftedValue.value = value;
        return IDENT;
    }

    private int number() throws IOException {
        int radix = 10;
        if (c == '0' && (peek() == 'x' || peek() == 'X')) {
            next();
            next();
            radix = 16;
        }
        // Digits accumulate in a long and the cast keeps the low 32 bits; "0x1F" gives 1*16+15 =
        // 31. A leading 0 without x stays decimal.
        long value = 0;
        while (c != -1 && Character.digit((char) c, radix) >= 0) {
            value = value * radix + Character.digit((char) c, radix);
            next();
        }
        parser.shiftedValue.value = new ScriptVariant((int) value);
        return NUMBER;
    }

    /**
     * The literal ends only at the quote it began with, so the other quote may appear unescaped; a
     * line break or the end before it is an error.
     */
    private int string() throws IOException {
        int quote = c;
        StringBuffer s = new StringBuffer();
        next();
        while (c != quote) {
            if (c == -1 || c == '\n') {
                throw new DetailedException(new ErrorInfo("Unterminated string at line " + position, "", 3));
            }
            if (c == '\\') {
                next();
                switch (c) {
                    case 'n': s.append('\n'); break;
                    case 'r': s.append('\r'); break;
                    case 't': s.append('\t'); break;
                    case 'f': s.append('\f'); break;
                    case 'b': s.append('\b'); break;
                    case 'u': {
                        int code = 0;
                        for (int i = 0; i < 4; i++) {
                            next();
                            code = code * 16 + Character.digit((char) c, 16);
                        }
                        s.append((char) code);
                        break;
                    }
                    // Any other escaped character, such as a quote or backslash, stands for
                    // itself.
                    default: s.append((char) c);
                }
            } else {
                s.append((char) c);
            }
            next();
        }
        // Steps past the closing quote.
        next();
        parser.shiftedValue.value = new ScriptVariant(s.toString());
        return STRING;
    }

    /** The raw text up to "_)". */
    private int text() throws IOException {
        StringBuffer s = new StringBuffer();
        // Everything before the first '_' followed by ')', line breaks included, is kept as is.
        while (!(c == '_' && peek() == ')')) {
            if (c == -1) {
                throw new DetailedException(new ErrorInfo("Unterminated text at line " + position, "", 3));
            }
            s.append((char) c);
            next();
        }
        // Consumes the closing '_' and ')'.
        next();
        next();
        parser.shiftedValue.value = new ScriptVariant(s.toString());
        return TEXT;
    }

    /**
     * Operators are at most two characters; a failed second-character test consumes nothing, since
     * peek only looks ahead.
     */
    private boolean matches(String operator) throws IOException {
        if (c != operator.charAt(0)) {
            return false;
        }
        if (operator.length() == 1) {
            next();
            return true;
        }
        if (peek() != operator.charAt(1)) {
            return false;
        }
        next();
        next();
        return true;
    }

    /** < << <= <<= > >> >>> >= >>= >>>= */
    private int angle() throws IOException {
        // Greedy: after each '<' or '>' the next character is tested, so ">>>=" is one token, not
        // ">>" then ">=".
        if (c == '<') {
            next();
            if (c == '<') {
                next();
                return take('=') ? 265 : 264;
            }
            return take('=') ? 298 : 293;
        }
        next();
        if (c == '>') {
            next();
            if (c == '>') {
                next();
                return take('=') ? 269 : 268;
            }
            return take('=') ? 267 : 266;
        }
        return take('=') ? 288 : 287;
    }

    /**
     * Consumes c only when it equals expected.
     */
    private boolean take(int expected) throws IOException {
        if (c != expected) {
            return false;
        }
        next();
        return true;
    }

    /**
     * Loops until c starts a token, so any run of spaces and comments is skipped; a line comment
     * stops at its '\n', which the next pass takes as space.
     */
    private void skipSpaceAndComments() throws IOException {
        while (true) {
            if (c == ' ' || c == '\t' || c == '\r' || c == '\n') {
                next();
            } else if (c == '/' && peek() == '/') {
                while (c != -1 && c != '\n') {
                    next();
                }
            } else if (c == '/' && peek() == '*') {
                next();
                next();
                while (c != -1 && !(c == '*' && peek() == '/')) {
                    next();
                }
                // Steps over the closing '*' and '/'.
                next();
                next();
            } else {
                return;
            }
        }
    }

    /**
     * Repeated calls return the same character until next consumes it.
     */
    private int peek() throws IOException {
        if (after == -2) {
            after = in.readChar();
        }
        return after;
    }

    private void next() throws IOException {
        // Counting when leaving a newline keeps position on the line of the current character.
        if (c == '\n') {
            position++;
        }
        if (after != -2) {
            c = after;
            after = -2;
        } else {
            c = in.readChar();
        }
    }
}
