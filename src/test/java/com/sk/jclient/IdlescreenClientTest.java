package com.sk.jclient;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class IdlescreenClientTest {

    @Test
    public void registersItsKeysAndTakesHomescreenKeysOrExitsWhenAutostartIsOff() throws Exception {
        File home = Files.createTempDirectory("idle").toFile();
        String out = EmulatorRun.run(home, "com.sk.jclient.IdlescreenClient", "page", "standby", "home:13", "home:70",
                "get:ui.title.text", "script:ui.idle = true;", "standby",
                "script:idlescreen.setsoftkey(\"left\", \"Go\"); idlescreen.activateendkey();", "standby",
                "script:idlescreen.clearsoftkey(\"left\"); idlescreen.deactivateendkey();", "standby",
                "key:-1", "key:-5", "page", "home:7", "page", "key:-5", "page", "destroy", "page");
        // The start page is not idle, so showing it left standby; the page's idle attribute enters it again.
        assertTrue(out, out.contains("page=start\nstandby=false keys={9=, 15=, 13=, 11=} info=true\n"));
        assertTrue(out, out.contains("ui.title.text=Hello\nstandby=true"));
        // The idlescreen service labels and releases homescreen keys: 2 is the left soft key, 7 the end key.
        String[] lines = out.split("\n");
        String labelled = lines[lines.length - 7];
        assertTrue(out, labelled.contains(" 2=Go,") && labelled.contains(" 7=,"));
        assertTrue(out, lines[lines.length - 6].startsWith("standby=true keys={9=, 15=, 13=, 11=}"));
        // The end key (7) and a conditional destroy both go back to the idle start page.
        assertTrue(out, out.endsWith("page=second\npage=start\npage=second\ndestroy refused\npage=start\n"));

        // Autostart off: Save with "Disabled" in the settings, then the idle client exits at once.
        EmulatorRun.run(home, "com.sk.jclient.OnOffSettingsMidlet", "button:DOWN", "button:SELECT", "button:SOFT2");
        out = EmulatorRun.run(home, "com.sk.jclient.IdlescreenClient", "page");
        assertFalse(out, out.contains("page="));
    }
}
