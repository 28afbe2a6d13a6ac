package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The script's plain Object: a table of named values. A missing name reads as undefined.
 */
public class PropertyMap implements SkmlElement {
    public Hashtable attributes = new Hashtable();

    public void setAttribute(String name, ScriptVariant value) {
        attributes.put(name, value);
    }

    public ScriptVariant getAttribute(String name) {
        ScriptVariant value = (ScriptVariant) attributes.get(name);
        return value == null ? ScriptVariant.UNDEFINED_VALUE : value;
    }

    public String getTagName() {
        return "Object";
    }

    /** The attribute names, as NodeCollection.getXML writes them. */
    public Enumeration getChildren() {
        return attributes.keys();
    }

    /** An object has no script methods. */
    public void callMethod(CacheNode request) {
        request.result = null;
    }

    public String getContent() {
        ScriptVariant name = (ScriptVariant) attributes.get("name");
        return name == null ? null : name.toString();
    }

    public SkmlElement completeElement() {
        return this;
    }
}
