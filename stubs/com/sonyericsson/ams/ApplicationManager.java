/*
 * Stand-in for the Sony Ericsson application management API, which no registry serves.
 * A plain in-memory application manager: installApplication reads the descriptor (JAD) through
 * Connector and records the suite; nothing is downloaded or run.
 */
package com.sonyericsson.ams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;

public class ApplicationManager {

    private static final ApplicationManager instance = new ApplicationManager();
    private final Vector suites = new Vector();

    public static ApplicationManager getApplicationManager() {
        return instance;
    }

    public synchronized Application[] getApplications() {
        Application[] list = new Application[suites.size()];
        suites.copyInto(list);
        return list;
    }

    public synchronized Application getApplication(String suiteName, String vendor) {
        for (int i = 0; i < suites.size(); i++) {
            Application app = (Application) suites.elementAt(i);
            if (app.getSuiteName().equals(suiteName) && app.getVendor().equals(vendor)) {
                return app;
            }
        }
        throw new NoSuchApplicationException(suiteName + " by " + vendor);
    }

    public void installApplication(String jadUrl, String jarUrl, boolean force)
            throws InvalidDescriptorException, InvalidResourceException, IOException {
        Hashtable properties = new Hashtable();
        InputStream in = Connector.openInputStream(jadUrl);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            for (int c; (c = in.read()) != -1;) {
                bytes.write(c);
            }
        } finally {
            in.close();
        }
        String[] lines = new String(bytes.toByteArray(), "UTF-8").split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                properties.put(lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim());
            }
        }
        Vector entries = new Vector();
        for (int n = 1; properties.containsKey("MIDlet-" + n); n++) {
            String[] fields = ((String) properties.get("MIDlet-" + n)).split(",", -1);
            if (fields.length < 3) {
                throw new InvalidDescriptorException("MIDlet-" + n + " needs name, icon and class");
            }
            EntryPoint entry = new EntryPoint();
            entry.name = fields[0].trim();
            entry.icon = fields[1].trim();
            entry.className = fields[2].trim();
            entries.addElement(entry);
        }
        if (!properties.containsKey("MIDlet-Name") || !properties.containsKey("MIDlet-Vendor") || entries.isEmpty()) {
            throw new InvalidDescriptorException("MIDlet-Name, MIDlet-Vendor and MIDlet-1 are required: " + jadUrl);
        }
        if (jarUrl == null) {
            jarUrl = (String) properties.get("MIDlet-Jar-URL");
        }
        if (jarUrl == null) {
            throw new InvalidResourceException("No JAR URL for " + jadUrl);
        }
        EntryPoint[] points = new EntryPoint[entries.size()];
        entries.copyInto(points);
        Application app = new Application(properties, jadUrl.substring(0, jadUrl.lastIndexOf('/') + 1), points);
        synchronized (this) {
            try {
                suites.removeElement(getApplication(app.getSuiteName(), app.getVendor()));
            } catch (NoSuchApplicationException e) {
                // a first install
            }
            suites.addElement(app);
        }
    }

    public synchronized void deleteApplication(String name, String vendor) {
        suites.removeElement(getApplication(name, vendor));
    }
}
