package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The text inside an element of a data document.
 */
public final class TextNode implements SkmlElement {
    private final String text;

    public TextNode(String text) {
        this.text = text;
    }

    public String toString() {
        return text;
    }

    public void setAttribute(String name, ScriptVariant value) {
    }

    public ScriptVariant getAttribute(String name) {
        return ScriptVariant.UNDEFINED_VALUE;
    }

    public String getTagName() {
        return "#text";
    }

    public Enumeration getChildren() {
        return new Vector().elements();
    }

    public void callMethod(CacheNode request) {
        request.result = null;
    }

    /** Text has no name, so NodeCollection does not index it. */
    public String getContent() {
        return null;
    }

    public SkmlElement completeElement() {
        return this;
    }
}
