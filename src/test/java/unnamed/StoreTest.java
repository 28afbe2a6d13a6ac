/*
 * Tests for Resources, taken from a started client, and the parts built on it: a stored property
 * shadowing the descriptor, file work in the record store and on the file system, pages read from
 * the jar, a file connector, and image loading. filesOnTheFileSystem switches the static
 * Resources.useFileSystem and sets it back in a finally block, so every other test runs on the
 * record store. exerciseFiles runs one script of file steps against a root folder of its own in
 * either place.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Reader;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class StoreTest {
    private Resources store;

    @Before
    public void start() throws Exception {
        store = Client.start().settings;
    }

    @Test
    public void aStoredPropertyOverridesTheDescriptor() throws Exception {
        AppController c = AppController.instance;
        // A key that was never written reads as null rather than failing.
        assertNull(store.readBytes("no-such-key"));
        assertEquals("/CA/start.xml", c.getProperty("StartXml"));
        // The stored value shadows the descriptor while it exists; deleting it brings the
        // descriptor value "/CA/start.xml" back.
        c.writeStore("StartXml", "/CA/second.xml".getBytes());
        assertEquals("/CA/second.xml", c.getProperty("StartXml"));
        store.delete("StartXml");
        assertEquals("/CA/start.xml", c.getProperty("StartXml"));
    }

    @Test
    public void filesInTheRecordStore() throws Exception {
        exerciseFiles("rms", null);
    }

    @Test
    public void filesOnTheFileSystem() throws Exception {
        Resources.useFileSystem = true;
        try {
            // The copy made by exerciseFiles must show up under the emulator's file system root,
            // which proves the file-system path writes real files.
            exerciseFiles("fs", new File(System.getProperty("user.home"), ".microemulator/filesystem/c/CA/fs/copy.txt"));
        } finally {
            // Restored in finally so a failed assertion cannot leave later tests on the file
            // system.
            Resources.useFileSystem = false;
        }
    }

    /** onDisk: where the copy lies on the file system, or null in the record store. */
    private void exerciseFiles(String dir, File onDisk) throws Exception {
        String base = "CA/" + dir + "/";
        store.write(base + "a.txt", "one".getBytes());
        store.appendFile(base + "a.txt", "two".getBytes());
        assertEquals("onetwo", new String(store.readFile("file:///" + base + "a.txt")));
        assertTrue(store.copyFile(base + "a.txt", base + "copy.txt"));
        assertTrue(onDisk == null || onDisk.exists());
        // The rename moves into a folder that does not exist yet and changes the extension as
        // well.
        assertTrue(store.renameFile(base + "a.txt", base + "sub/b.xml"));
        assertFalse(store.exists(base + "a.txt"));
        assertTrue(store.exists("/" + base + "sub/b.xml"));
        Vector entries = store.listFiles(base);
        // A plain listing gives direct children only, with folders ending in "/": exactly copy.txt
        // and sub/.
        assertTrue(entries.toString(), entries.contains("copy.txt") && entries.contains("sub/") && entries.size() == 2);
        // Recursive matching returns full paths; without recursion "*.xml" finds nothing, since
        // b.xml lies only in sub/.
        assertEquals("[" + base + "sub/b.xml]", store.listFiles(base, "*.xml", true, 0).toString());
        assertEquals("[]", store.listFiles(base, "*.xml", false, 0).toString());
        byte[] data = "content".getBytes();
        // The checksum 12345 does not match "content", so storeStream returns false and keeps no
        // file.
        assertFalse(store.storeStream(base + "bad", new ByteArrayInputStream(data), data.length, 12345));
        assertFalse(store.exists(base + "bad"));
        assertTrue(store.storeStream(base + "good", new ByteArrayInputStream(data), data.length, Resources.checksum(data)));
        // Only the first 3 bytes, "con", are stored, and verifyPartial checks that prefix against
        // its checksum.
        store.storeStream(base + "good_partial", new ByteArrayInputStream(data), 3);
        assertTrue(store.verifyPartial(Resources.checksum("con".getBytes()), base + "good_partial"));
        assertTrue(store.deleteDirectory(base));
        assertFalse(store.exists(base + "copy.txt"));
        // Deleting the folder also removes it from disk, not just its files.
        assertTrue(onDisk == null || !onDisk.getParentFile().exists());
    }

    @Test
    public void aPageShippedInTheJarOpensWhenTheStoreHasNone() throws Exception {
        // The store holds no CA/second.xml here, so the reader comes from the copy packed in the
        // jar; its first five characters are "<page".
        Reader reader = store.openReader("/CA/second.xml");
        char[] text = new char[5];
        reader.read(text);
        assertEquals("<page", new String(text));
        assertNull(store.openReader("CA/missing.xml"));
    }

    @Test
    public void aFileConnectorReadsBackWhatItWrote() throws Exception {
        MediaConnector file = MediaConnector.create("file:///c/data.bin");
        file.write("abc".getBytes(), false);
        file.write("def".getBytes(), true);
        // Only "def" comes back, so the write with true replaced "abc" instead of appending to it.
        assertArrayEquals("def".getBytes(), file.read());
    }

    @Test
    public void imagesAreLoadedTransformedAndCached() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x8 PNG built in memory serves as the stored image.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        store.write("CA/img.png", png.toByteArray());
        // With async loading off, loadImage returns the finished image directly.
        store.asyncDisabled = true;
        // The query w=4&h=2 scales the 8x8 image to 4x2.
        Image scaled = store.loadImage("/CA/img.png?w=4&h=2", null, 1);
        assertEquals(4, scaled.getWidth());
        assertEquals(2, scaled.getHeight());
        // The same URL returns the very same instance, so the scaled image is cached.
        assertSame(scaled, store.loadImage("/CA/img.png?w=4&h=2", null, 1));
        // A missing file yields the shared missingImage, not null.
        assertSame(Resources.missingImage, store.loadImage("/CA/none.png", null, 1));
        store.asyncDisabled = false;
        final Object[] delivered = new Object[1];
        Image now = store.loadImage("/CA/img.png", new MessageListener() {
            public void onMessage(byte type, String url, Object data) {
                delivered[0] = data;
            }
        }, 1);
        // With async loading on, the call returns the placeholder at once and the real image
        // reaches the listener later.
        assertSame(Resources.placeholder, now);
        // Polls for at most 500 x 20 ms, about 10 seconds.
        for (int i = 0; i < 500 && delivered[0] == null; i++) {
            Thread.sleep(20);
        }
        assertEquals(8, ((Image) delivered[0]).getWidth());
    }
}
