package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * A label and an onclick script bound to a soft key ("side" left or right). While its page is
 * shown it offers them as a command of the canvas, and in full screen, where the page gets the soft
 * keys itself (-6 left, -7 right), it runs the script on its key.
 */
public class Softkey extends SkComponent {
    public String label = "";
    /** -6 left, -7 right, 0 none. */
    public int keyCode = 0;
    private String script;
    private NamedCommand command;

    public Softkey() {
        super();
        width = 0;
        height = 0;
    }

    public void paintContent(Graphics g, int x, int y) {
    }

    public boolean handleKey(int key) {
        if (key == 0 || key != keyCode) {
            return false;
        }
        fireEvent((byte) 118, command());
        return true;
    }

    public void onEnter() {
        super.onEnter();
        UiCanvas.getInstance().addCommand(command());
    }

    public void onExit() {
        super.onExit();
        UiCanvas.getInstance().removeCommand(command());
    }

    private NamedCommand command() {
        if (command == null) {
            command = new NamedCommand(label, keyCode == -6 ? Command.BACK : keyCode == -7 ? Command.OK : Command.SCREEN, keyCode == 0 ? 2 : 1,
                    ArgValidator.parse(script == null ? "" : script), script, this);
        }
        return command;
    }

    public boolean trySetAttribute(String name, ScriptVariant value) {
        if ("label".equals(name)) {
            label = value.toString();
        } else if ("side".equals(name)) {
            keyCode = "left".equals(value.toString()) ? -6 : "right".equals(value.toString()) ? -7 : 0;
        } else if ("onclick".equals(name)) {
            script = value.toString();
        } else {
            return false;
        }
        command = null;
        return true;
    }

    public ScriptVariant tryGetAttribute(String name) {
        if ("label".equals(name)) return new ScriptVariant(label);
        if ("side".equals(name)) return new ScriptVariant(keyCode == -6 ? "left" : keyCode == -7 ? "right" : "");
        return null;
    }

    public String getTagName() {
        return "Softkey";
    }
}
