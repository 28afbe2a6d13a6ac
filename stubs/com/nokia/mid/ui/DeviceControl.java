/*
 * Stand-in for Nokia's DeviceControl, which no registry serves. The lights are a device: there is
 * nothing to do.
 */
package com.nokia.mid.ui;

public class DeviceControl {

    public static void setLights(int num, int level) {
    }
}
