package unnamed;

/**
 * An error reported to the page's errorCallback: the message, where it happened (a service method
 * such as "apploader.isrunning", a component or a page) and its code: 1 internal, 2 unknown
 * attribute, 3 script or method, 4 page or XML, 5 file or include.
 */
public final class ErrorInfo {
    public String message;
    public String name;
    public int code;

    public ErrorInfo(String message, String name, int code) {
        this.message = message;
        this.name = name;
        this.code = code;
    }
}
