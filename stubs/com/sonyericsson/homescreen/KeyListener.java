/*
 * Stand-in for the Sony Ericsson homescreen API, which no registry serves.
 * Receives the codes of the homescreen keys that the MIDlet registered.
 */
package com.sonyericsson.homescreen;

public interface KeyListener {

    void keyPressed(int code);
}
