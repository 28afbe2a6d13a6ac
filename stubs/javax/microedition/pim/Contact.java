/*
 * Stand-in for JSR 75 PIM, which no registry serves.
 */
package javax.microedition.pim;

public interface Contact extends PIMItem {

    int EMAIL = 103;
    int NAME = 106;
    int ORG = 109;
    int TEL = 115;

    int ATTR_FAX = 4;
    int ATTR_HOME = 8;
    int ATTR_MOBILE = 16;
    int ATTR_OTHER = 32;
    int ATTR_WORK = 512;

    int NAME_FAMILY = 0;
    int NAME_GIVEN = 1;
    int NAME_OTHER = 2;
    int NAME_PREFIX = 3;
    int NAME_SUFFIX = 4;

    /**
     * JSR 75 declares countValues and these getters on PIMItem; this stub declares them on
     * Contact.
     */
    int countValues(int field);

    String getString(int field, int index);

    String[] getStringArray(int field, int index);

    int getAttributes(int field, int index);
}
