package unnamed;

import java.util.Enumeration;

/**
 * The script's way to the connectors. The service "connector" makes one for a URL:
 * <code>c = connector.create(url[, id])</code> (file:///, http(s), sms://, mms://). Setting an
 * attribute of it sets a connector parameter (c.method = "POST", c.OUTPUT_FILE = ...), and its
 * methods are the connector operations: read(), write(data[, replace]) (appends the data, or with
 * replace true replaces what is stored), sendMsg(object, callback), listen(callback), close(). The
 * connector reports its events to the callback as
 * callback(event, a, b, id).
 */
public final class ConnectorBridge implements CommandHandler, SkmlElement {
    private final MediaConnector connector;

    public ConnectorBridge() {
        this(null);
    }

    private ConnectorBridge(MediaConnector connector) {
        this.connector = connector;
    }

    /** Runs a statement a connector built, such as "onEvt(301, 0, 0, 7);". */
    public static void log(String statement) {
        ArgValidator.getInstance().runScript(statement);
    }

    public void handleCommand(CacheNode request, AppController controller) {
        if ("create".equals(request.method)) {
            ArgValidator.validate(request.options, 1, 2, request);
            MediaConnector created = MediaConnector.create(request.options[0].toString());
            if (request.options.length > 1) {
                created.priority = request.options[1].toInt();
            }
            request.result = new ScriptVariant(new ConnectorBridge(created));
        } else {
            request.result = null;
        }
    }

    public void dispose() {
    }

    /** The connector operations, called as methods of the script object. */
    public void callMethod(CacheNode call) {
        ScriptVariant[] args = call.options;
        if ("read".equals(call.method)) {
            ArgValidator.validate(args, 0, 0, "connector", call.method);
            byte[] data = connector.read();
            call.result = data == null ? ScriptVariant.UNDEFINED_VALUE : new ScriptVariant(new String(data));
        } else if ("write".equals(call.method)) {
            ArgValidator.validate(args, 1, 2, "connector", call.method);
            connector.write(args[0].toString().getBytes(), args.length > 1 && args[1].toBoolean());
        } else if ("sendMsg".equals(call.method)) {
            ArgValidator.validate(args, 2, 2, "connector", call.method);
            connector.sendMessage(toEntryStore((SkmlElement) args[0].objectValue), args[1].toString());
        } else if ("listen".equals(call.method)) {
            ArgValidator.validate(args, 1, 1, "connector", call.method);
            connector.listen(args[0].toString());
        } else if ("close".equals(call.method)) {
            ArgValidator.validate(args, 0, 0, "connector", call.method);
            connector.setActive(true);
        } else {
            call.result = null;
        }
    }

    /**
     * The message: each attribute of the object is a property, except "entries", a collection of
     * objects whose name (a stored file), location and type are the attachments.
     */
    private static EntryStore toEntryStore(SkmlElement message) {
        EntryStore store = EntryStore.create();
        for (Enumeration names = message.getChildren(); names.hasMoreElements();) {
            String name = (String) names.nextElement();
            ScriptVariant value = message.getAttribute(name);
            if ("entries".equals(name) && value.objectValue instanceof NodeContainer) {
                NodeContainer entries = (NodeContainer) value.objectValue;
                for (int i = 0; i < entries.count(); i++) {
                    SkmlElement entry = entries.getAt(i);
                    store.addEntry(entry.getAttribute("name").toString(), entry.getAttribute("location").toString(),
                            entry.getAttribute("type").toString());
                }
            } else if (!"nodeName".equals(name) && value.toString() != null) {
                store.setProperty(name, value.toString());
            }
        }
        return store;
    }

    public void setAttribute(String name, ScriptVariant value) {
        connector.setParameter(name, value.toString());
    }

    public ScriptVariant getAttribute(String name) {
        if ("id".equals(name)) {
            return new ScriptVariant(connector.priority);
        }
        String value = connector.getProperty(name);
        return value == null ? ScriptVariant.UNDEFINED_VALUE : new ScriptVariant(value);
    }

    public String getTagName() {
        return "Connector";
    }

    public Enumeration getChildren() {
        return connector.properties.keys();
    }

    public String getContent() {
        return null;
    }

    public SkmlElement completeElement() {
        return this;
    }
}
