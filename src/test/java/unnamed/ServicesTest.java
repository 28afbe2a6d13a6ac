/*
 * Checks the device, log, counter, qatest and dialog services that scripts call. Each test starts
 * the client and keeps its settings store, so a test can write files directly, run script through
 * Client.eval and then read the store or the script's variables back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.Test;

public class ServicesTest {
    /**
     * The settings store returned by Client.start, used to set up and inspect files without going
     * through script.
     */
    private Resources store;

    @Before
    public void start() throws Exception {
        store = Client.start().settings;
    }

    @Test
    public void deviceCommandsWorkOnTheStoreAndTheDescriptor() throws Exception {
        store.write("CA/dev/a.txt", "a".getBytes());
        assertEquals("true", Client.eval("", "device.fileexists(\"CA/dev/a.txt\")"));
        assertEquals("true", Client.eval("", "device.copyfile(\"CA/dev/a.txt\", \"CA/dev/b.txt\")"));
        assertEquals("true", Client.eval("", "device.movefile(\"CA/dev/b.txt\", \"CA/dev/sub/c.txt\")"));
        // The recursive listing gives each file as a name followed by its directory. After the
        // move there are two files, a.txt in CA/dev/ and c.txt in CA/dev/sub/, giving four entries
        // with c.txt at index 2.
        assertEquals("c.txt CA/dev/sub/ 4", Client.eval("var f = device.listfiles(\"CA/dev\", \"*.txt\", true);",
                "f[2] + \" \" + f[3] + \" \" + f.length"));
        assertEquals("true", Client.eval("", "device.deletefile(\"CA/dev/a.txt\")"));
        assertEquals("false", Client.eval("", "device.fileexists(\"CA/dev/a.txt\")"));
        store.write("CA/dev/d.txt.txt", "d".getBytes());
        // Without the recursive flag only CA/dev itself is listed, so the single entry pair is
        // d.txt.txt; *.txt matches its last extension.
        assertEquals("d.txt.txt 2", Client.eval("var d = device.listfiles(\"CA/dev\", \"*.txt\");", "d[0] + \" \" + d.length"));
        assertEquals("true", Client.eval("", "device.deletedir(\"CA/dev\")"));
        assertEquals("false", Client.eval("", "device.fileexists(\"CA/dev/sub/c.txt\")"));
        // Setting an empty value makes getappproperty return the default given.
        assertEquals("fallback", Client.eval("device.setappproperty(\"Colour\", \"\");", "device.getappproperty(\"Colour\", \"fallback\")"));
        assertEquals("red", Client.eval("device.setappproperty(\"Colour\", \"red\");", "device.getappproperty(\"Colour\")"));
        assertEquals("4.1.23 MIDP", Client.eval("", "device.getbuildversion() + \" \" + device.getdeviceplatform()"));
        assertTrue(Integer.parseInt(Client.eval("", "device.getdiskfreespace(\"c\")")) > 0);
        assertEquals("true", Client.eval("", "device.dialnumber(\"123\")"));
    }

    @Test
    public void theLogAppendsEveryEvent() throws Exception {
        EventLog.clearLog();
        // Each line ends with the type, the level (1 when none is given) and the text.
        Client.eval("log.write(5, \"first\"); log.write(6, \"second\", 2);", "1");
        String[] lines = new String(EventLog.getLog()).split("\n");
        assertEquals(2, lines.length);
        assertTrue(lines[0], lines[0].endsWith(",5,1,first"));
        assertTrue(lines[1], lines[1].endsWith(",6,2,second"));
    }

    @Test
    public void countsRollOverIntoTheLogOnANewDay() throws Exception {
        EventCounter.clearLog();
        AppController.instance.skBufStats.reset();
        // Stored counts are dated 20000101, so counting on the current day moves the old totals
        // into the log as val entries and restarts the stored counts with views=1.
        store.write("event_count", "20000101\nviews=3\n\nclicks=1\n".getBytes());
        Client.eval("skbufstat.countinc(\"views\"); skbufstat.flush();", "1");
        String log = new String(AppController.instance.skBufStats.getLogBytes());
        assertTrue(log, log.startsWith("<count>") && log.contains("<val date=\"20000101\" type=\"views\" total=\"3\" />")
                && log.contains("type=\"clicks\" total=\"1\""));
        assertTrue(new String(store.readBytes("event_count")).endsWith("views=1\n"));
    }

    @Test
    public void qatestCapturesHashesMovesAndExportsABitmap() throws Exception {
        // The qaTest flag enables the qatest service and is reset in finally, so later tests run
        // without it.
        AppController.instance.qaTest = true;
        try {
            Client.show("/CA/start.xml");
            // Settling first lets the capture see the page after it has been drawn.
            com.sk.jclient.EmulatorRun.settle();
            Client.eval("qatest.screencapture(); qatest.open(\"CA/qa\"); qatest.calculatehash(\"start\"); qatest.close();"
                    + " qatest.open(\"CA/qa\"); qatest.exportasbmp(\"shot.bmp\");", "1");
            assertEquals("true", Client.eval("", "qatest.comparehash(\"start\")"));
            java.awt.image.BufferedImage bmp = javax.imageio.ImageIO.read(new ByteArrayInputStream(store.readFile("CA/qa/shot.bmp")));
            assertEquals(UiCanvas.getInstance().getWidth(), bmp.getWidth());
            assertEquals(0xFFFFFF, bmp.getRGB(100, 100) & 0xFFFFFF);
            // down moves the focus and enter activates the focused item, which sets the title text
            // to Hello.
            Client.eval("qatest.move(\"down\"); qatest.move(\"enter\");", "1");
            Client.await("ui.title.text == \"Hello\"");
            assertEquals("Hello", UiCanvas.getInstance().screen.getChildByName("title").getAttribute("text").toString());
        } finally {
            AppController.instance.qaTest = false;
        }
    }

    @Test
    public void aDialogReturnsTheEntryToTheScript() throws Exception {
        // enterstring blocks until the dialog is answered, so the script runs on its own thread
        // while the test answers it.
        Thread script = Client.runWhileWaiting("entered = dialog.enterstring(\"Name\", \"abc\");");
        TextBox shown = (TextBox) Client.shown(TextBox.class);
        assertNotNull(shown);
        shown.setString("typed");
        // The dialog's OK command is delivered to the shown TextBox as a key press would deliver
        // it.
        DialogManager.getInstance().commandAction(Client.dialogOk(), shown);
        // The thread gets up to 3 seconds to finish, and is then checked to have ended.
        script.join(3000);
        assertFalse(script.isAlive());
        assertEquals("typed", Client.eval("", "entered"));
    }
}
