/*
 * Stand-in for JSR 211 (Content Handler API), which no registry serves.
 * The handler side: a MIDlet class registered in the descriptor as a content handler
 * ("MicroEdition-Handler-<n>: <class>, ..." with "MicroEdition-Handler-<n>-ID: <id>") takes the
 * invocations addressed to its ID and finishes them.
 */
package javax.microedition.content;

import org.microemu.MIDletBridge;

public class ContentHandlerServer {

    private final String id;

    ContentHandlerServer(String className) throws ContentHandlerException {
        String found = null;
        for (int n = 1; found == null; n++) {
            String handler = MIDletBridge.getAppProperty("MicroEdition-Handler-" + n);
            if (handler == null) {
                throw new ContentHandlerException(className + " is not a registered content handler");
            }
            if (handler.split(",")[0].trim().equals(className)) {
                found = MIDletBridge.getAppProperty("MicroEdition-Handler-" + n + "-ID");
            }
        }
        id = found.trim();
    }

    public String getID() {
        return id;
    }

    /** Takes the oldest invocation for this handler's ID, or null when there is none and wait is false. */
    public Invocation getRequest(boolean wait) {
        synchronized (Registry.pending) {
            while (true) {
                for (int i = 0; i < Registry.pending.size(); i++) {
                    Invocation invocation = (Invocation) Registry.pending.elementAt(i);
                    if (id.equals(invocation.getID())) {
                        Registry.pending.removeElementAt(i);
                        return invocation;
                    }
                }
                if (!wait) {
                    return null;
                }
                try {
                    Registry.pending.wait();
                } catch (InterruptedException e) {
                    return null;
                }
            }
        }
    }

    /** Ends an invocation with OK, CANCELLED or ERROR; a caller that asked for a response gets it. */
    public boolean finish(Invocation invocation, int status) {
        invocation.finish(status);
        return false;
    }
}
