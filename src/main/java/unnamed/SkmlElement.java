/*
 * Contract shared by markup element classes: attribute access, tag name, child enumeration, method
 * calls on children, text content and a completion step.
 */
package unnamed;

import java.util.Enumeration;

/**
 * Interface for SKML element classes.
 *
 */
public interface SkmlElement {

    public void setAttribute(String name,ScriptVariant value);

    public ScriptVariant getAttribute(String name);

    public String getTagName();

    public Enumeration getChildren();

    public void callMethod(CacheNode child);

    public String getContent();

    public SkmlElement completeElement();

}
