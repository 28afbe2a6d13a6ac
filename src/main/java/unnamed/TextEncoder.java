package unnamed;

import java.util.Vector;

/**
 * Character encoding class.
 *
 */
public final class TextEncoder {

    public String[] entityNames;
    public String entityChars;
    private String urlSafeChars;
    public String escapeChars = "\\\n\r\t\f\b\'\"";
    public String escapeCodes = "\\nrtfb\'\"";

    private String[] entityByLength;

    public static TextEncoder instance = new TextEncoder();

    private TextEncoder() {
        initTables();
    }

    private void initTables() {

        // Entity
        entityNames = new String[256];
        entityNames['"'] = "quot";
        entityNames['&'] = "amp";
        entityNames['<'] = "lt";
        entityNames['>'] = "gt";
        entityNames['\''] = "apos";
        entityNames[160] = "nbsp";   // nobreaking space
        entityNames[161] = "iexcl";   // inverted exclamation mark
        entityNames[162] = "cent";   // cent sign
        entityNames[163] = "pound";   // pound sterling sign
        entityNames[164] = "curren";   // currency sign
        entityNames[165] = "yen";   // yen sign (yuan sign)
        entityNames[167] = "sect";   // section sign
        entityNames[168] = "uml";   // diaeresis (spacing diaeresis)
        entityNames[169] = "copy";   // copyright sign
        entityNames[170] = "ordf";   // feminine ordinal indicator
        entityNames[171] = "laquo";   // left-pointing double angle quotation mark
        entityNames[172] = "not";   // not sign
        entityNames[173] = "shy";   // soft hyphen
        entityNames[174] = "reg";   // registered sign
        entityNames[175] = "macr";   // macron (spacing macron)
        entityNames[176] = "deg";   // degree sign
        entityNames[177] = "plusmn";   // plus or minus sign
        entityNames[178] = "sup2";   // superscript two (superscript digit two)
        entityNames[179] = "sup3";   // superscript three (superscript digit three)
        entityNames[180] = "acute";   // acute accent (spacing acute)
        entityNames[181] = "micro";   // micro sign
        entityNames[182] = "para";   // pilcrow sign (paragraph sign)
        entityNames[183] = "middot";   // middle dot
        entityNames[184] = "cedil";   // cedilla (spacing cedilla)
        entityNames[185] = "sup1";   // superscript one (superscript digit one)
        entityNames[186] = "ordm";   // masculine ordinal indicator
        entityNames[187] = "raquo";   // right-pointing double angle quotation mark
        entityNames[188] = "frac14";   // vulgar fraction one quarter (fraction one quarter)
        entityNames[189] = "frac12";   // vulgar fraction one half (fraction one half)
        entityNames[190] = "frac34";   // vulgar fraction three quarters (fraction three quarters)
        entityNames[191] = "iquest";   // inverted question mark (turned question mark)
        entityNames[215] = "times";   // multiplication sign
        entityNames[247] = "divide";   // division sign

        char[] cc = {'"', '&', '\'', '<', '>', 160, 161, 162, 163, 164, 165, 167, 168, 169, 170, 171, 172, 173, 174, 175, 176, 177, 178, 179, 180, 181, 182, 183, 184, 185, 186, 187, 188, 189, 190, 191, 215, 247};
        entityChars = String.valueOf(cc);

        entityByLength = new String[6];
        for (int i = 0; i < 6; i++) {
            entityByLength[i] = "";
            for (int j = 0; j < cc.length; j++) {
                char c = cc[j];
                if (entityNames[c].length() == i + 1) {
                    entityByLength[i] = new StringBuffer().append(entityByLength[i]).append(c).toString();
                }
            }
        }

        urlSafeChars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz$-_.+!*\'(),";
    }


    private String decodeXml(String s) {
        int startIndex = 0;
        StringBuffer sb = new StringBuffer();
        int entityStartIndex = s.indexOf('&', startIndex);
        while (entityStartIndex > -1) {
            int entityEndIndex = s.indexOf(';', entityStartIndex);
            if (entityEndIndex <= entityStartIndex + 1) {
                throw new DetailedException(new ErrorInfo("Invalid XML entity", "", 3));
            }
            int nameLength = entityEndIndex - entityStartIndex - 1;
            String entityName = s.substring(entityStartIndex + 1, entityEndIndex);

            // check for a numeric code
            if (entityName.charAt(0) == '#' && entityName.length() > 1) {
                try {
                    int code;
                    int radix = 10;
                    String numericPart;
                    if (entityName.charAt(1) == 'x') {
                        numericPart = entityName.substring(2);
                        radix = 16;
                    } else {
                        numericPart = entityName.substring(1);
                    }
                    code = Integer.parseInt(numericPart, radix);
                    sb.append(s.substring(startIndex, entityStartIndex));
                    if (code > 0xFFFF) {
                        // a code point beyond 16 bits takes a surrogate pair
                        sb.append((char) (0xD7C0 + (code >> 10)));
                        code = 0xDC00 | (code & 0x3FF);
                    }
                    sb.append((char) code);
                    startIndex = entityEndIndex + 1;
                    entityStartIndex = s.indexOf('&', startIndex);
                    continue;
                } catch (NumberFormatException nfe) {
                    throw new DetailedException(new ErrorInfo("Invalid numeric XML entity:" + entityName, "", 3));
                }
            }

            // known entity?
            boolean isKnown = false;
            if (nameLength > 6) {
                throw new DetailedException(new ErrorInfo("Unknown XML entity", "", 3));
            }
            int numberOfEntities = entityByLength[nameLength - 1].length();
            for (int j = 0; j < numberOfEntities; j++) {
                if (entityNames[entityByLength[nameLength - 1].charAt(j)].equals(entityName)) {
                    isKnown = true;
                    sb.append(s.substring(startIndex, entityStartIndex));
                    sb.append(entityByLength[nameLength - 1].charAt(j));
                    startIndex = entityEndIndex + 1;
                    entityStartIndex = s.indexOf('&', startIndex);
                    break;
                }
            }
            if (!isKnown) {
                throw new DetailedException(new ErrorInfo("Unknown XML entity", "", 3));
            }
        }
        sb.append(s.substring(startIndex));
        return sb.toString();
    }

    private String encodeXml(String s) {
        StringBuffer sb = new StringBuffer();
        int l = s.length();
        for (int i = 0; i < l; i++) {
            char c = s.charAt(i);
            if (entityChars.indexOf(c) == -1) {
                if (c < 32 || c > 127) {
                    int code = c;
                    if ((c & 0xFC00) == 0xD800 && i + 1 < l && (s.charAt(i + 1) & 0xFC00) == 0xDC00) {
                        // a surrogate pair is one code point, so one reference
                        code = 0x10000 + ((c - 0xD800) << 10) + (s.charAt(++i) - 0xDC00);
                    }
                    sb.append('&');
                    sb.append('#');
                    sb.append(code);
                    sb.append(';');
                } else {
                    sb.append(c);
                }
            } else {
                sb.append('&');
                sb.append(entityNames[c]);
                sb.append(';');
            }
        }
        return sb.toString();
    }

    private static String decodeUrl(String s) {

        int percentIndex = -1;
        int plusIndex = -1;
        int startIndex = 0;
        StringBuffer sb = new StringBuffer();
        while (true) {
            percentIndex = s.indexOf('%', startIndex);
            plusIndex = s.indexOf('+', startIndex);
            if (percentIndex == -1 && plusIndex == -1) {
                break;
            }
            if (plusIndex == -1) {
                plusIndex = Integer.MAX_VALUE;
            }
            if (percentIndex < plusIndex && percentIndex != -1) {
                int code = Integer.parseInt(s.substring(percentIndex + 1, percentIndex + 3), 16);
                sb.append(s.substring(startIndex, percentIndex));
                sb.append((char) code);
                startIndex = percentIndex + 3;
            } else {
                sb.append(s.substring(startIndex, plusIndex));
                sb.append(' ');
                startIndex = plusIndex + 1;
            }
        }
        sb.append(s.substring(startIndex));
        return sb.toString();
    }

    private String encodeUrl(String s) {
        StringBuffer sb = new StringBuffer();
        int l = s.length();
        for (int i = 0; i < l; i++) {
            char c = s.charAt(i);
            if (urlSafeChars.indexOf(c) != -1) {
                sb.append(c);
            } else if (c > 255) {
                // a character beyond one byte is sent as its UTF-8 bytes, each as two hex digits
                if (c > 0x7FF) {
                    sb.append('%').append(Integer.toHexString(0xE0 | c >> 12));
                    sb.append('%').append(Integer.toHexString(0x80 | c >> 6 & 0x3F));
                } else {
                    sb.append('%').append(Integer.toHexString(0xC0 | c >> 6));
                }
                sb.append('%').append(Integer.toHexString(0x80 | c & 0x3F));
            } else {
                sb.append('%');
                if (c < 16) {
                    sb.append('0');
                }
                String hexNumber = Integer.toHexString(c);
                sb.append(hexNumber);
            }
        }
        return sb.toString();
    }

    private String escapeJava(String s) {
        StringBuffer sb = new StringBuffer();
        int l = s.length();
        for (int i = 0; i < l; i++) {
            char c = s.charAt(i);

            int escapeCode = escapeChars.indexOf(c);
            if (escapeCode > -1) {
                sb.append('\\');
                sb.append(escapeCodes.charAt(escapeCode));
            } else {
                if (c < 32 || c > 127) {
                    char[] hex = new char[4];
                    for (int j = 4; --j >= 0; ) {
                        hex[j] = "0123456789abcdef".charAt(c & 0xF);
                        c >>>= 4;
                    }
                    sb.append('\\');
                    sb.append('u');
                    sb.append(hex);
                } else {
                    sb.append(c);
                }
            }
        }
        return sb.toString();
    }

    private int matchPattern(String s, String pattern) {
        // compile pattern to pattern elements
        PatternElement[] elements = compilePattern(pattern);
        // can match be made at the beginning?
        int result = matchAt(s, 0, elements, 0);
        return result;
    }

    private static int matchAt(String s, int startIndex, PatternElement[] elements, int startElement) {
        int result = 0;
        int strIdx = startIndex;
        boolean findExact = true;
        boolean first = true;
        for (int i = startElement; i < elements.length; i++) {
            PatternElement pe = elements[i];
            if (pe.kind == PatternElement.STAR) {
                findExact = false;
                continue;
            }
            if (pe.kind == PatternElement.QMARK) {
                if (first) {
                    result = strIdx;
                    first = false;
                }
                strIdx++;
                continue;
            }
            // else PatternElement.STRING
            int startPos = s.indexOf(pe.text, strIdx);
            if (findExact) {
                if (startPos == strIdx) {
                    if (first) {
                        result = startPos;
                        first = false;
                    }
                    strIdx = strIdx + pe.text.length();
                } else {
                    return -1;
                }
            } else {
                // after a star, take the first occurrence that lets the rest of the pattern match
                while (startPos > -1 && matchAt(s, startPos + pe.text.length(), elements, i + 1) == -1) {
                    startPos = s.indexOf(pe.text, startPos + 1);
                }
                if (startPos > -1) {
                    if (first) {
                        result = startPos;
                        first = false;
                    }
                    strIdx = startPos + pe.text.length();
                    findExact = true;
                } else {
                    return -1;
                }
            }
        }
        // a trailing star accepts any remaining characters
        if (findExact && strIdx != s.length()) {
            return -1;
        }
        return result;
    }

    private PatternElement[] compilePattern(String pattern) {
        Vector v = new Vector();
        int startIndex = 0;
        int l = pattern.length();
        for (int i = 0; i < l; i++) {
            char c = pattern.charAt(i);
            if (c == '*') {
                if (startIndex < i) {
                    String s = pattern.substring(startIndex, i);
                    v.addElement(new PatternElement(this, s));
                }
                startIndex = i + 1;
                v.addElement(new PatternElement(this, PatternElement.STAR));
            } else if (c == '?') {
                if (startIndex < i) {
                    String s = pattern.substring(startIndex, i);
                    v.addElement(new PatternElement(this, s));
                }
                startIndex = i + 1;
                v.addElement(new PatternElement(this, PatternElement.QMARK));
            }
        }
        if (startIndex < l) {
            String s = pattern.substring(startIndex);
            v.addElement(new PatternElement(this, s));
        }
        PatternElement[] pattternArray = new PatternElement[v.size()];
        for (int i = 0; i < pattternArray.length; i++) {
            pattternArray[i] = (PatternElement) v.elementAt(i);
        }
        return pattternArray;
    }


    /**
     * Decode XML entities into Unicode characters
     *
     * @param s Encoded string
     * @return  String with actual characters
     */
    public static String decodeXmlEntities(String s) {
        return instance.decodeXml(s);
    }

    /**
     * Encode XML entities, control and non-ASCII characters
     *
     * @param s String with actual characters
     * @return  Encoded string
     */
    public static String encodeXmlEntities(String s) {
        return instance.encodeXml(s);
    }

    /**
     * Decode URL encoding into Unicode characters
     *
     * @param s Encoded string
     * @return  String with actual characters
     */
    public static String decodeUrlString(String s) {
        return decodeUrl(s);
    }

    /**
     * Encode full string into URL safe form.
     *
     * @param s String with actual characters
     * @return  Encoded string
     */
    public static String encodeUrlString(String s) {
        return instance.encodeUrl(s);
    }

    /**
     * Convert to JavaScript compatible string literal.
     * Converts quotes, backslashes and control characters
     * into escape sequences.
     *
     * @param s String
     * @return  String with escaped content
     */
    public static String escapeJavaString(String s) {
        return instance.escapeJava(s);
    }

    /**
     * Wildcard compare with a pattern.
     *
     * @param s String to compare (no wildcards)
     * @param pattern Pattern (with wildcards)
     * @return Start position of first match, or -1 if there is no match
     */
    public static int matchWildcard(String s, String pattern) {
        return instance.matchPattern(s, pattern);
    }

}
