/*
 * Tests the client's platform services that talk to outside systems: application install and
 * launch, the contact picker, media playback, a stop invocation for the idle client, and
 * connectors for HTTP, files, SMS and MMS. Each test runs against a fresh client and a local HTTP
 * server. Script callbacks defined in setup append each event code they receive to a script
 * variable. Tests then poll that variable with Client.await before asserting. Some checks read
 * private static state of Registry and AppController through reflection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.Vector;

import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;
import javax.wireless.messaging.MultipartMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class Services2Test {
    /**
     * Created in start and stopped in stop, so each test gets its own server.
     */
    private HttpServer server;
    /**
     * Root URL of the local server, built from the port that was actually bound.
     */
    private String base;
    /**
     * Receives each POST's Content-Type header and body, separated by a newline, for the upload
     * check.
     */
    private final Vector posts = new Vector();

    @Before
    public void start() throws Exception {
        Client.start();
        // Port 0 lets the system choose a free port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(in);
            byte[] body;
            // /app.jad returns a descriptor whose name, vendor and class the apploader test reads
            // back. Any other POST is recorded and answered with "posted", and every other request
            // gets fixed text.
            if (exchange.getRequestURI().getPath().equals("/app.jad")) {
                body = "MIDlet-Name: Game\nMIDlet-Vendor: Acme\nMIDlet-Version: 1.0\nMIDlet-1: Game,,com.acme.Game\nMIDlet-Jar-URL: game.jar\n".getBytes();
            } else if (exchange.getRequestMethod().equals("POST")) {
                posts.addElement(exchange.getRequestHeaders().getFirst("Content-Type") + "\n" + in);
                body = "posted".getBytes();
            } else {
                body = "hello from the server".getBytes();
            }
            // The exact body length is sent before the body, and each exchange is closed after
            // writing.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
        // Defines the callbacks the tests pass by name. progress collects install codes in
        // installed, and picked stores the chosen contact. tune collects media event types in
        // played, creating the string first if it is not one. net collects connector events in
        // netEvents.
        Client.define("function progress(code, done) { installed += code + \",\"; }"
                + " function picked(value) { contact = value; }"
                + " function tune(type, message, position, duration) { if (typeof played != \"string\") { played = \"\"; } played += type + \",\"; }"
                + " function net(event, a, b, id) { netEvents += event + \",\"; }");
    }

    @After
    public void stop() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * Reads Registry's private static pending list and polls it for up to 500 × 20 ms, about 10
     * seconds. It then removes the first invocation; if the list is still empty, remove throws and
     * the test fails.
     */
    private static Invocation take() throws Exception {
        java.lang.reflect.Field field = Registry.class.getDeclaredField("pending");
        field.setAccessible(true);
        Vector pending = (Vector) field.get(null);
        for (int i = 0; i < 500 && pending.isEmpty(); i++) {
            Thread.sleep(20);
        }
        return (Invocation) pending.remove(0);
    }

    @Test
    public void apploaderInstallsListsLaunchesClosesAndUninstalls() throws Exception {
        // The installed string is cleared first, so the await below sees only this install's
        // codes, 0 and then 2.
        Client.eval("installed = \"\"; apploader.installapplication(\"" + base + "/app.jad\", \"progress\");", "1");
        Client.await("installed == \"0,2,\"");
        assertEquals("0,2,", Client.eval("", "installed"));
        // name, vendor and classname come from the MIDlet-Name, MIDlet-Vendor and MIDlet-1 fields
        // that the server sent.
        assertEquals("Game Acme com.acme.Game", Client.eval("var apps = apploader.listapplications(); var game = apps[0];",
                "game.name + \" \" + game.vendor + \" \" + game.classname"));
        assertEquals("true true", Client.eval("", "apploader.launchapplication(game) + \" \" + apploader.closeapplication(game)"));
        assertEquals("false true 1023", Client.eval("", "apploader.isrunning(game) + \" \" + apploader.applicationexists(game) + \" \" + apploader.capabilities()"));
        // uninstallapplication takes the callback first and the application second, the reverse of
        // installapplication's order.
        Client.eval("installed = \"\"; apploader.uninstallapplication(\"progress\", game);", "1");
        Client.await("installed == \"0,2,\"");
        assertEquals("false", Client.eval("", "apploader.applicationexists(game)"));
        assertEquals("true", Client.eval("", "apploader.opendocument(\"file:///c/doc.txt\")"));
        // The document URL is handed to the content handler registry as an invocation.
        assertEquals("file:///c/doc.txt", take().getURL());
        // With a failure page too, a request that the platform takes still goes to the success page.
        assertEquals("true", Client.eval("", "apploader.openpage(\"" + base + "/doc\", \"/CA/second.xml\", \"/CA/start.xml\")"));
        assertEquals("second", UiCanvas.getInstance().screen.name);
    }

    @Test
    public void contactsAreSearchedReturnedAndSelected() throws Exception {
        // The phone book holds the contacts of src/test/resources/contacts.txt (the pim.contacts property).
        assertEquals("1 Ann Smith 555", Client.eval("contactsmanager.init(\"Smi\"); var found = contactsmanager.retrievenext(10);",
                "found.length + \" \" + found[0].name + \" \" + found[0].familyname + \" \" + found[0].mobilephone"));
        // The contact picker lists them; Down and Select choose the second, Back chooses none.
        Client.eval("contact = \"\"; contactsmanager.selectcontact(\"picked\");", "1");
        // Client.shown returns the List the picker put on the display.
        javax.microedition.lcdui.List picker = (javax.microedition.lcdui.List) Client.shown(javax.microedition.lcdui.List.class);
        assertEquals("Bob Jones", picker.getString(1));
        com.sk.jclient.EmulatorRun.press("DOWN");
        com.sk.jclient.EmulatorRun.press("SELECT");
        Client.await("contact != \"\"");
        // The callback receives the family name of the chosen contact.
        assertEquals("Jones", Client.eval("", "contact"));
        // The first picker's list leaves the display before the second one is looked for.
        com.sk.jclient.EmulatorRun.settle();
        Client.eval("contact = \"\"; contactsmanager.selectcontact(\"picked\");", "1");
        Client.shown(javax.microedition.lcdui.List.class);
        com.sk.jclient.EmulatorRun.press("SOFT1");
        // The callback sets contact to undefined, so waiting for it to stop being a string detects
        // the Back.
        Client.await("typeof contact != \"string\"");
        assertEquals("undefined", Client.eval("", "typeof contact"));
    }

    /**
     * Waits until the player that sent the end event is released, as release unregisters the multimedia service. A play
     * before that goes to the ending player, which release then leaves playing unregistered, so nothing stops it.
     */
    private static void awaitReleased() throws Exception {
        // Polls AppController's private static services table for up to about 10 seconds and
        // returns quietly if "multimedia" is still there.
        java.lang.reflect.Field field = AppController.class.getDeclaredField("services");
        field.setAccessible(true);
        java.util.Hashtable services = (java.util.Hashtable) field.get(null);
        for (int i = 0; i < 500 && services.containsKey("multimedia"); i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void aMidiTunePlaysToItsEndAndAVideoReachesItsError() throws Exception {
        // One note at 24 ticks per quarter note, on at tick 0 and off at tick 12, written as a
        // type 0 MIDI file.
        javax.sound.midi.Sequence sequence = new javax.sound.midi.Sequence(javax.sound.midi.Sequence.PPQ, 24);
        javax.sound.midi.Track track = sequence.createTrack();
        track.add(new javax.sound.midi.MidiEvent(new javax.sound.midi.ShortMessage(javax.sound.midi.ShortMessage.NOTE_ON, 0, 60, 90), 0));
        track.add(new javax.sound.midi.MidiEvent(new javax.sound.midi.ShortMessage(javax.sound.midi.ShortMessage.NOTE_OFF, 0, 60, 0), 12));
        ByteArrayOutputStream midi = new ByteArrayOutputStream();
        javax.sound.midi.MidiSystem.write(sequence, 0, midi);
        AppController.instance.settings.write("CA/tune.mid", midi.toByteArray());
        Client.eval("played = \"\"; multimedia.play(\"/CA/tune.mid\", 1, \"audio/midi\", \"tune\");", "1");
        // Waiting for either 7 or 6 (error) means a failed playback also ends the wait and then
        // fails the assertion.
        Client.await("played.indexOf(\"7,\") >= 0 || played.indexOf(\"6,\") >= 0");
        // MicroEmulator's MIDI player reports no "started", only the end of the tune (7), after any progress ticks (0).
        assertTrue(Client.eval("", "played"), Client.eval("", "played").matches("(0,)*7,"));
        awaitReleased();
        // A long tune streamed from the file system is playing when a tune from the store, without the streamed option, replaces it.
        track.add(new javax.sound.midi.MidiEvent(new javax.sound.midi.ShortMessage(javax.sound.midi.ShortMessage.NOTE_OFF, 0, 60, 0), 2400));
        midi.reset();
        javax.sound.midi.MidiSystem.write(sequence, 0, midi);
        AppController.instance.settings.writeFile("CA/long.mid", midi.toByteArray(), true);
        Client.eval("played = \"\"; multimedia.play(\"/CA/long.mid\", 1, \"audio/midi\", \"tune\", true);", "1");
        // A first progress tick (0) shows the long tune is playing.
        Client.await("played.indexOf(\"0,\") >= 0 || played.indexOf(\"6,\") >= 0");
        assertTrue(Client.eval("", "played"), Client.eval("", "played").startsWith("0,"));
        Client.eval("played = \"\"; multimedia.play(\"/CA/tune.mid\", 1, \"audio/midi\", \"tune\");", "1");
        Client.await("played.indexOf(\"7,\") >= 0 || played.indexOf(\"6,\") >= 0");
        assertTrue(Client.eval("", "played"), Client.eval("", "played").matches("(0,)*7,"));
        awaitReleased();
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        // 800 silent bytes at 8000 Hz, 8 bits and mono make a WAV of a tenth of a second.
        javax.sound.sampled.AudioSystem.write(new javax.sound.sampled.AudioInputStream(new java.io.ByteArrayInputStream(new byte[800]),
                new javax.sound.sampled.AudioFormat(8000, 8, 1, true, false), 800), javax.sound.sampled.AudioFileFormat.Type.WAVE, wav);
        AppController.instance.settings.write("CA/beep.wav", wav.toByteArray());
        Client.eval("played = \"\"; multimedia.play(\"/CA/beep.wav\", 1, \"audio/x-wav\", \"tune\");", "1");
        Client.await("played.indexOf(\"7,\") >= 0 || played.indexOf(\"6,\") >= 0");
        // A WAV plays to its end (7); progress ticks (0) may come before.
        assertTrue(Client.eval("", "played"), Client.eval("", "played").matches("(0,)*7,"));
        // played is cleared so the video page's events start from an empty string.
        Client.eval("played = \"\";", "1");
        // The page comes first: after multimedia.playvideo fails, a video still counts as playing, so the page's src
        // would start a second playback before its callback attribute is read.
        AppController.instance.settings.write("CA/video.xml",
                "<page name=\"video\"><video name=\"v\" src=\"/CA/clip.3gp\" contentType=\"video/3gpp\" callback=\"tune\" autostart=\"true\"/></page>".getBytes());
        Client.show("/CA/video.xml");
        Client.await("typeof played == \"string\" && played.indexOf(\"6,\") >= 0");
        // The error code 6 must be the first event from the page's video.
        assertEquals(Client.eval("", "played"), "true", Client.eval("", "played.indexOf(\"6,\") == 0"));
        Client.eval("played = \"\"; multimedia.playvideo(\"/CA/clip.3gp\", 0, 0, 10, 10, 1, \"video/3gpp\", 50, \"tune\", 0, true);", "1");
        Client.await("played.indexOf(\"6,\") >= 0");
        // Exactly one error event arrives for a direct playvideo call with all eleven arguments.
        assertEquals("6,", Client.eval("", "played"));
        Client.catchErrors();
        // With only the source argument, playvideo fails the parameter count check.
        assertTrue(Client.eval("multimedia.playvideo(\"/CA/clip.3gp\");", "lastError").startsWith("Error: wrong number of parameters in multimedia.playvideo|"));
        // The server answers this path with plain text rather than MIDI, so playback reports error
        // 6 first.
        Client.eval("played = \"\"; multimedia.play(\"" + base + "/tune.mid\", 1, \"audio/midi\", \"tune\");", "1");
        Client.await("played.indexOf(\"6,\") >= 0");
        assertTrue(Client.eval("", "played").startsWith("6,"));
    }

    @Test
    public void aStopInvocationMakesTheIdleClientExit() throws Exception {
        // A STOP invocation for the idle client, queued through the registry before the handler
        // runs.
        Invocation stop = new Invocation();
        stop.setID("com.surfkitchen.idleclient");
        stop.setURL("skidle://STOP");
        Registry.getRegistry("com.sk.jclient.OnOffSettingsMidlet").invoke(stop);
        // AppController.className is switched so the handler acts as the idle client, and the
        // finally block restores it for the other tests.
        String className = AppController.className;
        AppController.className = "com.sk.jclient.IdlescreenClient";
        try {
            CacheNode command = new ContentRequestHandler().start(AppController.instance);
            assertEquals("navigator exit", command.name + " " + command.method);
            // A second start returns null, so the stop request gives one exit command only.
            assertEquals(null, new ContentRequestHandler().start(AppController.instance));
        } finally {
            AppController.className = className;
        }
    }

    @Test
    public void connectorsReachHttpFilesAndMessaging() throws Exception {
        // An empty message object makes sendMsg fetch the page, and event 103 marks the answer as
        // readable.
        Client.eval("netEvents = \"\"; var get = connector.create(\"" + base + "/page\", 7);"
                + " var m = new Object(); get.sendMsg(m, \"net\");", "1");
        Client.await("netEvents.indexOf(\"103,\") >= 0");
        assertEquals("hello from the server", Client.eval("", "get.read()"));

        AppController.instance.settings.write("CA/up.txt", "file body".getBytes());
        // The file entry's location "doc" becomes the form field name in the multipart body
        // checked below.
        Client.eval("netEvents = \"\"; var post = connector.create(\"" + base + "/upload\", 8); var form = new Object();"
                + " var files = new Collection(); var f = new Object(); f.name = \"CA/up.txt\"; f.location = \"doc\"; files.add(f);"
                + " form.entries = files; post.sendMsg(form, \"net\");", "1");
        Client.await("netEvents.indexOf(\"103,\") >= 0");
        assertEquals("posted", Client.eval("", "post.read()"));
        String posted = (String) posts.elementAt(0);
        assertTrue(posted, posted.startsWith("multipart/form-data") && posted.contains("name=\"doc\"") && posted.contains("file body"));

        assertEquals("written", Client.eval("var file = connector.create(\"file:///c/note.txt\"); file.write(\"written\");", "file.read()"));

        // The listener on port 5000 receives the SMS sent to the same port, which inbox.read then
        // returns.
        Client.eval("netEvents = \"\"; var inbox = connector.create(\"sms://:5000\", 9); inbox.listen(\"net\");"
                + " var sms = connector.create(\"sms://+4412345:5000\", 10); var text = new Object(); text.text = \"hi there\"; sms.sendMsg(text, \"net\");", "1");
        Client.await("netEvents.indexOf(\"103,\") >= 0");
        assertEquals("hi there", Client.eval("", "inbox.read()"));

        // SENT is cleared so that element 0 is the MMS sent here.
        org.microemu.cldc.sms.Connection.SENT.clear();
        Client.eval("netEvents = \"\"; var mms = connector.create(\"mms://+4412345\", 11); var msg = new Object(); msg.subject = \"Hi\";"
                + " msg.body = \"see attached\"; msg.entries = files; mms.sendMsg(msg, \"net\");", "1");
        // This MMS test waits for event 310 rather than 103.
        Client.await("netEvents.indexOf(\"310,\") >= 0");
        MultipartMessage sent = (MultipartMessage) org.microemu.cldc.sms.Connection.SENT.elementAt(0);
        assertNotNull(sent);
        assertEquals("Hi", sent.getSubject());
        // Two parts: the body text and the attached file, with the file second.
        assertEquals(2, sent.getMessageParts().length);
        assertEquals("file body", new String(sent.getMessageParts()[1].getContent()));
    }
}
