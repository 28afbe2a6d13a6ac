/*
 * Stand-in for the device's messaging: a loopback for MicroEmulator's Connector, which loads
 * org.microemu.cldc.<scheme>.Connection (microemu-jsr-120's own answers null). A message sent to
 * "sms://<number>:<port>" reaches a connection listening on "sms://:<port>" in the same JVM, and
 * every sent message is kept in SENT, where a run can read it.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.MessagePart;
import javax.wireless.messaging.MultipartMessage;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * Sending records the message in SENT and, when a server connection of the same scheme is open on
 * the port in the message's address, queues a copy carrying the sender's address there and wakes
 * its receive and listener.
 */
public class Connection implements MessageConnection, ClosedConnection {

    /** Every message sent through any connection, oldest first. */
    public static final Vector SENT = new Vector();
    /** Listening connections by scheme and port, such as "sms:5000". */
    private static final Hashtable servers = new Hashtable();

    private String scheme;
    private String host;
    private String port;
    private final Vector inbox = new Vector();
    private MessageListener listener;
    private boolean closed;

    public javax.microedition.io.Connection open(String name) throws IOException {
        int start = name.indexOf("://");
        if (start < 0) {
            throw new IllegalArgumentException("Invalid URL " + name);
        }
        scheme = name.substring(0, start);
        String address = name.substring(start + 3);
        int colon = address.indexOf(':');
        host = colon < 0 ? address : address.substring(0, colon);
        port = colon < 0 ? null : address.substring(colon + 1);
        if (host.length() == 0) {
            if (port == null || port.length() == 0) {
                throw new IllegalArgumentException("A server connection needs a port: " + name);
            }
            synchronized (servers) {
                if (servers.containsKey(scheme + ":" + port)) {
                    throw new IOException("Port " + port + " is already in use");
                }
                servers.put(scheme + ":" + port, this);
            }
        }
        return this;
    }

    public Message newMessage(String type) {
        return newMessage(type, host.length() == 0 ? null : scheme + "://" + host + (port == null ? "" : ":" + port));
    }

    public Message newMessage(String type, String address) {
        if (TEXT_MESSAGE.equals(type) || BINARY_MESSAGE.equals(type) || MULTIPART_MESSAGE.equals(type)) {
            return new LoopbackMessage(type, address);
        }
        throw new IllegalArgumentException("Unknown message type " + type);
    }

    public int numberOfSegments(Message message) {
        // Always 1, whatever the payload size, unlike MessageConnection, which counts the segments
        // a message needs and gives 0 for one too large to send.
        return 1;
    }

    public Message receive() throws IOException, InterruptedIOException {
        synchronized (inbox) {
            while (inbox.isEmpty()) {
                if (closed) {
                    throw new InterruptedIOException("connection closed");
                }
                try {
                    inbox.wait();
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
            }
            Message message = (Message) inbox.elementAt(0);
            inbox.removeElementAt(0);
            return message;
        }
    }

    /** Keeps the message in SENT and hands it to the connection listening on its port, if any. */
    public void send(Message message) throws IOException, InterruptedIOException {
        if (closed) {
            throw new IOException("connection closed");
        }
        String address = message.getAddress();
        if (address == null) {
            throw new IllegalArgumentException("The message has no address");
        }
        SENT.addElement(message);
        int colon = address.indexOf(':', address.indexOf("://") + 3);
        Connection server = colon < 0 ? null : (Connection) servers.get(scheme + ":" + address.substring(colon + 1));
        if (server != null) {
            LoopbackMessage copy = new LoopbackMessage((LoopbackMessage) message);
            copy.setAddress(scheme + "://" + (host.length() == 0 ? "" : host));
            synchronized (server.inbox) {
                server.inbox.addElement(copy);
                server.inbox.notifyAll();
            }
            if (server.listener != null) {
                server.listener.notifyIncomingMessage(server);
            }
        }
    }

    public void setMessageListener(MessageListener listener) throws IOException {
        // No check for a closed or client connection, which MessageConnection rejects with
        // IOException.
        this.listener = listener;
    }

    public void close() throws IOException {
        closed = true;
        if (host != null && host.length() == 0) {
            servers.remove(scheme + ":" + port);
        }
        synchronized (inbox) {
            inbox.notifyAll();
        }
    }

    /** A text, binary or multipart message. */
    public static final class LoopbackMessage implements TextMessage, BinaryMessage, MultipartMessage {

        public final String type;
        private String address;
        private String text;
        private byte[] data;
        private String subject;
        private final Vector parts = new Vector();
        private final Date timestamp = new Date();

        LoopbackMessage(String type, String address) {
            this.type = type;
            this.address = address;
        }

        LoopbackMessage(LoopbackMessage other) {
            this(other.type, other.address);
            text = other.text;
            data = other.data;
            subject = other.subject;
            parts.addAll(other.parts);
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return timestamp;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }

        public byte[] getPayloadData() {
            return data;
        }

        public void setPayloadData(byte[] data) {
            this.data = data;
        }

        public void addMessagePart(MessagePart part) {
            parts.addElement(part);
        }

        public MessagePart[] getMessageParts() {
            MessagePart[] list = new MessagePart[parts.size()];
            parts.copyInto(list);
            return list;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public String getSubject() {
            return subject;
        }
    }
}
