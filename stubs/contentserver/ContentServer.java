/*
 * Stand-in for the content server the client synchronises with (SKServer + SKServlet), for runs
 * and tests on this machine. It serves one folder: its CA/ and CH/ trees are the content, and every
 * answer is computed from the folder and the request.
 *   - A request without "ssuid" gets a new session id in the response header "ssuid".
 *   - activity=checkforupdate: "O" when "s" is the checksum of the manifest the folder gives
 *     (the client is current), else "N".
 *   - activity=getupdate: the update list for the posted "deployedFiles" manifest: an "a" record
 *     with the data for each file that is new or changed, a "d" record for each file the folder no
 *     longer has.
 *   - activity=uploadfiles: reads the payload and answers "O".
 *   - Any other path: the file of the folder at that path (a package for grabpackage).
 * Checksums are CRC-32, as the client's Resources.checksum.
 *
 * Run: java -cp target/classes contentserver.ContentServer PORT FOLDER
 */
package contentserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.zip.CRC32;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ContentServer {

    /** The requests received, as "activity" or the path, for a run to read. */
    public static final Vector REQUESTS = new Vector();
    /** The bodies of the uploadfiles requests. */
    public static final Vector UPLOADS = new Vector();

    private static int sessions = 0;

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("content server on port " + args[0] + " serving " + args[1]);
    }

    /** Starts the server on the loopback interface. */
    public static HttpServer start(int port, final File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                answer(exchange, folder);
            } catch (Exception e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, File folder) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        String activity = query.get("activity");
        REQUESTS.addElement(activity != null ? activity : exchange.getRequestURI().getPath());
        if (!query.containsKey("ssuid")) {
            synchronized (ContentServer.class) {
                exchange.getResponseHeaders().add("ssuid", "session" + (++sessions));
            }
        }
        byte[] reply;
        if ("checkforupdate".equals(activity)) {
            String current = hex(crc(manifest(files(folder))));
            reply = (current.equalsIgnoreCase(query.get("s")) ? "O" : "N").getBytes();
        } else if ("getupdate".equals(activity)) {
            reply = updateList(folder, part(body, "deployedFiles"));
        } else if ("uploadfiles".equals(activity)) {
            UPLOADS.addElement(body);
            reply = "O".getBytes();
        } else {
            File file = new File(folder, exchange.getRequestURI().getPath());
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            reply = Files.readAllBytes(file.toPath());
        }
        exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    /** The content of the folder: manifest name ("CA:x") to bytes. */
    private static Map<String, byte[]> files(File folder) throws IOException {
        Map<String, byte[]> files = new HashMap<String, byte[]>();
        for (String root : new String[] { "CA", "CH" }) {
            collect(new File(folder, root), root + ":", files);
        }
        return files;
    }

    private static void collect(File dir, String prefix, Map<String, byte[]> files) throws IOException {
        File[] entries = dir.listFiles();
        if (entries == null) {
            return;
        }
        for (File entry : entries) {
            if (entry.isDirectory()) {
                collect(entry, prefix + entry.getName() + "/", files);
            } else {
                files.put(prefix + entry.getName(), Files.readAllBytes(entry.toPath()));
            }
        }
    }

    /** The manifest the client builds for these files: "xor none" and sorted "crc name" lines. */
    private static byte[] manifest(Map<String, byte[]> files) throws IOException {
        List<String> lines = new ArrayList<String>();
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            lines.add(hex(crc(file.getValue())) + " " + file.getKey());
        }
        Collections.sort(lines);
        StringBuilder manifest = new StringBuilder("xor none\n");
        for (String line : lines) {
            manifest.append(line).append('\n');
        }
        return manifest.toString().getBytes("UTF-8");
    }

    /** "a" records for new or changed files, "d" records for files the folder lacks. */
    private static byte[] updateList(File folder, String deployed) throws IOException {
        Map<String, byte[]> files = files(folder);
        Map<String, String> client = new HashMap<String, String>();
        for (String line : deployed.split("\n")) {
            int space = line.indexOf(' ');
            if (space == 8 && !line.startsWith("xor")) {
                client.put(line.substring(space + 1), line.substring(0, 8));
            }
        }
        StringBuilder records = new StringBuilder("xor none\n");
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        List<String> names = new ArrayList<String>(files.keySet());
        Collections.sort(names);
        for (String name : names) {
            byte[] content = files.get(name);
            String crc = hex(crc(content));
            if (!crc.equalsIgnoreCase(client.get(name))) {
                records.append(crc).append(' ').append(String.format("%08d", content.length)).append(" a ").append(name).append('\n');
                data.write(content);
            }
        }
        for (String name : client.keySet()) {
            if (!files.containsKey(name)) {
                records.append("00000000 00000000 d ").append(name).append('\n');
            }
        }
        records.append("00000000\n");
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        reply.write(records.toString().getBytes("UTF-8"));
        reply.write(data.toByteArray());
        return reply.toByteArray();
    }

    /** The data of a part of the multipart body, split on the client's delimiter. */
    private static String part(byte[] body, String name) throws IOException {
        String text = new String(body, "UTF-8");
        for (String part : text.split("-------\\*{19}")) {
            if (part.contains("name=\"" + name + "\"")) {
                int start = part.indexOf("\r\n\r\n") + 4;
                int end = part.lastIndexOf("\r\n\r\n");
                return part.substring(start, end > start ? end : part.length());
            }
        }
        return "";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return query;
    }

    private static long crc(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return crc.getValue();
    }

    private static String hex(long value) {
        return String.format("%08x", value);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
