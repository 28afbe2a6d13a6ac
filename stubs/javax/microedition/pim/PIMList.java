/*
 * Stand-in for JSR 75 PIM, which no registry serves.
 */
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {

    int stringArraySize(int field);

    boolean isSupportedArrayElement(int field, int element);

    boolean isSupportedField(int field);

    Enumeration items() throws PIMException;

    Enumeration items(PIMItem matching) throws PIMException;

    void close() throws PIMException;
}
