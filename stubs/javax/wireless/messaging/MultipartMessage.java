/*
 * Stand-in for JSR 205 (WMA 2.0), which no registry serves.
 */
package javax.wireless.messaging;

public interface MultipartMessage extends Message {

    void addMessagePart(MessagePart part) throws SizeExceededException;

    MessagePart[] getMessageParts();

    void setSubject(String subject);

    String getSubject();
}
