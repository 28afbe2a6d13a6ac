package unnamed;

import javax.microedition.lcdui.Command;

/**
 * A command that carries a compiled script handler, its text, and the component that is
 * <code>this</code> while it runs.
 */
public final class NamedCommand extends Command {
    public MediaNode handler;
    public String label;
    public SkComponent listener;

    public NamedCommand(String name, int type, int priority, MediaNode handler, String script, SkComponent listener) {
        super(name, type, priority);
        this.handler = handler;
        this.label = script;
        this.listener = listener;
    }
}
