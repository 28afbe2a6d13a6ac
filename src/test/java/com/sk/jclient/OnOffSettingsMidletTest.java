/*
 * Runs the settings MIDlet several times in one home folder, so that its file record store carries
 * the saved choice from one run to the next. The test checks the selection shown at start, the
 * skidle invocation that saving leaves for the idle client, and that SOFT1 alone leaves none.
 */
package com.sk.jclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class OnOffSettingsMidletTest {

    @Test
    public void savesTheSettingAndTellsTheIdleClient() throws Exception {
        File home = Files.createTempDirectory("onoff").toFile();
        // MicroEmulator keeps file record stores under the child's user.home, which is set to this
        // folder.
        File record = new File(home, ".microemulator/suite-null/autostartData.rs");

        // DOWN and SELECT pick the second entry and SOFT2 saves it; the STOP invocation and the
        // record file follow.
        String out = EmulatorRun.run(home, "com.sk.jclient.OnOffSettingsMidlet", "selected", "button:DOWN", "button:SELECT", "button:SOFT2");
        assertTrue(out, out.contains("selected=0"));
        assertTrue(out, out.contains("invocation=skidle://STOP"));
        assertTrue(record.exists());

        // The next run opens on entry 1, the saved choice, which shows that the record persisted.
        out = EmulatorRun.run(home, "com.sk.jclient.OnOffSettingsMidlet", "selected", "button:SOFT1");
        assertTrue(out, out.contains("selected=1"));
        assertFalse(out, out.contains("invocation="));

        out = EmulatorRun.run(home, "com.sk.jclient.OnOffSettingsMidlet", "button:UP", "button:SELECT", "button:SOFT2");
        assertTrue(out, out.contains("invocation=skidle://START"));
        out = EmulatorRun.run(home, "com.sk.jclient.OnOffSettingsMidlet", "selected");
        // With -1, split keeps trailing empty pieces, so the piece count minus one is the exact
        // number of times "selected=0" occurs.
        assertEquals(out, 1, out.split("selected=0", -1).length - 1);
    }
}
