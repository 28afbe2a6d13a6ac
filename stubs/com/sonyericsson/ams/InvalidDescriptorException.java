/*
 * Stand-in for the Sony Ericsson application management API, which no registry serves.
 */
package com.sonyericsson.ams;

public class InvalidDescriptorException extends Exception {

    public InvalidDescriptorException(String message) {
        super(message);
    }
}
