/*
 * Holds one token of a compiled wildcard pattern: kind marks a star, a question mark or literal
 * text, and text is set only for literal tokens.
 */
package unnamed;

/**
 * Pattern element for wildcard matching.
 *
 */
public final class PatternElement {

    public int kind; // 0 * (star), 1 ? (qmark), 2 text
    public String text;

    public static final int STAR = 0;
    public static final int QMARK = 1;
    public static final int STRING = 2;

    /**
     * Neither constructor stores the parent argument.
     */
    public PatternElement(TextEncoder parent, String text) {
        kind = STRING;
        this.text = text;
    }

    public PatternElement(TextEncoder parent, int kind) {
        this.kind = kind;
        this.text = null;
    }

    public final String toString() {
        return new StringBuffer().append("PatternElement{").append(kind).append(", ").append(text).append("}").toString();
    }

}
