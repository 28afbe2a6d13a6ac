package unnamed;

/**
 * Starts the full-screen client once in this JVM under MicroEmulator's Headless launcher (memory
 * record stores), so that tests drive the runtime as the MIDlet joins it. Nothing here may exit:
 * the MIDlet's exit ends the JVM.
 */
final class Client {

    static synchronized AppController start() throws Exception {
        if (AppController.instance == null) {
            new Thread() {
                public void run() {
                    org.microemu.app.Headless.main(new String[] { "--appclassloader", "system", "com.sk.jclient.Main",
                            "--propertiesjad", "jclient.jad" });
                }
            }.start();
            long end = System.currentTimeMillis() + 20000;
            while (!started() && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
        }
        return AppController.instance;
    }

    /** True once the start page is shown and nothing is loading. */
    static boolean started() {
        Page page = AppController.instance == null ? null : UiCanvas.getInstance().screen;
        return page != null && "start".equals(page.name) && !AppController.loadingPage && !AppController.rendering;
    }

    /** Runs statements in the engine, then evaluates an expression and returns its text. */
    static String eval(String statements, String expression) throws Exception {
        start();
        ArgValidator engine = ArgValidator.getInstance();
        engine.runScript(statements + " function testValue() { return " + expression + "; }");
        ScriptVariant value = engine.callFunction("testValue", new ScriptVariant[0]);
        return value.toString();
    }

    /**
     * Loads a page as the navigator does and waits until it is shown. A screen set current before
     * is shown first, or the load sets the canvas current again and MicroEmulator hides it last.
     */
    static Page show(String page) throws Exception {
        start();
        com.sk.jclient.EmulatorRun.flush();
        AppController.instance.dispatch(new CacheNode("navigator", "next", new ScriptVariant[] { new ScriptVariant(page) }));
        return UiCanvas.getInstance().screen;
    }

    /** Defines functions as the start-up script does, so that they outlive page loads. */
    static void define(String functions) throws Exception {
        start();
        AppController.instance.settings.write("CA/test.js", functions.getBytes());
        ArgValidator.getInstance().runScript("/CA/test.js", null);
    }

    /** Records what reaches errorCallback in the global lastError. */
    static void catchErrors() throws Exception {
        define("function errorCallback(message, name, code) { lastError = message + \"|\" + name + \"|\" + code; }");
        eval("lastError = \"\";", "1");
    }

    /** Waits until the expression is true, for at most ten seconds. */
    static void await(String expression) throws Exception {
        start();
        com.sk.jclient.EmulatorRun.await(expression, 100);
    }

    /** The OK command the shown dialog offers. */
    static javax.microedition.lcdui.Command dialogOk() throws Exception {
        java.lang.reflect.Field ok = DialogManager.class.getDeclaredField("okCommand");
        ok.setAccessible(true);
        return (javax.microedition.lcdui.Command) ok.get(null);
    }

    /** The screen of the given type, once it is shown, within 10 s; else null. */
    static javax.microedition.lcdui.Displayable shown(Class type) throws Exception {
        javax.microedition.lcdui.Displayable shown = null;
        for (int i = 0; i < 200 && !type.isInstance(shown); i++) {
            Thread.sleep(50);
            shown = javax.microedition.lcdui.Display.getDisplay(AppController.instance.midlet).getCurrent();
        }
        return type.isInstance(shown) ? shown : null;
    }

    /** Runs a statement on a thread of its own, as a dialog it opens waits for its command. */
    static Thread runWhileWaiting(final String statement) {
        Thread script = new Thread() {
            public void run() {
                try {
                    eval(statement, "1");
                } catch (Exception e) {
                }
            }
        };
        script.start();
        return script;
    }
}
