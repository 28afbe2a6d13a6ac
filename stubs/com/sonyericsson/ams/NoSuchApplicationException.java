/*
 * Stand-in for the Sony Ericsson application management API, which no registry serves.
 * Thrown when no installed suite has the name and vendor asked for.
 */
package com.sonyericsson.ams;

public class NoSuchApplicationException extends RuntimeException {

    public NoSuchApplicationException(String message) {
        super(message);
    }
}
