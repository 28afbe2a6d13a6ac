/*
 * Stand-in for JSR 75 PIM, which no registry serves.
 * One in-memory contact list: contacts created on a list opened for writing and committed are
 * found by every list opened later in this JVM. At start it holds the contacts of the text file
 * that the system property "pim.contacts" names: one contact a line, its fields as name=value
 * separated by ';', with the names ContactsManager gives them (familyname, name, additionalname,
 * title, suffixname, organization, workphone, homephone, mobilephone, faxphone, otherphone,
 * workemail, homeemail, otheremail).
 */
package javax.microedition.pim;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public abstract class PIM {

    public static final int CONTACT_LIST = 1;
    public static final int READ_ONLY = 1;
    public static final int WRITE_ONLY = 2;
    public static final int READ_WRITE = 3;

    private static final PIM instance = new PIM() {
    };
    static final Vector contacts = new Vector();
    /** The parts of Contact.NAME by index (NAME_FAMILY 0 ... NAME_SUFFIX 4). */
    private static final String[] NAME_PARTS = { "familyname", "name", "additionalname", "title", "suffixname" };
    /** The other field names of the file, with the field and attribute each is stored under. */
    private static final String[] FIELD_NAMES = { "organization", "workphone", "homephone", "mobilephone", "faxphone",
            "otherphone", "workemail", "homeemail", "otheremail" };
    private static final int[] FIELDS = { Contact.ORG, Contact.TEL, Contact.TEL, Contact.TEL, Contact.TEL, Contact.TEL,
            Contact.EMAIL, Contact.EMAIL, Contact.EMAIL };
    private static final int[] ATTRIBUTES = { PIMItem.ATTR_NONE, Contact.ATTR_WORK, Contact.ATTR_HOME, Contact.ATTR_MOBILE,
            Contact.ATTR_FAX, Contact.ATTR_OTHER, Contact.ATTR_WORK, Contact.ATTR_HOME, Contact.ATTR_OTHER };

    static {
        // The contacts come from the file this property names, not from a device store; if the
        // file cannot be read, the error is printed and the list starts empty.
        String file = System.getProperty("pim.contacts");
        if (file != null) {
            try {
                for (String line : Files.readAllLines(Paths.get(file), java.nio.charset.StandardCharsets.UTF_8)) {
                    if (line.trim().length() > 0) {
                        contacts.addElement(parse(line));
                    }
                }
            } catch (IOException e) {
                System.err.println("pim.contacts: " + e);
            }
        }
    }

    /** A contact from a line of the contacts file. */
    private static MemoryContact parse(String line) {
        MemoryContact contact = new MemoryContact(null);
        String[] name = new String[NAME_PARTS.length];
        for (String entry : line.split(";")) {
            int equals = entry.indexOf('=');
            String key = entry.substring(0, Math.max(equals, 0)).trim();
            String value = entry.substring(equals + 1).trim();
            for (int i = 0; i < NAME_PARTS.length; i++) {
                if (NAME_PARTS[i].equals(key)) {
                    name[i] = value;
                }
            }
            for (int i = 0; i < FIELD_NAMES.length; i++) {
                if (FIELD_NAMES[i].equals(key)) {
                    contact.addString(FIELDS[i], ATTRIBUTES[i], value);
                }
            }
        }
        contact.addStringArray(Contact.NAME, PIMItem.ATTR_NONE, name);
        return contact;
    }

    public static PIM getInstance() {
        return instance;
    }

    /**
     * JSR 75 throws IllegalArgumentException for an invalid list type or mode; this stub answers
     * PIMException for any type other than CONTACT_LIST and accepts any mode.
     */
    public PIMList openPIMList(int listType, int mode) throws PIMException {
        if (listType != CONTACT_LIST) {
            throw new PIMException("only the contact list is supported");
        }
        return new MemoryContactList(mode);
    }

    /** A contact list over the shared contacts. */
    static final class MemoryContactList implements ContactList {

        private final int mode;
        private boolean closed;

        MemoryContactList(int mode) {
            this.mode = mode;
        }

        public Contact createContact() {
            return new MemoryContact(this);
        }

        /**
         * Fields other than NAME give 0 here, where JSR 75 throws an exception.
         */
        public int stringArraySize(int field) {
            return field == Contact.NAME ? 5 : 0;
        }

        public boolean isSupportedArrayElement(int field, int element) {
            return field == Contact.NAME && element >= 0 && element < 5;
        }

        public boolean isSupportedField(int field) {
            return field == Contact.EMAIL || field == Contact.NAME || field == Contact.ORG || field == Contact.TEL;
        }

        public Enumeration items() throws PIMException {
            return items(null);
        }

        /** The contacts whose values contain every value of the matching item, ignoring case. */
        public Enumeration items(PIMItem matching) throws PIMException {
            // A WRITE_ONLY list gives PIMException here, where JSR 75 throws SecurityException.
            if (closed || mode == WRITE_ONLY) {
                throw new PIMException("the list is not readable");
            }
            Vector found = new Vector();
            synchronized (contacts) {
                for (int i = 0; i < contacts.size(); i++) {
                    MemoryContact contact = (MemoryContact) contacts.elementAt(i);
                    if (matching == null || contact.matches((MemoryContact) matching)) {
                        found.addElement(contact);
                    }
                }
            }
            return found.elements();
        }

        public void close() throws PIMException {
            if (closed) {
                throw new PIMException("the list is closed");
            }
            closed = true;
        }

        void commit(MemoryContact contact) throws PIMException {
            // Committing to a READ_ONLY list gives PIMException here, where JSR 75 throws
            // SecurityException.
            if (closed || mode == READ_ONLY) {
                throw new PIMException("the list is not writable");
            }
            synchronized (contacts) {
                if (!contacts.contains(contact)) {
                    contacts.addElement(contact);
                }
            }
        }
    }

    /** A contact: for each field, its values (String or String[]) and their attributes. */
    static final class MemoryContact implements Contact {

        private final MemoryContactList list;
        private final Hashtable values = new Hashtable();

        MemoryContact(MemoryContactList list) {
            this.list = list;
        }

        private Vector slots(int field) {
            Vector slots = (Vector) values.get(new Integer(field));
            if (slots == null) {
                slots = new Vector();
                values.put(new Integer(field), slots);
            }
            return slots;
        }

        /**
         * Any field is accepted. A committed contact is the shared object itself, so values added
         * after commit are seen by every list at once, without another commit.
         */
        public void addString(int field, int attributes, String value) {
            slots(field).addElement(new Object[] { value, new Integer(attributes) });
        }

        public void addStringArray(int field, int attributes, String[] value) {
            slots(field).addElement(new Object[] { value, new Integer(attributes) });
        }

        public void commit() throws PIMException {
            list.commit(this);
        }

        public int countValues(int field) {
            return slots(field).size();
        }

        /**
         * A field holding String[] values fails here with ClassCastException, where JSR 75 throws
         * IllegalArgumentException; getStringArray does the same for String values.
         */
        public String getString(int field, int index) {
            return (String) ((Object[]) slots(field).elementAt(index))[0];
        }

        public String[] getStringArray(int field, int index) {
            return (String[]) ((Object[]) slots(field).elementAt(index))[0];
        }

        public int getAttributes(int field, int index) {
            return ((Integer) ((Object[]) slots(field).elementAt(index))[1]).intValue();
        }

        boolean matches(MemoryContact pattern) {
            for (Enumeration fields = pattern.values.keys(); fields.hasMoreElements();) {
                Integer field = (Integer) fields.nextElement();
                Vector wanted = (Vector) pattern.values.get(field);
                for (int w = 0; w < wanted.size(); w++) {
                    if (!hasValue(field.intValue(), ((Object[]) wanted.elementAt(w))[0])) {
                        return false;
                    }
                }
            }
            return true;
        }

        private boolean hasValue(int field, Object wanted) {
            Vector have = slots(field);
            for (int h = 0; h < have.size(); h++) {
                Object value = ((Object[]) have.elementAt(h))[0];
                if (wanted instanceof String[]) {
                    String[] parts = (String[]) wanted;
                    boolean all = true;
                    for (int p = 0; p < parts.length; p++) {
                        if (parts[p] != null && !contains(((String[]) value)[p], parts[p])) {
                            all = false;
                        }
                    }
                    if (all) {
                        return true;
                    }
                } else if (contains((String) value, (String) wanted)) {
                    return true;
                }
            }
            return false;
        }

        private static boolean contains(String value, String part) {
            return value != null && value.toLowerCase().indexOf(part.toLowerCase()) >= 0;
        }
    }
}
