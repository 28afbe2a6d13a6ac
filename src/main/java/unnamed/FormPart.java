package unnamed;

/**
 * A file attached to a connector message: its path in the store, the form field name or MMS
 * content location, and its MIME type (null: from the file name).
 */
public final class FormPart {
    public String name;
    public String location;
    public String type;
}
