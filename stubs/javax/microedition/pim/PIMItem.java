/*
 * Stand-in for JSR 75 PIM, which no registry serves.
 */
package javax.microedition.pim;

public interface PIMItem {

    int ATTR_NONE = 0;

    void addString(int field, int attributes, String value);

    void addStringArray(int field, int attributes, String[] value);

    /** Stores the item in the list it was created by. */
    void commit() throws PIMException;
}
