/*
 * Stand-in for the Sony Ericsson homescreen API, which no registry serves.
 * It keeps the registered keys with their labels and the standby state; pressKey plays the part
 * of the phone and delivers a homescreen key code to the listeners.
 */
package com.sonyericsson.homescreen;

import java.util.Hashtable;
import java.util.Vector;

public class Homescreen {

    private static final Homescreen instance = new Homescreen();

    /** Registered keys: Integer code -> label, "" for a key without a label. */
    public final Hashtable keys = new Hashtable();
    public boolean standbyInformation;
    public boolean inStandby = true;
    private final Vector listeners = new Vector();

    public static Homescreen getInstance() {
        return instance;
    }

    public void setStandbyInformation(boolean show) {
        standbyInformation = show;
    }

    public void setKey(int code) {
        keys.put(new Integer(code), "");
    }

    public void setKey(int code, String label) {
        keys.put(new Integer(code), label);
    }

    public void resetKey(int code) {
        keys.remove(new Integer(code));
    }

    public void addKeyListener(KeyListener listener) {
        listeners.addElement(listener);
    }

    public void enterStandby() {
        inStandby = true;
    }

    public void leaveStandby() {
        inStandby = false;
    }

    /** Delivers a homescreen key code to every listener, as the phone does for a key press. */
    public void pressKey(int code) {
        for (int i = 0; i < listeners.size(); i++) {
            ((KeyListener) listeners.elementAt(i)).keyPressed(code);
        }
    }
}
