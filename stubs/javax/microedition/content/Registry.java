/*
 * Stand-in for JSR 211 (Content Handler API), which no registry serves.
 * invoke keeps the invocation in this JVM for the handler that takes it through
 * ContentHandlerServer.getRequest, and answers that the caller need not exit. When the handler
 * finishes an invocation that wants a response, the response waits here for getResponse and the
 * listener is told. A "select" of "searchoptions:" with no ID goes to the phone's contact picker
 * (ContactPicker).
 */
package javax.microedition.content;

import java.io.IOException;
import java.util.Vector;

public class Registry {

    /** Invocations that no handler has taken yet, oldest first. */
    static final Vector pending = new Vector();

    private final String className;
    private final Vector responses = new Vector();
    private ResponseListener listener;

    private Registry(String className) {
        this.className = className;
    }

    public static Registry getRegistry(String className) {
        return new Registry(className);
    }

    public static ContentHandlerServer getServer(String className) throws ContentHandlerException {
        return new ContentHandlerServer(className);
    }

    public void setListener(ResponseListener listener) {
        this.listener = listener;
    }

    public boolean invoke(Invocation invocation) throws IOException, ContentHandlerException {
        if (invocation.getID() == null && invocation.getURL() == null && invocation.getType() == null) {
            throw new IllegalArgumentException("an invocation needs an ID, a URL or a type");
        }
        invocation.invoker = this;
        invocation.setStatus(Invocation.ACTIVE);
        if (invocation.getID() == null && "select".equals(invocation.getAction())
                && String.valueOf(invocation.getURL()).startsWith("searchoptions:")) {
            new ContactPicker(invocation);
            return false;
        }
        synchronized (pending) {
            pending.addElement(invocation);
            pending.notifyAll();
        }
        return false;
    }

    public Invocation getResponse(boolean wait) {
        synchronized (responses) {
            while (wait && responses.isEmpty()) {
                try {
                    responses.wait();
                } catch (InterruptedException e) {
                    return null;
                }
            }
            if (responses.isEmpty()) {
                return null;
            }
            Invocation response = (Invocation) responses.elementAt(0);
            responses.removeElementAt(0);
            return response;
        }
    }

    void respond(Invocation invocation) {
        synchronized (responses) {
            responses.addElement(invocation);
            responses.notifyAll();
        }
        if (listener != null) {
            listener.invocationResponseNotify(this);
        }
    }

    public String getID() {
        return className;
    }
}
