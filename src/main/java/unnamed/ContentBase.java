/*
 * Holds a numeric priority and a table of string properties that subclasses fill through
 * setProperty and read back by key.
 */
package unnamed;

import java.util.Hashtable;

public abstract class ContentBase {
    public int priority;
    public final Hashtable properties = new Hashtable();

    public void setProperty(String key, String value) {
        properties.put(key, value);
    }

    public final String getProperty(String key) {
        return (String) properties.get(key);
    }
}
