/*
 * End-to-end sync tests of the client against the ContentServer stub. Before each test a fresh
 * temporary folder gets a home page and a two-level channel tree, the server starts on a free
 * port, and SKServer in the store points at it. A script callback cb appends "kind:code," to the
 * script variable events. sync runs a script command and waits until events shows either "5:0",
 * which the tests treat as a finished sync, or a "0:-" error code. REQUESTS and UPLOADS are
 * static, so each test clears them before the part it checks.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

public class SyncTest {
    private File folder;
    private HttpServer server;
    private Resources store;

    private void put(String path, String content) throws Exception {
        File file = new File(folder, path);
        // Creates the parent folders so nested paths such as CH/channelsroot1/news work.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes("UTF-8"));
    }

    @Before
    public void startServer() throws Exception {
        folder = Files.createTempDirectory("content").toFile();
        put("CA/home.xml", "<page name=\"home\"><label name=\"t\" text=\"Home\"/></page>");
        put("CH/channelsroot1/channel.desc", "name=Root\nchildren=news\n");
        put("CH/channelsroot1/news/channel.desc", "name=News\n");
        // Port 0 lets the system pick a free port; later lines read it back through
        // getAddress().getPort().
        server = ContentServer.start(0, folder);
        store = Client.start().settings;
        AppController.instance.writeStore("SKServer", ("http://localhost:" + server.getAddress().getPort()).getBytes());
        // events is global to the script, so each test can read it through Client.eval after the
        // callback ran.
        Client.define("function cb(kind, code, done, total) { events += kind + \":\" + code + \",\"; }");
        // Cleared after setup so each test sees only the requests its own steps cause.
        ContentServer.REQUESTS.clear();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void sync(String command) throws Exception {
        Client.eval("events = \"\"; " + command, "1");
        // "0:-" matches any negative code of kind 0, so both a garbage answer (-4) and an
        // unreachable server (-1) end the wait.
        Client.await("events.indexOf(\"5:0\") >= 0 || events.indexOf(\"0:-\") >= 0");
    }

    @Test
    public void aSyncBringsNewAndChangedFilesAndRemovesOldOnes() throws Exception {
        // old.xml is absent from the server folder and home.xml differs from it, so the update
        // list carries a "d" record for one and an "a" record for the other.
        store.write("CA/old.xml", "<page/>".getBytes());
        store.write("CA/home.xml", "stale".getBytes());
        // A log entry written before the sync is sent along with it, which is why the log is empty
        // afterwards.
        Client.eval("log.write(3, \"synced\");", "1");
        sync("sync.dosync(\"cb\");");
        // The event log went to the server with the sync and is gone.
        assertEquals(null, EventLog.getLog());
        assertTrue(Client.eval("", "events"), Client.eval("", "events").endsWith("5:0,"));
        assertFalse(store.exists("CA/old.xml"));
        assertTrue(store.exists("CH/channelsroot1/news/channel.desc"));
        assertEquals("home", Client.show("/CA/home.xml").name);
        // The manifests differ, so checkforupdate answers "N" and a getupdate follows.
        assertEquals("[checkforupdate, getupdate]", ContentServer.REQUESTS.toString());

        ContentServer.REQUESTS.clear();
        sync("sync.dosync(\"cb\");");
        // After the first sync the client's manifest matches the folder's checksum, so the server
        // answers "O" and no getupdate is made.
        assertEquals("[checkforupdate]", ContentServer.REQUESTS.toString());
        assertTrue(Client.eval("", "events").endsWith("5:0,"));
    }

    @Test
    public void aChangedChannelIsCommittedOrRolledBackAndASyncBringsTheNewTree() throws Exception {
        // The rollback first drops any pending channel change, so the sync starts from a clean
        // tree.
        sync("channelmanager.rollback(); sync.dosync(\"cb\");");
        assertEquals("Root News", Client.eval("var root = channelmanager.getroot();", "root.name + \" \" + root.item(0).name"));
        ContentServer.UPLOADS.clear();
        // Loading the tree registered nothing, and a rolled back change is not sent.
        assertEquals("false", Client.eval("var ch = channelmanager.getroot().item(0); ch.activity = \"2\"; channelmanager.rollback();",
                "channelmanager.commit(\"cb\")"));
        // This commit carries activity 3; the rollback after it has nothing left to undo, so
        // exactly one upload reaches the server.
        sync("ch.activity = \"3\"; channelmanager.commit(\"cb\"); channelmanager.rollback();");
        assertEquals(1, ContentServer.UPLOADS.size());
        String payload = new String((byte[]) ContentServer.UPLOADS.elementAt(0));
        assertTrue(payload, payload.contains(" r application=channelManager&channelId=news&activity=3\n"));

        // Adding sport changes the folder's manifest, so the next sync fetches the new channel as
        // the root's second item.
        put("CH/channelsroot1/channel.desc", "name=Root\nchildren=news,sport\n");
        put("CH/channelsroot1/sport/channel.desc", "name=Sport\n");
        sync("sync.dosync(\"cb\");");
        assertEquals("Sport", Client.eval("", "channelmanager.getroot().item(1).name"));
    }

    @Test
    public void aPackageIsAppliedAndItemsAreUploaded() throws Exception {
        byte[] data = "packaged".getBytes();
        // The package is a "xor none" header, one "crc length a name" record, the "00000000" end
        // line, then the 8 data bytes; the mask keeps the low 32 bits so the checksum prints as 8
        // hex digits even when it is negative as an int.
        put("pkg.bin", "xor none\n" + String.format("%08x", Resources.checksum(data) & 0xFFFFFFFFL) + " 00000008 a CA:pkg.txt\n00000000\npackaged");
        int port = server.getAddress().getPort();
        // Any path other than an activity is served as a file of the folder, so pkg.bin comes back
        // as is.
        sync("sync.grabpackage(\"http://localhost:" + port + "/pkg.bin\", \"cb\");");
        assertArrayEquals(data, store.readFile("CA/pkg.txt"));

        store.write("CA/up.txt", "upload me".getBytes());
        ContentServer.UPLOADS.clear();
        sync("sync.additem(\"CA/up.txt\", 0); sync.send(\"cb\");");
        String payload = new String((byte[]) ContentServer.UPLOADS.elementAt(0));
        // In the upload, the item's record carries the name with an "S:" prefix and is followed by
        // its 9 bytes of data.
        assertTrue(payload, payload.contains(" 00000009 a S:CA:up.txt\n") && payload.contains("upload me"));
    }

    @Test
    public void theRecoverySyncShowsItsProgressAndThenTheHomePage() throws Exception {
        Client.show("/CA/second.xml");
        // runSync is private, so reflection calls it directly, as the controller's recovery would.
        java.lang.reflect.Method runSync = AppController.class.getDeclaredMethod("runSync");
        runSync.setAccessible(true);
        runSync.invoke(AppController.instance);
        // The progress screen answers the end of the sync with false, so the home page follows.
        // While a page loads there is no screen, so the wait reads the screen only through Client.started.
        for (int i = 0; i < 100 && !Client.started(); i++) {
            Thread.sleep(100);
        }
        // "start" is the name of the home page screen.
        assertEquals("start", UiCanvas.getInstance().screen.name);
        assertTrue(ContentServer.REQUESTS.contains("checkforupdate"));
    }

    /**
     * Sets a private boolean of the running controller by reflection; callers restore it in
     * finally.
     */
    private static void setFlag(String name, boolean value) throws Exception {
        java.lang.reflect.Field field = AppController.class.getDeclaredField(name);
        field.setAccessible(true);
        field.setBoolean(AppController.instance, value);
    }

    @Test
    public void withTemporaryFilesTheSyncIsCommittedByCopyfiles() throws Exception {
        setFlag("syncWithTemp", true);
        setFlag("copyFilesLater", true);
        try {
            store.write("CA/home.xml", "stale".getBytes());
            sync("sync.dosync(\"cb\");");
            // With temporary files the new content goes to "home.xml_tmp" and the real file keeps
            // its old bytes until copyfiles.
            assertEquals("stale", new String(store.readFile("CA/home.xml")));
            assertTrue(store.exists("CA/home.xml_tmp"));
            assertEquals("true", Client.eval("", "sync.iscontentready()"));
            sync("sync.copyfiles(\"cb\");");
            assertTrue(new String(store.readFile("CA/home.xml")).startsWith("<page name=\"home\">"));
            assertFalse(store.exists("CA/home.xml_tmp"));
            // iscontentready reports the pending temporary files, so it turns false once copyfiles
            // has moved them into place.
            assertEquals("false", Client.eval("", "sync.iscontentready()"));
        } finally {
            setFlag("syncWithTemp", false);
            setFlag("copyFilesLater", false);
        }
    }

    @Test
    public void theContentServerCommandsUpdateAndReset() throws Exception {
        Client.eval("contentserver.doupdate();", "1");
        assertTrue(ContentServer.REQUESTS.contains("checkforupdate"));
        assertTrue(store.exists("CA/home.xml"));
        Client.show("/CA/second.xml");
        // The reset alert blocks the script, so it runs on another thread while the test finds the
        // Alert and presses OK.
        Thread reset = Client.runWhileWaiting("contentserver.showresetalert();");
        Client.shown(javax.microedition.lcdui.Alert.class);
        DialogManager.getInstance().commandAction(Client.dialogOk(), null);
        // Waits at most 5 seconds for the reset script to finish.
        reset.join(5000);
        // Reset to the initial state: the synced content is gone and the home page is shown.
        assertFalse(store.exists("CA/home.xml"));
        assertEquals("start", UiCanvas.getInstance().screen.name);
    }

    @Test
    public void thePeriodicUpdateRunsByItself() throws Exception {
        com.sk.jclient.EmulatorRun.runChanged(new String[] { "UpdateTime: 0", "UpdateTime: 60000",
                "SKServer: http://localhost:8080", "SKServer: http://localhost:" + server.getAddress().getPort() }, "await:device.fileexists(\"CA/home.xml\")");
        // No script called sync here; the one check and one update came from the periodic update
        // alone.
        assertEquals("[checkforupdate, getupdate]", ContentServer.REQUESTS.toString());
    }

    @Test
    public void aServerThatIsDownOrAnswersGarbageIsReported() throws Exception {
        // A second server answers every request with 200 and text that is no update list, to
        // provoke error -4.
        HttpServer garbage = HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        garbage.createContext("/", exchange -> {
            byte[] body = "this is no update list at all".getBytes();
            exchange.getResponseHeaders().add("ssuid", "garbage");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        garbage.start();
        AppController.instance.writeStore("SKServer", ("http://localhost:" + garbage.getAddress().getPort()).getBytes());
        sync("sync.dosync(\"cb\");");
        assertTrue(Client.eval("", "events"), Client.eval("", "events").contains("0:-4,"));
        // Once this server is stopped the next sync cannot connect, which the callback reports as
        // -1.
        garbage.stop(0);
        sync("sync.dosync(\"cb\");");
        assertTrue(Client.eval("", "events"), Client.eval("", "events").contains("0:-1,"));
    }
}
