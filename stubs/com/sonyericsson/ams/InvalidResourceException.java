/*
 * Stand-in for the Sony Ericsson application management API, which no registry serves.
 */
package com.sonyericsson.ams;

public class InvalidResourceException extends Exception {

    public InvalidResourceException(String message) {
        super(message);
    }
}
