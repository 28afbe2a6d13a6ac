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
        assertTrue(out, !out.contains("page=start\npage=second\npage=start\nui.title.text=Hello\npage="));
    }
}
