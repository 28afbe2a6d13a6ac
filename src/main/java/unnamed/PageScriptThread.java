/*
 * Runs one compiled page script on its own thread, passing runAction the script, its source text
 * and the page it runs for.
 */
package unnamed;

/**
 * Runs the scripts defined in <code>onhide</code> and <code>onshow</code>
 * attributes.
 */
public final class PageScriptThread extends Thread {
    public Page owner;
    public MediaNode script;
    public String arg;

    public PageScriptThread(Page owner, Page container, MediaNode script, String arg) {
        this.owner  = container;
        this.script = script;
        this.arg = arg;
    }

    public final void run() {
        try {
            // Any exception from the script is caught here and only ends this thread.
            ArgValidator.getInstance().runAction(this.script, arg, this.owner);
        }
        catch(Exception ex) {
        	
        }
    }

}
