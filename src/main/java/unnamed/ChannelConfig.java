package unnamed;

/**
 * A channel: the name=value entries of its channel.desc and its child channels. It is also the
 * "channel" element of a page.
 */
public final class ChannelConfig extends NodeCollection {

    public void put(String name, ScriptVariant value) {
        setAttribute(name, value);
    }

    /** The entry, or undefined. */
    public ScriptVariant get(String name) {
        return getAttribute(name);
    }

    public NodeContainer toNode() {
        return this;
    }

    /** Attaches a child channel. */
    public void setNode(NodeContainer child) {
        add(child);
    }

    public String getTagName() {
        return "Channel";
    }
}
