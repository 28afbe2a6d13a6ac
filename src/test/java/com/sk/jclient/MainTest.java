/*
 * Starts the client MIDlet in a child JVM for each test through EmulatorRun and reads what it
 * printed, checking navigation and back, softkeys outside full-screen, the permissions alert and
 * push registration.
 */
package com.sk.jclient;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class MainTest {

    @Test
    public void showsTheStartPageFollowsALinkAndBackAndRunsAnOnclickScript() throws Exception {
        File home = Files.createTempDirectory("main").toFile();
        String out = EmulatorRun.run(home, "com.sk.jclient.Main", "page", "key:-5", "page", "key:-5", "page",
                "key:-2", "key:-5", "get:ui.title.text", "script:navigator.exit();", "page");
        assertTrue(out, out.contains("page=start\npage=second\npage=start\nui.title.text=Hello\n"));
        // navigator.exit() ends the MIDlet and with it the child JVM, so the last "page" step
        // never prints.
        assertTrue(out, !out.contains("page=start\npage=second\npage=start\nui.title.text=Hello\npage="));
    }

    @Test
    public void outsideFullScreenEachSoftkeyIsOnItsOwnSide() throws Exception {
        // runChanged swaps the descriptor line "fullscreen: true" for "fullscreen: false" before
        // starting.
        String out = EmulatorRun.runChanged(new String[] { "fullscreen: true", "fullscreen: false" }, "script:navigator.next(\"/CA/keys.xml\");",
                "button:SOFT1", "get:ui.t.text", "button:SOFT2", "get:ui.t.text");
        assertTrue(out, out.contains("ui.t.text=left\nui.t.text=right\n"));
    }

    @Test
    public void thePermissionsAlertStaysShownWhileStartupWaits() throws Exception {
        // The replacement adds a second line to the descriptor, so one change turns on both the
        // file system and the permission prompt.
        String out = EmulatorRun.runChanged(new String[] { "UseFileSystem: false", "UseFileSystem: true\nPromptForPermissions: true" }, "shown");
        assertTrue(out, out.contains("shown=javax.microedition.lcdui.Alert\n"));
    }

    @Test
    public void registerpushSetsAWakeUpAlarmAndExits() throws Exception {
        String out = EmulatorRun.run(java.nio.file.Files.createTempDirectory("push").toFile(), "com.sk.jclient.Main",
                "script:apploader.registerpush(60000);", "exited");
        // "alarms=[...]" comes from the child's shutdown hook, so it shows the alarm that
        // registerpush left before the MIDlet exited.
        assertTrue(out, out.contains("notifyDestroyed") && out.contains("alarms=[com.sk.jclient.Main]"));
    }
}
