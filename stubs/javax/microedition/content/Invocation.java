/*
 * Stand-in for JSR 211 (Content Handler API), which no registry serves.
 * A request to a content handler, and on return its response.
 */
package javax.microedition.content;

public class Invocation {

    public static final int INIT = 1;
    public static final int ACTIVE = 2;
    public static final int OK = 5;
    public static final int CANCELLED = 6;
    public static final int ERROR = 7;

    private String url;
    private String id;
    private String action;
    private String type;
    private String[] args = new String[0];
    private boolean responseRequired = true;
    private int status = INIT;
    Registry invoker;

    public void setURL(String url) {
        this.url = url;
    }

    public String getURL() {
        return url;
    }

    public void setID(String id) {
        this.id = id;
    }

    public String getID() {
        return id;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setArgs(String[] args) {
        this.args = args == null ? new String[0] : args;
    }

    public String[] getArgs() {
        return args;
    }

    public void setResponseRequired(boolean required) {
        responseRequired = required;
    }

    public boolean getResponseRequired() {
        return responseRequired;
    }

    public int getStatus() {
        return status;
    }

    void setStatus(int status) {
        this.status = status;
    }

    /** Ends this invocation with the status; a caller that asked for a response gets it. */
    void finish(int status) {
        setStatus(status);
        if (responseRequired && invoker != null) {
            invoker.respond(this);
        }
    }
}
