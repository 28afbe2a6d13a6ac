package unnamed;

import com.sonyericsson.ams.ApplicationManager;
import com.sonyericsson.ams.InvalidDescriptorException;
import com.sonyericsson.ams.InvalidResourceException;

import java.io.IOException;

/** Thread responsible for the MIDlet suite installation. */
public final class InstallTask extends Thread {
    // The name of the midlet. It will be used to report status to its listener
    private String callback;
    private ApplicationManager manager;
    // Resolved URLs
    private String jadUrl;
    private String jarUrl;
    // Reference to the owner object
    private final AppLoader owner;

    /** Initializes the task. */
    public InstallTask( AppLoader owner, ApplicationManager manager, String callback, String jad, String jar ) {
        this.owner = owner;
        this.manager = manager;
        this.callback = callback;
        // Resolves URLs
        jadUrl = AppController.instance.settings.resolve( jad );
        jarUrl = AppController.instance.settings.resolve( jar );
    }

    public final void run() {
        try {
            // Reports start
            AppLoader.reportProgress( owner, callback, 0, 0 );
            // Installs the application
            manager.installApplication( jadUrl, jarUrl, true );
            // Reports progress
            AppLoader.reportProgress( owner, callback, 2, 100 );
        } catch ( InvalidDescriptorException ex ) {
            // Reports invalid descriptor
            System.out.println( "Invalid JAD file " + jadUrl + " when trying to install MIDlet" );
            AppLoader.reportProgress( owner, callback, -1, 0 );
        } catch ( InvalidResourceException ex ) {
            // Reports invalid JAR
            System.out.println( "Invalid JAR file "  + jarUrl + " when trying to install MIDlet" );
            AppLoader.reportProgress( owner, callback, -1, 0 );
        } catch ( IOException ex ) {
            ex.printStackTrace();
            // Reports error while installing application
            AppLoader.reportProgress( owner, callback, -2, 0 );
        }
    }
}
