package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The client's store and resource manager.
 *
 * <p>Names without a '/' are settings keys ("flags", "ssuid", "events_log", or a property that
 * overrides the descriptor); they are always kept in the record store. Paths such as "CA/x.xml"
 * and "CH/dir/y" are files: under appDirectory through FileConnection when useFileSystem is set,
 * otherwise in the record store too. A file that the store lacks is read from the application jar,
 * so the shipped pages open on a fresh store ("/CA/x" and "CA/x" name the same file).
 *
 * <p>Images are cached in a ResourceCache and, unless asyncDisabled, loaded by priority on a
 * background thread that hands them to their MessageListener.
 */
public final class Resources implements Runnable {
    public static boolean useFileSystem = false;
    /** The image cache; cleared by navigator.flushimagecache and after each sync. */
    public static ResourceCache instance;
    /** Returned for an image that can't be had. */
    public static Image missingImage = Image.createImage(1, 1);
    /** Returned at once for an image that is loaded in the background. */
    public static Image placeholder = Image.createImage(1, 1);

    public boolean asyncDisabled = false;

    private final AppController owner;
    private RecordStore store;
    /** Record ids of the record store by name. */
    private Hashtable records;
    private final PriorityQueue imageQueue = new PriorityQueue(4);
    private Thread imageLoader;

    public Resources(AppController owner) {
        this.owner = owner;
    }

    // ------------------------------------------------------------------ names and URLs

    /** The scheme of a URL ("file", "http", ...), or "" when it has none. */
    public static String getScheme(String url) {
        int colon = url.indexOf(':');
        if (colon < 2) {
            return "";
        }
        for (int i = 0; i < colon; i++) {
            if (!Character.isLowerCase(url.charAt(i))) {
                return "";
            }
        }
        return url.substring(0, colon);
    }

    /** The store path of a page or media reference: "file:///CA/x?w=1" and "/CA/x" give "CA/x". */
    public static String getPath(String url) {
        String scheme = getScheme(url);
        if (scheme.length() > 0 && !scheme.equals("file")) {
            return "";
        }
        String path = url.substring(scheme.length() > 0 ? scheme.length() + 1 : 0);
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return path;
    }

    /** A reference without a scheme becomes a file URL. */
    public static String normalizePath(String path) {
        if (getScheme(path).length() > 0) {
            return path;
        }
        return "file:///" + getPath(path);
    }

    /** A JAD or JAR URL as an absolute URL; a store path lies under appDirectory. */
    public final String resolve(String url) {
        if (url == null || getScheme(url).length() > 0) {
            return url;
        }
        return directory() + getPath(url);
    }

    public static String getMimeType(String fileName) {
        String name = fileName.toLowerCase();
        String[] types = {
            ".xml", "text/xml", ".html", "text/html", ".htm", "text/html", ".txt", "text/plain", ".js", "text/plain",
            ".png", "image/png", ".gif", "image/gif", ".jpg", "image/jpeg", ".jpeg", "image/jpeg", ".bmp", "image/bmp",
            ".mid", "audio/midi", ".midi", "audio/midi", ".wav", "audio/x-wav", ".mp3", "audio/mpeg", ".amr", "audio/amr",
            ".3gp", "video/3gpp", ".mp4", "video/mp4", ".jad", "text/vnd.sun.j2me.app-descriptor",
            ".jar", "application/java-archive" };
        for (int i = 0; i < types.length; i += 2) {
            if (name.endsWith(types[i])) {
                return types[i + 1];
            }
        }
        return "application/octet-stream";
    }

    /** CRC-32 of the data: the checksum of the sync manifest and of each synced file. */
    public static int checksum(byte[] data) {
        return (int) ScreenCaptureHandler.crc32(data);
    }

    /** CRC-32 of what the stream holds, or -1 when it can't be read. */
    public static int checksum(InputStream in) {
        try {
            return checksum(readAll(in, -1));
        } catch (IOException e) {
            return -1;
        }
    }

    /** False when a response of this length can't be held in memory. */
    public static boolean isWithinLimit(int length) {
        return length >= 0 && length < Runtime.getRuntime().freeMemory();
    }

    /** Free bytes of a file system root such as "C", or -1 when unknown. */
    public static long getFreeSpace(String root) {
        try {
            for (Enumeration roots = FileSystemRegistry.listRoots(); roots.hasMoreElements();) {
                String name = (String) roots.nextElement();
                if (name.equalsIgnoreCase(root) || name.equalsIgnoreCase(root + "/") || name.equalsIgnoreCase(root + ":/")) {
                    FileConnection fc = (FileConnection) Connector.open("file:///" + name);
                    try {
                        return fc.availableSize();
                    } finally {
                        fc.close();
                    }
                }
            }
        } catch (Exception e) {
        }
        return -1L;
    }

    /** False for the placeholder and the missing image. */
    public static boolean isValidImage(Image image) {
        return image != null && image != placeholder && image != missingImage;
    }

    // ------------------------------------------------------------------ the store

    public final synchronized void open() {
        if (instance == null) {
            instance = new ResourceCache();
        }
        records();
    }

    public final synchronized void close() {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreException e) {
            }
        }
        store = null;
        records = null;
    }

    /** Writes go straight to the store, so there is nothing left to commit. */
    public final void flush() {
    }

    /** The record store is written through, so it is saved already. */
    public final void save() {
    }

    /** Leaving a page (false) drops the image loads that are still queued for it. */
    public final void setActive(boolean active) {
        if (!active) {
            imageQueue.clear();
        }
    }

    /** Resets the store to its initial state: every entry under the prefix ("" for all) goes. */
    public final synchronized void setPath(String prefix) {
        Vector names = names(prefix);
        for (int i = 0; i < names.size(); i++) {
            delete((String) names.elementAt(i));
        }
    }

    /** A setting, a stored file or a jar resource; null when there is none. */
    public final byte[] readBytes(String key) {
        try {
            return readFile(key);
        } catch (IOException e) {
            return null;
        }
    }

    public final void write(String key, byte[] data) {
        writeFile(key, data, false);
    }

    public final boolean exists(String name) {
        String path = getPath(name);
        if (onFileSystem(path, false)) {
            try {
                FileConnection fc = file(path);
                try {
                    if (fc.exists()) {
                        return true;
                    }
                } finally {
                    fc.close();
                }
            } catch (IOException e) {
            }
        } else if (records().containsKey(path)) {
            return true;
        }
        return jarResource(path) != null;
    }

    public final synchronized boolean delete(String name) {
        String path = getPath(name);
        try {
            if (onFileSystem(path, false)) {
                FileConnection fc = file(path);
                try {
                    if (!fc.exists()) {
                        return false;
                    }
                    fc.delete();
                    return true;
                } finally {
                    fc.close();
                }
            }
            Integer id = (Integer) records().remove(path);
            if (id == null) {
                return false;
            }
            store.deleteRecord(id.intValue());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Deletes a directory with everything in it. */
    public final synchronized boolean deleteDirectory(String name) {
        String dir = getPath(name);
        if (!dir.endsWith("/")) {
            dir = dir + "/";
        }
        Vector names = names(dir);
        for (int i = 0; i < names.size(); i++) {
            delete((String) names.elementAt(i));
        }
        if (onFileSystem(dir, false)) {
            try {
                return deleteTree(dir);
            } catch (IOException e) {
                return false;
            }
        }
        return true;
    }

    /** Deletes the (emptied) directories of a tree on the file system, deepest first. */
    private boolean deleteTree(String dir) throws IOException {
        FileConnection fc = file(dir);
        try {
            if (!fc.exists()) {
                return false;
            }
            for (Enumeration e = fc.list("*", true); e.hasMoreElements();) {
                String entry = (String) e.nextElement();
                if (entry.endsWith("/")) {
                    deleteTree(dir + entry);
                }
            }
            fc.delete();
            return true;
        } finally {
            fc.close();
        }
    }

    public final synchronized boolean renameFile(String from, String to) {
        return copyFile(from, to) && delete(from);
    }

    public final synchronized boolean copyFile(String from, String to) {
        byte[] data = readFile(from, false);
        if (data == null) {
            return false;
        }
        writeFile(to, data, false);
        return true;
    }

    /** The bytes of a stored file, else of the jar resource. */
    public final byte[] readFile(String name) throws IOException {
        byte[] data = readFile(name, false);
        if (data == null) {
            throw new IOException("No such file: " + name);
        }
        return data;
    }

    /** The bytes of a stored file, else of the jar resource, or null. force keeps files on the file system. */
    public final synchronized byte[] readFile(String name, boolean force) {
        String path = getPath(name);
        try {
            if (onFileSystem(path, force)) {
                FileConnection fc = file(path);
                try {
                    if (fc.exists()) {
                        return readAll(fc.openInputStream(), -1);
                    }
                } finally {
                    fc.close();
                }
            } else {
                Integer id = (Integer) records().get(path);
                if (id != null) {
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id.intValue())));
                    in.readUTF();
                    return readAll(in, -1);
                }
            }
            InputStream in = jarResource(path);
            return in == null ? null : readAll(in, -1);
        } catch (Exception e) {
            return null;
        }
    }

    public final synchronized void writeFile(String name, byte[] data, boolean force) {
        writeChunk(name, data, 0, data.length, force);
    }

    /** Replaces the file with len bytes of buffer. */
    public final synchronized void writeChunk(String name, byte[] buffer, int off, int len, boolean force) {
        store(getPath(name), buffer, off, len, false, force);
    }

    /** Appends len bytes of buffer to the file. */
    public final synchronized void appendChunk(String name, byte[] buffer, int off, int len, boolean force) {
        store(getPath(name), buffer, off, len, true, force);
    }

    public final synchronized void appendFile(String name, byte[] data) {
        appendChunk(name, data, 0, data.length, false);
    }

    /**
     * Stores length bytes of the stream (all of it when length is -1). Unless the checksum is -1,
     * the data is kept only when their CRC-32 matches, and false is returned otherwise.
     */
    public final boolean storeStream(String name, InputStream in, int length, int checksum) throws IOException {
        byte[] data = readAll(in, length);
        if (checksum != -1 && checksum(data) != checksum) {
            return false;
        }
        writeFile(name, data, false);
        return true;
    }

    /** Appends length bytes of the stream to a partial file. */
    public final void storeStream(String name, InputStream in, int length) throws IOException {
        appendFile(name, readAll(in, length));
    }

    public final boolean verifyPartial(int checksum, String path) {
        byte[] data = readFile(path, false);
        return data != null && checksum(data) == checksum;
    }

    /** The size of a partial file, from which the server resumes it. */
    public final String lookupId(String path) throws IOException {
        return String.valueOf(readFile(path).length);
    }

    /** Every stored file as an Argument: its path and its checksum. */
    public final Vector list(ProgressListener callback) {
        Vector names = names("");
        Vector files = new Vector();
        for (int i = 0; i < names.size(); i++) {
            String path = (String) names.elementAt(i);
            byte[] data = readFile(path, false);
            if (path.length() > 2 && path.charAt(2) == '/' && data != null) {
                files.addElement(new Argument(path, null, i, data));
            }
        }
        return files;
    }

    /** The entries directly in a directory; directory names end in "/". */
    public final Vector listFiles(String dir) {
        String base = getPath(dir);
        Vector names = names(base);
        Vector entries = new Vector();
        for (int i = 0; i < names.size(); i++) {
            String rest = ((String) names.elementAt(i)).substring(base.length());
            int slash = rest.indexOf('/');
            String entry = slash < 0 ? rest : rest.substring(0, slash + 1);
            if (!entries.contains(entry)) {
                entries.addElement(entry);
            }
        }
        return entries;
    }

    /**
     * The paths of the files under base whose name matches the wildcard pattern: those directly in
     * base, or with recursive those in every subdirectory down to levels deep (0: no limit).
     */
    public final Vector listFiles(String base, String pattern, boolean recursive, int levels) {
        String dir = getPath(base);
        if (dir.length() > 0 && !dir.endsWith("/")) {
            dir = dir + "/";
        }
        Vector names = names(dir);
        Vector found = new Vector();
        for (int i = 0; i < names.size(); i++) {
            String path = (String) names.elementAt(i);
            String rest = path.substring(dir.length());
            int depth = 1;
            for (int c = rest.indexOf('/'); c >= 0; c = rest.indexOf('/', c + 1)) {
                depth++;
            }
            String name = rest.substring(rest.lastIndexOf('/') + 1);
            if ((depth == 1 || recursive) && (levels == 0 || depth <= levels)
                    && TextEncoder.matchWildcard(name, pattern) >= 0) {
                found.addElement(path);
            }
        }
        return found;
    }

    public final boolean recordExists(String key, boolean force) {
        return exists(key);
    }

    public final void updateRecord(String key, byte[] data, boolean force) {
        writeFile(key, data, force);
    }

    public final void addRecord(String key, byte[] data, boolean force) {
        appendChunk(key, data, 0, data.length, force);
    }

    /** The reader of a page or script: the stored file, else the jar resource; null when neither has it. */
    public final Reader openReader(String page) throws IOException {
        byte[] data = readFile(page, false);
        return data == null ? null : new InputStreamReader(new ByteArrayInputStream(data), "UTF-8");
    }

    // ------------------------------------------------------------------ images

    /**
     * An image for the URL, with the URL's parameters (?w=&h=&rotate=...) applied. Loaded in the
     * background, the placeholder is returned now and the image goes to the listener later as
     * message 3.
     */
    public final Image loadImage(String url, MessageListener listener, int priority) {
        if (instance == null) {
            instance = new ResourceCache();
        }
        Image image = (Image) instance.get(url);
        if (image != null) {
            return image;
        }
        if (asyncDisabled || listener == null) {
            return fetchImage(url);
        }
        synchronized (imageQueue) {
            imageQueue.enqueue(new Object[] { url, listener }, Math.max(0, Math.min(3, priority)));
            if (imageLoader == null) {
                imageLoader = new Thread(this);
                imageLoader.start();
            }
        }
        return placeholder;
    }

    /** Loads the queued images, most urgent first. */
    public final void run() {
        while (true) {
            Object[] request;
            synchronized (imageQueue) {
                request = (Object[]) imageQueue.dequeue();
                if (request == null) {
                    imageLoader = null;
                    return;
                }
            }
            Image image = fetchImage((String) request[0]);
            ((MessageListener) request[1]).onMessage((byte) 3, (String) request[0], image);
        }
    }

    private Image fetchImage(String url) {
        try {
            byte[] data;
            if (getScheme(url).startsWith("http")) {
                data = readAll(Connector.openInputStream(url), -1);
            } else {
                data = readFile(url);
            }
            Image image = ImageTransform.applyParams(Image.createImage(data, 0, data.length), url);
            instance.putImage(url, image);
            return image;
        } catch (Exception e) {
            return missingImage;
        }
    }

    // ------------------------------------------------------------------ internals

    private boolean onFileSystem(String path, boolean force) {
        return (useFileSystem || force) && path.indexOf('/') > 0 && owner.appDirectory != null;
    }

    private String directory() {
        String dir = owner.appDirectory == null ? "file:///" : owner.appDirectory;
        return dir.endsWith("/") ? dir : dir + "/";
    }

    private FileConnection file(String path) throws IOException {
        return (FileConnection) Connector.open(directory() + path);
    }

    private InputStream jarResource(String path) {
        return path.length() == 0 ? null : getClass().getResourceAsStream("/" + path);
    }

    /** The record ids by name, read from the record store on first use. */
    private synchronized Hashtable records() {
        if (records == null) {
            records = new Hashtable();
            try {
                store = RecordStore.openRecordStore("store", true);
                for (RecordEnumeration e = store.enumerateRecords(null, null, false); e.hasNextElement();) {
                    int id = e.nextRecordId();
                    String name = new DataInputStream(new ByteArrayInputStream(store.getRecord(id))).readUTF();
                    records.put(name, new Integer(id));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return records;
    }

    /** The names of the stored entries that start with the prefix. */
    private synchronized Vector names(String prefix) {
        Vector names = new Vector();
        for (Enumeration e = records().keys(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            if (name.startsWith(prefix)) {
                names.addElement(name);
            }
        }
        if (useFileSystem && owner.appDirectory != null) {
            listDirectory(prefix.substring(0, prefix.lastIndexOf('/') + 1), prefix, names);
        }
        return names;
    }

    private void listDirectory(String dir, String prefix, Vector names) {
        try {
            FileConnection fc = file(dir);
            try {
                if (!fc.exists() || !fc.isDirectory()) {
                    return;
                }
                for (Enumeration e = fc.list("*", true); e.hasMoreElements();) {
                    String path = dir + e.nextElement();
                    if (path.endsWith("/")) {
                        listDirectory(path, prefix, names);
                    } else if (path.startsWith(prefix) && !names.contains(path)) {
                        names.addElement(path);
                    }
                }
            } finally {
                fc.close();
            }
        } catch (IOException e) {
        }
    }

    private synchronized void store(String path, byte[] buffer, int off, int len, boolean append, boolean force) {
        try {
            if (onFileSystem(path, force)) {
                for (int slash = path.indexOf('/'); slash >= 0; slash = path.indexOf('/', slash + 1)) {
                    FileConnection dir = file(path.substring(0, slash + 1));
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    dir.close();
                }
                FileConnection fc = file(path);
                try {
                    if (!fc.exists()) {
                        fc.create();
                    } else if (!append) {
                        fc.truncate(0);
                    }
                    OutputStream out = fc.openOutputStream(append ? fc.fileSize() : 0);
                    out.write(buffer, off, len);
                    out.close();
                } finally {
                    fc.close();
                }
                return;
            }
            byte[] old = append ? readFile(path, force) : null;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(path);
            if (old != null && records().containsKey(path)) {
                out.write(old);
            }
            out.write(buffer, off, len);
            byte[] record = bytes.toByteArray();
            Integer id = (Integer) records().get(path);
            if (id == null) {
                records.put(path, new Integer(store.addRecord(record, 0, record.length)));
            } else {
                store.setRecord(id.intValue(), record, 0, record.length);
            }
        } catch (Exception e) {
            throw new DetailedException(new ErrorInfo(Localization.getString("file_system_error") + ": " + e.getMessage(), path, 5));
        }
    }

    /** Reads length bytes, or the whole stream when length is -1, and closes it. */
    static byte[] readAll(InputStream in, int length) throws IOException {
        try {
            if (length >= 0) {
                byte[] data = new byte[length];
                new DataInputStream(in).readFully(data);
                return data;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        } finally {
            if (length < 0) {
                in.close();
            }
        }
    }
}
