/*
 * Stand-in for the Sony Ericsson application management API, which no registry serves.
 * An installed suite as the in-memory ApplicationManager records it from its descriptor.
 */
package com.sonyericsson.ams;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;

public class Application {

    final Hashtable properties;
    private final String baseUrl;
    private final EntryPoint[] entryPoints;
    private String started;

    Application(Hashtable properties, String baseUrl, EntryPoint[] entryPoints) {
        this.properties = properties;
        this.baseUrl = baseUrl;
        this.entryPoints = entryPoints;
    }

    public String getProperty(String key) {
        return (String) properties.get(key);
    }

    public String getSuiteName() {
        return getProperty("MIDlet-Name");
    }

    public String getVendor() {
        return getProperty("MIDlet-Vendor");
    }

    public EntryPoint[] getEntryPoints() {
        return entryPoints;
    }

    /** Reads a resource of the suite, which lies beside its descriptor. */
    public InputStream getResourceAsStream(String name) throws IOException {
        return Connector.openInputStream(baseUrl + (name.startsWith("/") ? name.substring(1) : name));
    }

    public boolean isStarted() {
        return started != null;
    }

    public void start() {
        start(entryPoints[0].className);
    }

    public void start(String className) {
        started = className;
    }

    public void stop() {
        started = null;
    }
}
