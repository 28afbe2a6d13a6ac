package unnamed;

import javax.microedition.content.ContentHandlerServer;
import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;

/**
 * Takes the content-handler invocation that started the MIDlet, if any: "skidle://STOP" from the
 * autostart setting means the client is to exit at once.
 */
public final class ContentRequestHandler {

    /** The navigator command the pending invocation implies, or null to start as usual. */
    public CacheNode start(AppController controller) {
        try {
            ContentHandlerServer server = Registry.getServer(AppController.className);
            Invocation invocation = server.getRequest(false);
            if (invocation == null) {
                return null;
            }
            server.finish(invocation, Invocation.OK);
            if ("skidle://STOP".equals(invocation.getURL())) {
                return new CacheNode("navigator", "exit", new ScriptVariant[0]);
            }
        } catch (Exception e) {
            // Not registered as a content handler: nothing to take.
        }
        return null;
    }
}
