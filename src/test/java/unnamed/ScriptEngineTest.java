/*
 * Runs script text through the client's script engine and checks what comes back as strings, UI
 * state or the lastError variable. Before each test the client is started. Scripts then go in by
 * one of three routes: Client.eval (statements first, then an expression whose value is returned),
 * ArgValidator.runAction on a parsed action, or a page template read by ArgValidator.readSource.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class ScriptEngineTest {

    /**
     * Runs before every test, so each test works on a client started by Client.start.
     */
    @Before
    public void start() throws Exception {
        Client.start();
    }

    @Test
    public void pageTemplateBecomesXml() throws Exception {
        AppController c = AppController.instance;
        c.settings.write("CA/inc.txt", "<label name=\"inc\"/>".getBytes());
        // In the template, #...# holds script, #=expr# inserts a value, ## gives a literal # and
        // #+path# inlines a file. With n = 3 the loop emits labels l0, l1 and l2 with texts 0, 2
        // and 4 (i * 2), as the expected XML shows.
        c.settings.write("CA/t.xml", ("<page name=\"t\">#var n = 3; for (var i = 0; i < n; i++) {#<label name=\"l#=i#\" text=\"#=i * 2#\"/>#}#"
                + "<label name=\"hash\" text=\"a##b\"/>#+CA/inc.txt#</page>").getBytes());
        byte[] xml = ArgValidator.getInstance().readSource(c.settings.openReader("/CA/t.xml"), "/CA/t.xml", true);
        // The result is decoded as UTF-8 and trimmed, so whitespace around the page does not
        // affect the comparison.
        assertEquals("<page name=\"t\"><label name=\"l0\" text=\"0\"/><label name=\"l1\" text=\"2\"/><label name=\"l2\" text=\"4\"/>"
                + "<label name=\"hash\" text=\"a#b\"/><label name=\"inc\"/></page>", new String(xml, "UTF-8").trim());
    }

    @Test
    public void handlerRunsWithItsComponentAsThis() throws Exception {
        Page page = Client.show("/CA/start.xml");
        SkComponent button = page.getChildByName("hello");
        // The button passed as the last argument becomes this inside the action, so this.text
        // writes the button's text attribute.
        ArgValidator.getInstance().runAction(ArgValidator.parse("this.text = \"pressed\""), "this.text = \"pressed\"", button);
        // The attribute is read only after Client.await sees the new text through the ui object.
        Client.await("ui.hello.text == \"pressed\"");
        assertEquals("pressed", button.getAttribute("text").toString());
    }

    @Test
    public void callsGoToServicesNavigatorAndDialogsByName() throws Exception {
        assertEquals("/CA/start.xml", Client.eval("", "device.getappproperty(\"StartXml\")"));
        Client.eval("navigator.next(\"/CA/second.xml\");", "1");
        assertEquals("second", UiCanvas.getInstance().screen.name);
        Client.catchErrors();
        // After Client.catchErrors, an error reaches lastError as message, source and code joined
        // by |; an unsupported method gives code 3.
        assertEquals("Error: unsupported method device.nosuch|device.nosuch|3", Client.eval("device.nosuch();", "lastError"));
    }

    @Test
    public void functionsBindParametersAndReturn() throws Exception {
        assertEquals("120", Client.eval("function fact(n) { if (n <= 1) { return 1; } return n * fact(n - 1); }", "fact(5)"));
        // A parameter with no matching argument is undefined.
        assertEquals("undefined", Client.eval("function second(a, b) { return typeof b; }", "second(1)"));
        // A variable keeps a copy, so the literal 1 is not changed by the first call.
        assertEquals("2", Client.eval("function inc() { var x = 1; x += 1; return x; } inc();", "inc()"));
    }

    @Test
    public void errorsAndWrongArgumentCountsReachErrorCallback() throws Exception {
        Client.catchErrors();
        // Division by zero is reported as an error with code 3 here.
        assertTrue(Client.eval("var z = 1 / 0;", "lastError").endsWith("|3"));
        Client.eval("lastError = \"\";", "1");
        // One argument too many for device.gettime is reported with code 4; no component is given,
        // so the action has no this.
        ArgValidator.getInstance().runAction(ArgValidator.parse("device.gettime(1);"), "device.gettime(1);", null);
        Client.await("lastError != \"\"");
        assertEquals("Error: wrong number of parameters in device.gettime|device.gettime(1);|4", Client.eval("", "lastError"));
    }

    @Test
    public void lexerReadsLiteralsOperatorsAndComments() throws Exception {
        assertEquals("a\"b\tc", Client.eval("// a comment\n var s = \"a\\\"b\\tc\"; /* another */", "s"));
        assertEquals("31", Client.eval("var h = 0x1F;", "h"));
        assertEquals("it's", Client.eval("var q = 'it\\'s';", "q"));
        // An unsigned right shift of -8 by 31 moves the sign bit down to bit 0, which gives 1.
        assertEquals("1", Client.eval("var u = -8; u >>>= 31;", "u"));
        assertEquals("true", Client.eval("", "(3 >= 3) && (2 <= 1 || 5 != 4)"));
    }

    @Test
    public void loopsBranchesAndOperators() throws Exception {
        // i = 2 is skipped by continue and the loop ends at i = 5, leaving 0,1,3,4,.
        assertEquals("0,1,3,4,", Client.eval("var out = \"\"; for (var i = 0; i < 10; i++) { if (i == 2) { continue; } if (i == 5) { break; } out += i + \",\"; }", "out"));
        // Multiplying each split string by 1 turns it into a number, so the elements are added as
        // 1 + 2 + 3.
        assertEquals("6", Client.eval("var a = \"1,2,3\".split(\",\"); var sum = 0; for (var k in a) { sum += a[k] * 1; }", "sum"));
        assertEquals("3", Client.eval("var w = 0; while (w < 3) { w++; }", "w"));
        assertEquals("default", Client.eval("var none;", "none || \"default\""));
        assertEquals("NaN", Client.eval("", "\"x\" * 2"));
        assertEquals("number", Client.eval("", "typeof (1 + 2)"));
        // The assignment in the condition yields 1, which counts as true.
        assertEquals("2", Client.eval("var y = 0; if (b = 1) y = 2;", "y"));
    }

    @Test
    public void stringsSplitAndArraysFilter() throws Exception {
        // Splitting on the empty string gives one element per character, so length 3 is followed
        // by "a" and "c".
        assertEquals("3ac", Client.eval("var p = \"abc\".split(\"\");", "p.length + p[0] + p[2]"));
        // g holds "ab", "b", nothing at index 2, and "ad" at index 3. The filter result has two
        // elements with "ad" second, so "A" matches lowercase letters and the unset index is not
        // kept.
        assertEquals("2,ad", Client.eval("var g = \"ab,b\".split(\",\"); g[3] = \"ad\"; var h = g.filter(\"A\");", "h.length + \",\" + h[1]"));
    }
}
