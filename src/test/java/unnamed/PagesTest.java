/*
 * Drives the single client running in this JVM through Client. Before each test it loads
 * /CA/all.xml and resets the script globals that the page's handlers raise. Tests then send keys,
 * pointer events and commands straight to UiCanvas and read the results from component fields,
 * painted pixels or script globals. Because handlers run after the event call returns, tests wait
 * with Client.await before they assert. Other tests exercise SkmlLoader's XML reading, page errors
 * reported to errorCallback, and DialogManager's confirm.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class PagesTest {
    /**
     * The page showAll loaded for the current test.
     */
    private Page page;

    @Before
    public void showAll() throws Exception {
        page = Client.show("/CA/all.xml");
        // The client and its script engine persist between tests, so the counters start again from
        // 0 for each test.
        Client.eval("clicks = 0; soft = 0; item = 0; longtaps = 0; strokes = 0;", "1");
    }

    /** Presses and releases a key once the canvas takes keys. */
    private static void key(int code) throws Exception {
        // Without settle, a key could arrive while a script or page load is still running, when
        // UiCanvas.keyPressed does not take it.
        com.sk.jclient.EmulatorRun.settle();
        UiCanvas.getInstance().keyPressed(code);
        UiCanvas.getInstance().keyReleased(code);
    }

    @Test
    public void everyElementLoadsAndIsDrawn() throws Exception {
        assertEquals("all", page.name);
        Label label = (Label) page.getChildByName("wrapped");
        assertTrue(label.lines.length > 1);
        // The label's height is its line count times its line height, for example 3 lines of 14
        // give 42.
        assertEquals(label.lines.length * label.lineHeight, label.height);
        assertEquals(2, label.align);
        SkComponent one = page.getChildByName("li1"), two = page.getChildByName("li2"), three = page.getChildByName("li3");
        // li1 and li2 share a row, and li3 starts the next row in li1's column.
        assertTrue("a grid of two columns", two.posX > one.posX && two.posY == one.posY && three.posY > one.posY && three.posX == one.posX);
        assertTrue(page.getChildByName("tick") instanceof Dialog);
        assertTrue(page.getChildByName("vid") instanceof VideoElement);
        assertTrue(page.getChildByName("mi") instanceof MenuItem);
        // Painting into an off-screen image lets the test read pixels back; the mask drops the
        // alpha byte before comparing.
        Image image = Image.createImage(176, 208);
        Graphics g = image.getGraphics();
        page.paint(g, 0, 0);
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 20, 155, 1, 1);
        assertEquals(0x00FF00, pixel[0] & 0xFFFFFF);
        image.getRGB(pixel, 0, 1, 70, 155, 1, 1);
        assertEquals(0x0000FF, pixel[0] & 0xFFFFFF);
        image.getRGB(pixel, 0, 1, 60, 140, 1, 1);
        assertEquals(0xFF0000, pixel[0] & 0xFFFFFF);
    }

    @Test
    public void onloadOnfocusAndTheKeypadHandlerRun() throws Exception {
        // Defined through the start-up script path so that onKey outlives the reload below; it
        // appends the text the dialog returns to the key code.
        Client.define("function onKey(code) { keyed = code + dialog.enterstring(\"Key\", \"\"); }");
        // Loaded again so that onload and onfocus run after the handler is defined.
        page = Client.show("/CA/all.xml");
        Client.await("loaded == 1");
        assertEquals("1", Client.eval("", "loaded"));
        key(-2);
        Client.await("focused == 1");
        assertEquals("1", Client.eval("", "focused"));
        key(-1);
        // The keypad handler's dialog waits on the script thread, not on the thread that delivers keys.
        Thread keys = new Thread(() -> UiCanvas.getInstance().keyPressed('5'));
        keys.start();
        // Waits up to 2 s; a thread still alive would mean that key delivery itself was blocked by
        // the dialog.
        keys.join(2000);
        boolean held = keys.isAlive();
        javax.microedition.lcdui.TextBox shown = (javax.microedition.lcdui.TextBox) Client.shown(javax.microedition.lcdui.TextBox.class);
        shown.setString("!");
        // Pressing OK with "!" resumes the handler; '5' has code 53, so keyed becomes "53!".
        DialogManager.getInstance().commandAction(Client.dialogOk(), shown);
        assertFalse(held);
        assertEquals("53!", Client.eval("", "keyed"));
    }

    @Test
    public void theTickerScrolls() throws Exception {
        Dialog ticker = (Dialog) page.getChildByName("tick");
        assertTrue(ticker.animateScroll());
    }

    @Test
    public void focusMovesWithArrowsAndSelectFiresOnclick() throws Exception {
        // Focus starts on b1, so select fires b1's onclick.
        assertTrue(page.getFocusedComponent() == page.getChildByName("b1"));
        key(-5);
        Client.await("clicks == 1");
        assertEquals("1", Client.eval("", "clicks"));
        key(-2);
        assertTrue(page.getFocusedComponent() == page.getChildByName("in"));
    }

    @Test
    public void aShownPageIsMeasuredAfterItsLayoutAndPaintedByOneThread() throws Exception {
        // "below" is anchored under its sibling "top", so the two 150-high rects give a content
        // height of 300.
        AppController.instance.settings.write("CA/layout.xml", ("<page name=\"layout\"><rect name=\"top\" x=\"0\" y=\"0\" w=\"50\" h=\"150\"/>"
                + "<rect name=\"below\" x=\"0\" y=\"0\" w=\"50\" h=\"150\" anchorto=\"offsibling\" anchorhalign=\"left\"/>"
                + "<button name=\"cb\" text=\"Mid\" x=\"60\" y=\"0\" w=\"60\" align=\"center\" labelpadding=\"6\"/></page>").getBytes());
        Page shown = Client.show("/CA/layout.xml");
        assertEquals(300, shown.contentHeight);
        shown.paint(Image.createImage(176, 208).getGraphics(), 0, 0);
        // Centred text with no icon keeps its top padding.
        assertEquals(6, ((ButtonWidget) shown.getChildByName("cb")).layoutOffsets[1][1]);
        // Each page load hides and shows the canvas at once; the paint thread it replaced ends.
        int painters = 0;
        // Polls for up to 2 s (100 times 20 ms) until exactly one paint thread remains.
        for (int i = 0; i < 100 && painters != 1; i++) {
            Thread.sleep(20);
            painters = 0;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // Paint threads are counted by their UiCanvas inner-class name.
                painters += thread.getClass().getName().startsWith("unnamed.UiCanvas$") && thread.isAlive() ? 1 : 0;
            }
        }
        assertEquals(1, painters);
    }

    @Test
    public void anInputTakesMultiTapText() throws Exception {
        // Down moves focus to the input; '2' twice cycles to 'b', then '3' starts a new letter
        // 'd', giving "bd".
        key(-2);
        key('2');
        key('2');
        key('3');
        assertEquals("bd", page.getChildByName("in").getAttribute("value").toString());
    }

    @Test
    public void softkeysAndMenuItemsRunTheirScripts() throws Exception {
        // Key -6 fires the page's soft key script.
        key(-6);
        Client.await("soft == 1");
        assertEquals("1", Client.eval("", "soft"));
        Command item = null;
        // The private command list is read by reflection to find the "Item" command, which is then
        // fired as the device would fire it.
        java.lang.reflect.Field field = UiCanvas.class.getDeclaredField("commandList");
        field.setAccessible(true);
        java.util.Vector commands = (java.util.Vector) field.get(UiCanvas.getInstance());
        for (int i = 0; i < commands.size(); i++) {
            if ("Item".equals(((Command) commands.elementAt(i)).getLabel())) {
                item = (Command) commands.elementAt(i);
            }
        }
        UiCanvas.getInstance().commandAction(item, UiCanvas.getInstance());
        Client.await("item == 1");
        assertEquals("1", Client.eval("", "item"));
    }

    @Test
    public void pointerTapsLongTapsAndStrokesReachTheirHandlers() throws Exception {
        UiCanvas canvas = UiCanvas.getInstance();
        // Painting records where each component lies on the screen, which the hit test reads.
        page.paint(Image.createImage(176, 208).getGraphics(), 0, 0);
        // (10, 55) lies on b1 as last painted, so a short tap raises clicks.
        canvas.pointerPressed(10, 55);
        canvas.pointerReleased(10, 55);
        Client.await("clicks == 1");
        assertEquals("1", Client.eval("", "clicks"));
        canvas.pointerPressed(10, 55);
        // A 600 ms hold counts as a long tap instead of a click.
        Thread.sleep(600);
        canvas.pointerReleased(10, 55);
        Client.await("longtaps == 1");
        assertEquals("1", Client.eval("", "longtaps"));
        // A drag from x 5 to x 40 counts as a stroke.
        canvas.pointerPressed(5, 55);
        canvas.pointerDragged(40, 56);
        canvas.pointerReleased(40, 56);
        Client.await("strokes == 1");
        assertEquals("1", Client.eval("", "strokes"));
    }

    @Test
    public void anUndeclaredAttributeOrAMalformedPageIsReportedNotFatal() throws Exception {
        Client.catchErrors();
        page.getChildByName("wrapped").setAttribute("nosuch", new ScriptVariant(1));
        // errorCallback receives message, element name and code, which here are "nosuch", "Label"
        // and 2.
        assertEquals("nosuch|Label|2", Client.eval("", "lastError"));
        // The label is never closed, so the reader fails with code 4 and the page path is reported
        // as the name.
        AppController.instance.settings.write("CA/bad.xml", "<page><label></page>".getBytes());
        Client.show("/CA/bad.xml");
        // The failed load clears the loading flag, so input is not held back afterwards.
        assertFalse(AppController.loadingPage);
        assertTrue(Client.eval("", "lastError"), Client.eval("", "lastError").endsWith("|/CA/bad.xml|4"));
        // The errorCallback can go back, and the page takes keys again.
        Client.eval("navigator.back();", "1");
        assertEquals("all", UiCanvas.getInstance().screen.name);
        // Select works again after going back, which shows the canvas takes keys again.
        key(-5);
        Client.await("clicks == 1");
        assertEquals("1", Client.eval("", "clicks"));
        // A fault while a template runs is a script error of the page.
        AppController.instance.settings.write("CA/fault.xml", "<page name=\"fault\">#a[a.length] = 1;#</page>".getBytes());
        // The code between the # marks runs as a template and faults, which is reported with code
        // 3.
        Client.show("/CA/fault.xml");
        assertTrue(Client.eval("", "lastError"), Client.eval("", "lastError").endsWith("|/CA/fault.xml|3"));
        Client.show("/CA/all.xml");
        // A missing page is reported and costs no history entry: back from the next page returns here.
        Client.show("/CA/nosuch.xml");
        // A page file that cannot be opened is reported with code 5.
        assertEquals("File cannot be opened|/CA/nosuch.xml|5", Client.eval("", "lastError"));
        Client.show("/CA/second.xml");
        // Back from second returns to all, which shows nosuch took no history entry.
        Client.eval("navigator.back();", "1");
        assertEquals("all", UiCanvas.getInstance().screen.name);
        // A refresh whose page file is gone costs no history entry either.
        AppController.instance.settings.write("CA/gone.xml", "<page name=\"gone\"/>".getBytes());
        Client.show("/CA/gone.xml");
        // The shown page's file is deleted, so the refresh below cannot reload it.
        AppController.instance.settings.delete("CA/gone.xml");
        Client.eval("navigator.refresh(); navigator.back();", "1");
        assertEquals("all", UiCanvas.getInstance().screen.name);
    }

    @Test
    public void theBuiltInXmlReaderDecodesTextAndRejectsBadNesting() throws Exception {
        // Parses through SkmlLoader with a prolog, a comment, entities, &nbsp; and a CDATA
        // section.
        NodeContainer root = new SkmlLoader().parse(new java.io.ByteArrayInputStream(
                "<?xml version=\"1.0\"?><!-- c --><data a=\"x &amp; y\"><item>A &lt;b&gt; &nbsp;<![CDATA[<raw>]]></item><empty/></data>".getBytes("UTF-8")));
        assertEquals("x & y", root.getAttribute("a").toString());
        // getAt only reads.
        NodeContainer item = (NodeContainer) root.getAt(0);
        // The escaped text and the CDATA content join into one text node; &nbsp; decodes to
        // U+00A0.
        assertEquals("A <b> \u00a0<raw>", item.getAt(0).toString());
        // The root holds item and the self-closing empty element.
        assertEquals(2, root.count());
        try {
            // The end tag </data> arrives while item is still open.
            new SkmlLoader().parse(new java.io.ByteArrayInputStream("<data><item></data>".getBytes()));
            assertTrue("no error", false);
        } catch (DetailedException e) {
            // Code 4 is the code fail uses for malformed XML.
            assertEquals(4, e.info.code);
        }
    }

    @Test
    public void aConfirmLeavesTheDialogsCommandsAlone() throws Exception {
        final DialogManager dialogs = DialogManager.getInstance();
        // showConfirm blocks until a command is chosen, so it runs on a thread of its own.
        Thread confirm = new Thread() {
            public void run() {
                dialogs.showConfirm("text", "title", AppController.instance, "Update", "Exit");
            }
        };
        confirm.start();
        Client.shown(javax.microedition.lcdui.Alert.class);
        // Fires the OK command with no displayable, as a press on the shown alert would.
        dialogs.commandAction(Client.dialogOk(), null);
        confirm.join(2000);
        assertTrue(dialogs.isOkPressed());
        // The confirm's "Update" label does not stay on the shared OK command, which keeps its
        // "Ok" label.
        assertEquals("Ok", Client.dialogOk().getLabel());
    }
}
