/*
 * Keeps one static table of display strings keyed by id. initialize fills it with built-in English
 * defaults and then overlays any entries from the "/language.desc" resource, read as UTF-8
 * key=value lines, so a file entry replaces the default with the same key. getString looks ids up
 * and never returns null. initialize must run first; before it the table is null, the lookup
 * throws, and the catch turns that into an empty string.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

/**
 * static class which holds all localized vars. auto-initializes from language
 * file if present.
 */
public final class Localization {

    /**
     * Stored by loadDefaults as month0 to month11 in this order.
     */
    private static final String[] MONTH_NAMES = {
        "January", "February", "March", "April",
        "May", "June", "July", "August",
        "September", "October", "November", "December"};

    /**
     * Stored as day0 to day6, so day0 is Saturday and day6 is Friday.
     */
    private static final String[] DAY_NAMES = {
        "Saturday", "Sunday", "Monday", "Tuesday",
        "Wednesday", "Thursday", "Friday"};
    private static Hashtable strings = null;

    /**
     * static constructor
     */
    public static void initialize() {
        // A new table on each call, so calling again drops earlier file entries before reloading.
        strings = new Hashtable();
        loadDefaults();
        // loads language from file
        byte[] langData = null;
        if ((langData = AppController.instance.settings.readBytes("/language.desc")) != null) {
            parseLanguageFile(langData);
        }
    }

    private static void parseLanguageFile(byte[] data) {
        String content = null;
        try {
            // If UTF-8 is unsupported the whole file is skipped and only the defaults remain.
            content = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException E) {
            return;
        }
        int pos = 0;
        int nextPos = content.indexOf("\n");
        // Splits on "\n" only, so a "\r" before it stays at the end of the value. For "a=1\nb=2"
        // the loop handles "a=1" and the tail after the loop handles "b=2"; a trailing newline
        // leaves no tail.
        while (nextPos > -1 && pos < content.length()) {
            parseEntry(content.substring(pos, nextPos));
            pos = nextPos + "\n".length();
            if (pos < content.length()) {
                nextPos = content.indexOf("\n", pos);
            }
        }
        if (pos < content.length()) {
            parseEntry(content.substring(pos));
        }
    }

    private static void parseEntry(String line) {
        int pos = -1;
        // Splits at the first "=", so "title=a=b" stores "a=b" under "title", "key=" stores an
        // empty value, lines without "=" are ignored and keys are not trimmed. A later line with
        // the same key replaces the earlier one.
        if ((pos = line.indexOf("=")) > -1) {
            String key = line.substring(0, pos);
            String val = line.substring(pos + "=".length());
            strings.put(key, val);
        }
    }

    private static void loadDefaults() {
        strings.put("please_wait", "Please wait...");
        strings.put("loading_video", "Loading video...");
        strings.put("loading_audio", "Loading audio...");
        strings.put("one_moment", "One moment...");
        strings.put("loading", "Loading...");

        strings.put("permissions", "You need to set access permissions " +
                "for reading and writing user data to 'Always Allow' or" +
                " 'Never Ask' before using this application.");

        strings.put("complete", "Complete");
        strings.put("connecting", "Connecting");
        strings.put("reading", "Reading");
        strings.put("requesting", "Requesting");
        strings.put("error", "Error");
        strings.put("host_not_found", "Host not found.");
        strings.put("connection_error", "Connection has broken or timeout.");
        strings.put("network_error", "Unspecified network error.");
        strings.put("connection_permision_error", "The application has no permission to open the connection.");
        strings.put("incoming_SMS", "Incoming SMS");
        strings.put("file_system_error", "File system error");
        strings.put("unexpected_file_copy_command", "Unexpected file copy command");
        strings.put("invalid_XML_syntax", "Invalid XML syntax");
        strings.put("permissions_text",
                "You cannot use the application until the correct permissions have been set." +
                " To do this, pop up the \"More\" menu for this application," +
                " and for 'Read user data' and 'Write user data' select 'Never ask'.");
        strings.put("permissions_title", "File Access");
        strings.put("alert_update_button", "Update");
        strings.put("alert_exit__button", "Exit");
        strings.put("alert_back_button", "Back");
        strings.put("alert_reset_button", "Reset");
        strings.put("alert_update_text", "Would you like to update?");
        strings.put("alert_reset_text", "Update was not successful, would you like to reset to initial settings?");
        strings.put("alert_title_text", "Error");
        strings.put("updating_title", "Recovering");
        strings.put("updating_after_error", "The client is recovering. Please wait!");
        for (int i = 0; i < 12; i++) {
            strings.put("month" + i, MONTH_NAMES[i]);
        }
        for (int i = 0; i < 7; i++) {
            strings.put("day" + i, DAY_NAMES[i]);
        }
    }

    /**
     * Returns a string in the current language.
     *
     * @param stringName the id of the string we want to retrieve
     * @return the localized string
     */
    public static String getString(String stringName) {
        String output;
        try {
            output = (String) strings.get(stringName);
        } catch (Exception E) {
            output = "";
        }
        // Unknown ids give an empty string rather than null.
        if (output == null) {
            output = "";
        }
        return output;
    }
}
