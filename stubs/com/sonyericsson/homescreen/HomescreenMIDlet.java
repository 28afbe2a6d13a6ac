/*
 * Stand-in for the Sony Ericsson homescreen API, which no registry serves.
 * A MIDlet that runs on the phone's idle screen; it reaches the homescreen through getHomescreen().
 */
package com.sonyericsson.homescreen;

import javax.microedition.midlet.MIDlet;

public abstract class HomescreenMIDlet extends MIDlet {

    protected Homescreen getHomescreen() {
        return Homescreen.getInstance();
    }
}
