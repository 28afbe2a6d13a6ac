package com.sk.jclient;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Runs a MIDlet under MicroEmulator's Headless launcher in a child JVM (a MIDlet that exits ends
 * its JVM), presses the given device buttons or keys, and returns what the child printed.
 * Steps: "button:NAME", "key:CODE", "home:CODE" (a homescreen key), "selected" (prints the
 * current List's selection), "get:ui.a.b.attr" (prints a component attribute), "page" (prints the
 * shown page's name), "standby" (prints the homescreen's state), "script:CODE" (runs a statement),
 * "await:EXPR" (waits until a script expression is true), "exited" (waits until the MIDlet has exited),
 * "destroy" (a conditional destroy), "shown" (prints the current displayable's class). Each step
 * waits until the client has settled.
 * At exit the child prints "invocation=<url>" for each JSR 211 invocation left for the idle client,
 * and "alarms=[...]" the MIDlet classes with a push alarm, if any.
 */
public class EmulatorRun {

    /** Starts the child with its own home folder, so file record stores stay in it. */
    public static String run(File home, String midlet, String... steps) throws Exception {
        return runWith(home, "jclient.jad", midlet, steps);
    }

    /** Runs the full-screen client in a new home folder with jclient.jad's lines changed: changes[2i] becomes changes[2i+1]. */
    public static String runChanged(String[] changes, String... steps) throws Exception {
        File home = java.nio.file.Files.createTempDirectory("jad").toFile();
        String text = new String(java.nio.file.Files.readAllBytes(new File("jclient.jad").toPath()), "UTF-8");
        for (int i = 0; i < changes.length; i += 2) {
            text = text.replace(changes[i], changes[i + 1]);
        }
        File jad = new File(home, "changed.jad");
        java.nio.file.Files.write(jad.toPath(), text.getBytes("UTF-8"));
        return runWith(home, jad.getPath(), "com.sk.jclient.Main", steps);
    }

    /** The same with another descriptor. */
    public static String runWith(File home, String jad, String midlet, String... steps) throws Exception {
        List<String> command = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.awt.headless=true", "-Duser.home=" + home.getPath(),
                "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
                EmulatorRun.class.getName(), String.join("\u0001", steps),
                "--rms", "file", "--appclassloader", "system", midlet, "--propertiesjad", jad));
        final Process child = new ProcessBuilder(command).redirectErrorStream(true).start();
        new Thread() {
            public void run() {
                try {
                    if (!child.waitFor(60, java.util.concurrent.TimeUnit.SECONDS)) {
                        child.destroyForcibly();
                    }
                } catch (InterruptedException e) {
                }
            }
        }.start();
        StringBuilder out = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(child.getInputStream()));
        for (String line; (line = reader.readLine()) != null;) {
            out.append(line).append('\n');
        }
        child.waitFor();
        return out.toString();
    }

    public static void main(final String[] args) throws Exception {
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                try {
                    Registry.getRegistry("test");
                    java.lang.reflect.Field field = Registry.class.getDeclaredField("pending");
                    field.setAccessible(true);
                    Vector pending = (Vector) field.get(null);
                    for (int i = 0; i < pending.size(); i++) {
                        System.out.println("invocation=" + ((Invocation) pending.elementAt(i)).getURL());
                    }
                    if (!javax.microedition.io.PushRegistry.ALARMS.isEmpty()) {
                        System.out.println("alarms=" + javax.microedition.io.PushRegistry.ALARMS.keySet());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        new Thread() {
            public void run() {
                org.microemu.app.Headless.main(Arrays.copyOfRange(args, 1, args.length));
            }
        }.start();
        long end = System.currentTimeMillis() + 20000;
        while ((current() == null || current() instanceof unnamed.SplashCanvas) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        settle();
        try {
            steps(args[0]);
        } finally {
            System.exit(0);
        }
    }

    private static void steps(String steps) throws Exception {
        for (String step : steps.split("\u0001")) {
            if (step.startsWith("button:")) {
                press(step.substring(7));
            } else if (step.startsWith("key:")) {
                int code = Integer.parseInt(step.substring(4));
                MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
                MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
            } else if (step.equals("exited")) {
                for (int i = 0; i < 500 && !(MIDletBridge.getCurrentMIDlet() instanceof org.microemu.app.launcher.Launcher); i++) {
                    Thread.sleep(20);
                }
            } else if (step.equals("destroy")) {
                try {
                    MIDletBridge.getMIDletAccess().destroyApp(false);
                } catch (javax.microedition.midlet.MIDletStateChangeException e) {
                    System.out.println("destroy refused");
                }
            } else if (step.startsWith("await:")) {
                await(step.substring(6), 200);
            } else if (step.startsWith("home:")) {
                com.sonyericsson.homescreen.Homescreen.getInstance().pressKey(Integer.parseInt(step.substring(5)));
            } else if (step.startsWith("get:")) {
                String path = step.substring(4, step.lastIndexOf('.'));
                System.out.println(step.substring(4) + "=" + unnamed.UiCanvas.getInstance().findComponentByPath(path)
                        .getAttribute(step.substring(step.lastIndexOf('.') + 1)));
            } else if (step.equals("page")) {
                System.out.println("page=" + unnamed.UiCanvas.getInstance().screen.name);
            } else if (step.equals("standby")) {
                com.sonyericsson.homescreen.Homescreen home = com.sonyericsson.homescreen.Homescreen.getInstance();
                System.out.println("standby=" + home.inStandby + " keys=" + home.keys + " info=" + home.standbyInformation);
            } else if (step.startsWith("script:")) {
                unnamed.ArgValidator.getInstance().runScript(step.substring(7));
            } else if (step.equals("shown")) {
                System.out.println("shown=" + current().getClass().getName());
            } else if (step.equals("selected")) {
                System.out.println("selected=" + ((javax.microedition.lcdui.List) current()).getSelectedIndex());
            }
            settle();
        }
    }

    /** Waits, for at most tries tenths of a second, until the script expression is true. */
    public static void await(String expression, int tries) throws Exception {
        unnamed.ArgValidator engine = unnamed.ArgValidator.getInstance();
        for (int i = 0; i < tries; i++) {
            // Defined again each time, as a page load drops what a script defined.
            engine.runScript("function awaited() { return " + expression + "; }");
            if ("true".equals(engine.callFunction("awaited", new unnamed.ScriptVariant[0]).toString())) {
                return;
            }
            Thread.sleep(100);
        }
    }

    /**
     * Waits, for at most 10 s, until the display has run the events queued so far (a screen set
     * current is shown, and the one it replaces hidden, only then).
     */
    public static void flush() throws Exception {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        if (access != null && access.getDisplayAccess() != null) {
            final java.util.concurrent.atomic.AtomicBoolean ran = new java.util.concurrent.atomic.AtomicBoolean();
            access.getDisplayAccess().getDisplay().callSerially(() -> ran.set(true));
            for (int i = 0; i < 500 && !ran.get(); i++) {
                Thread.sleep(20);
            }
        }
    }

    /**
     * Flushes the display's events, then, while the client's canvas is shown, waits for at most
     * 10 s until no script handler is left to run and the canvas takes keys (the conditions that
     * UiCanvas.keyPressed checks).
     */
    public static void settle() throws Exception {
        flush();
        java.lang.reflect.Field script = unnamed.ArgValidator.class.getDeclaredField("scriptThread");
        script.setAccessible(true);
        for (int i = 0; i < 500 && current() instanceof unnamed.UiCanvas && !(script.get(unnamed.ArgValidator.getInstance()) == null
                && !unnamed.AppController.busy && !unnamed.AppController.rendering && !unnamed.AppController.loadingPage
                && (unnamed.UiCanvas.getInstance().dirtyFlags & 32) != 0); i++) {
            Thread.sleep(20);
        }
    }

    /** Presses and releases the device button of that name (UP, DOWN, SELECT, SOFT1, ...), which also fires soft key commands. */
    public static void press(String name) {
        J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        Vector buttons = DeviceFactory.getDevice().getButtons();
        for (int b = 0; b < buttons.size(); b++) {
            J2SEButton button = (J2SEButton) buttons.elementAt(b);
            if (button.getName().equals(name)) {
                input.buttonPressed(button, '\0');
                input.buttonReleased(button, '\0');
            }
        }
    }

    static Displayable current() {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        return access == null || access.getDisplayAccess() == null ? null : access.getDisplayAccess().getCurrent();
    }
}
