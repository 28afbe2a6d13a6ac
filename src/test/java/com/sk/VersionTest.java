/*
 * Redirects System.out to a byte buffer around Version.main, so that the test can compare the
 * short version printed for no arguments and for "-V" with the long report printed for "-v".
 */
package com.sk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class VersionTest {

    private static String run(String... args) {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            Version.main(args);
        } finally {
            // Restored in finally, so a main that throws does not leave later tests printing into
            // the buffer.
            System.setOut(out);
        }
        return bytes.toString();
    }

    @Test
    public void printsTheVersionOrTheLongReport() {
        assertEquals("4.1.23", run().trim());
        assertEquals("4.1.23", run("-V").trim());
        String report = run("-v");
        assertTrue(report.startsWith("SK Java Client - Version Info:"));
        assertTrue(report.contains("Version: 4.1.23"));
        // Splitting on the tag line gives one piece more than the number of times it occurs, as
        // long as text follows the last one, so this checks that it occurs 106 times.
        assertEquals(106, report.split("\ttag= rel-4-1-0-23-partner-20090325").length - 1);
    }
}
