/*
 * Deletes a MIDlet suite on its own thread and reports progress to a script callback through
 * AppLoader.reportProgress: code 0 with progress 0 at the start, 2 with 100 on success, and -1
 * with 0 on any exception. The suite name and vendor are read from the element's attributes when
 * the thread runs, not when it is built.
 */
package unnamed;

import com.sonyericsson.ams.ApplicationManager;

/** Thread responsible for the MIDlet suite uninstallation. */
public final class UninstallTask extends Thread {

    private String callback;
    private ApplicationManager manager;
    private SkmlElement element;
    // Reference to the owner object
    private final AppLoader owner;

    /** Initializes the task. */
    public UninstallTask( AppLoader owner, ApplicationManager manager, String callback, SkmlElement element ) {
        this.owner = owner;
        this.element = null;
        this.manager = manager;
        this.callback = callback;
        this.element = element;
    }

    public final void run() {
        try {
            // Reset progress indicator
            AppLoader.reportProgress( owner,
                                      callback,
                                      0,
                                      0 );
            // Tries to delete the application
            manager.deleteApplication(  element.getAttribute( "name" ).toString(),
                                        element.getAttribute( "vendor" ).toString() );
            // Updates the progress
            AppLoader.reportProgress( owner,
                                      callback,
                                      2,
                                      100 );
        } catch ( Exception ex ) {
            // Any failure ends up here, including an error from reading the element's attributes,
            // and the script gets the same -1 code either way.
            ex.printStackTrace();
            // Reports the failure
            AppLoader.reportProgress( owner,
                                      callback,
                                      -1,
                                      0 );
        }
    }
}
