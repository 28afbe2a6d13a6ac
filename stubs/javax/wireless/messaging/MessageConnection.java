/*
 * Stand-in for the JSR 205 (WMA 2.0) form of this interface, which no registry serves: WMA 1.1
 * (microemu-jsr-120) lacks MULTIPART_MESSAGE. It must come before that jar on the classpath.
 */
package javax.wireless.messaging;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

    String TEXT_MESSAGE = "text";
    String BINARY_MESSAGE = "binary";
    String MULTIPART_MESSAGE = "multipart";

    Message newMessage(String type);

    Message newMessage(String type, String address);

    int numberOfSegments(Message message);

    Message receive() throws IOException, InterruptedIOException;

    void send(Message message) throws IOException, InterruptedIOException;

    void setMessageListener(MessageListener listener) throws IOException;
}
