package unnamed;

/**
 * A channel: the name=value entries of its channel.desc and its child channels. It is also the
 * "channel" element of a page.
 */
public final class ChannelConfig extends NodeCollection {
    /** The channel's ID, the name of its directory under CH/; null for a page's channel element. */
    public String id;

    /** An entry read from channel.desc, which registers nothing. */
    public void put(String name, ScriptVariant value) {
        super.setAttribute(name, value);
    }

    /** A script that sets a channel's activity registers the channel, so that commit uploads it. */
    public void setAttribute(String name, ScriptVariant value) {
        super.setAttribute(name, value);
        if (id != null && "activity".equals(name)) {
            ChannelManager2.registerChannel(id, value.toString());
        }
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
