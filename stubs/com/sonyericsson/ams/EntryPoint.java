/*
 * Stand-in for the Sony Ericsson application management API, which no registry serves.
 * One MIDlet of a suite, from its MIDlet-n descriptor line.
 */
package com.sonyericsson.ams;

public class EntryPoint {

    public String name;
    public String icon;
    public String className;
}
