package unnamed;

/**
 * The parser's error hook: it notes the line of each syntax error or warning, for the message the
 * script engine reports. Parsing goes on after it.
 */
public final class ActionParser {
    public static int errorLine;

    public static void markError(int position) {
        errorLine = position;
    }
}
