/*
 * Stand-in for JSR 205 (WMA 2.0), which no registry serves.
 * One part of a multipart message: its bytes, MIME type, content ID, location and encoding.
 */
package javax.wireless.messaging;

public class MessagePart {

    private final byte[] content;
    private final String mimeType;
    private final String contentId;
    private final String contentLocation;
    private final String encoding;

    /**
     * JSR 205 declares SizeExceededException on this constructor for content that is too large;
     * this stub sets no limit and never throws it.
     */
    public MessagePart(byte[] contents, int offset, int length, String mimeType, String contentId,
            String contentLocation, String enc) {
        if (mimeType == null || contentId == null) {
            throw new IllegalArgumentException("a part needs a MIME type and a content ID");
        }
        this.content = new byte[length];
        System.arraycopy(contents, offset, content, 0, length);
        this.mimeType = mimeType;
        this.contentId = contentId;
        this.contentLocation = contentLocation;
        this.encoding = enc;
    }

    public MessagePart(byte[] contents, String mimeType, String contentId, String contentLocation, String enc) {
        this(contents, 0, contents.length, mimeType, contentId, contentLocation, enc);
    }

    public byte[] getContent() {
        return content;
    }

    public String getMIMEType() {
        return mimeType;
    }

    public String getContentID() {
        return contentId;
    }

    public String getContentLocation() {
        return contentLocation;
    }

    public String getEncoding() {
        return encoding;
    }
}
