/*
 * Stand-in for JSR 205 (WMA 2.0), which no registry serves.
 */
package javax.wireless.messaging;

import java.io.IOException;

public class SizeExceededException extends IOException {

    public SizeExceededException(String message) {
        super(message);
    }
}
