package unnamed;

import com.sonyericsson.ams.Application;
import com.sonyericsson.ams.ApplicationManager;
import com.sonyericsson.ams.NoSuchApplicationException;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;
import javax.microedition.content.ResponseListener;
import javax.microedition.io.PushRegistry;

/**
 * Implementation of CommandHandler to handle AppController method calls from
 * AppLoader element.
 * Supports application management (activation and installation)
 *
 */
public class AppLoader implements CommandHandler, Runnable, ResponseListener {

    private AppController host;
    private ApplicationManager applicationManager;
    private long pushDelay;

    public AppLoader() {
        // Initializes the Application Manager
        applicationManager = ApplicationManager.getApplicationManager();
    }

    public final void handleCommand( CacheNode command, AppController host ) {
        // Stores the host, as some methods may return asynchronously
        this.host = host;
        String action;
        // Performs command
        action = command.method;
        if ( "listapplications".equals( action ) ) {
            // Checks input parameters
            ArgValidator.validate( command.options, 0, 0, command );
            // Lists the installed applications
            command.result = listApplications();
        } else if ( "isrunning".equals( action ) ) {
            // Checks input parameters
            ArgValidator.validate( command.options, 1, 1, command );
            // Checks for names of classes to activate or destroy
            if ( command.options.length > 0 && command.options[0].objectValue instanceof SkmlElement ) {
                command.result = isApplicationRunning( ( SkmlElement ) command.options[0].objectValue );
            } else {
                throw new DetailedException( new ErrorInfo( "Error: wrong number of parameters in isrunning",
                                                            "apploader.isrunning",
                                                            3 ) );
            }
        } else if ( "capabilities".equals( action ) ) {
            // Checks input parameters
            ArgValidator.validate( command.options, 0, 0, command );
            int capabilities = 0;
            // Bit mask of the supported capabilities
            command.result = new ScriptVariant( 1023 );
        } else if ( "installapplication".equals( action ) ) {
            // Checks input parameters
            ArgValidator.validate( command.options, 2, 3, command );
            // Installs the application with arguments
            String jarUrl = null;
            if ( command.options.length > 2 ) {
                jarUrl = command.options[2].toString();
            }
            String jadUrl = command.options[0].toString();
            // The second option names the progress callback
            String callback = command.options[1].toString();
            // Launches the install operation
            installInBackground( callback,
                                 jadUrl,
                                 jarUrl );
        } else if ( "uninstallapplication".equals( action ) ) {
            // Checks input parameters
            ArgValidator.validate( command.options, 2, 2, command );
            // Checks for names of classes to activate or destroy
            if ( command.options.length > 1 && command.options[1].objectValue instanceof SkmlElement ) {
                // Uninstalls the application
                uninstallInBackground( command.options[0].toString(),
                                       ( SkmlElement ) command.options[1].objectValue );
            } else {
                throw new DetailedException( new ErrorInfo( "Error: wrong number of parameters in uninstallapplication",
                                                            "apploader.uninstallapplication",
                                                            3 ) );
            }
        } else if ( "launchapplication".equals( action ) ) {
            // Checks input parameters
            ArgValidator.validate( command.options, 1, 1, command );
            // Checks for names of classes to activate or destroy
            if ( command.options.length > 0 && command.options[0].objectValue instanceof SkmlElement ) {
                // Creates the application using the URI and the arguments
                command.result = launchApplication( ( SkmlElement ) command.options[0].objectValue );
            } else {
                throw new DetailedException( new ErrorInfo( "Error: no application object specified for launchapplication",
                                                            "apploader.launchapplication",
                                                            3 ) );
            }
        } else if ( "closeapplication".equals( action ) ) {
            // Checks input parameters
            ArgValidator.validate( command.options, 1, 1, command );
            // Checks for names of classes to activate or destroy
            if ( command.options.length > 0 && command.options[0].objectValue instanceof SkmlElement ) {
                // Closes the application
                command.result = closeApplication( ( SkmlElement ) command.options[0].objectValue );
            } else {
                throw new DetailedException( new ErrorInfo( "Error: no application object specified for closeapplication",
                                                            "apploader.closeapplication",
                                                            3 ) );
            }
        } else if ( "opendocument".equals( action ) ) {
            // Checks input parameters
            int index = 0;
            ArgValidator.validate( command.options, 1, 1, command );
            // Document might be a URI or a reference
            String document = null;
            if ( command.options.length > index ) {
                document = command.options[index].toString();
                command.result = invokeUrl( document ) ? ScriptVariant.TRUE_VALUE : ScriptVariant.FALSE_VALUE;
                return;
            } else {
                throw new DetailedException( new ErrorInfo( "Error: no document URI specified for opendocument",
                                                            "apploader.opendocument",
                                                            3 ) );
            }
        } else if ( "launchbymimetype".equals( action ) ) {
            // Checks input parameters
            int index = 0;
            ArgValidator.validate( command.options, 1, 1, command );
            // Mime type
            String type = null;
            if ( command.options.length > index ) {
                // Extracts the mime type
                type = command.options[index].toString();
                // Launches the handler for the mime type
                command.result = invokeMimeType( type ) ? ScriptVariant.TRUE_VALUE : ScriptVariant.FALSE_VALUE;
                return;
            } else {
                throw new DetailedException( new ErrorInfo( "Error: no mime type specified for launchbymimetype",
                                                            "apploader.launchbymimetype",
                                                            3 ) );
            }
        } else if ( "registerpush".equals( action ) ) {
            // Checks optional parameters
            ArgValidator.validate( command.options, 1, 1, command );
            // Extracts the delay from the command
            pushDelay = Long.parseLong( command.options[0].toString() );
            // Registers the alarm in a separate thread
            new Thread( this ).start();
            return;
        } else if ( "applicationexists".equals( action ) ) {
            // Checks input parameters
            ArgValidator.validate( command.options, 1, 1, command );
            // Checks for names of classes to activate or destroy
            if ( command.options.length > 0 && command.options[0].objectValue instanceof SkmlElement ) {
                command.result = isApplicationInstalled( ( SkmlElement ) command.options[0].objectValue );
            } else {
                throw new DetailedException( new ErrorInfo( "Error: no application object specified for applicationexists",
                                                            "apploader.applicationexists",
                                                            3 ) );
            }
        } else if ( "openpage".equals( action ) ) {
            // Checks input parameters
            ArgValidator.validate( command.options, 1, 3 , command );
            // Checks the url. Mandatory argument
            if ( command.options.length <= 0 ) {
                throw new DetailedException( new ErrorInfo( "No URL specified for openpage",
                                                            "apploader.openpage",
                                                            3 ) );
            }
            String url = command.options[0].toString();
            try {
                // Show the wait screen
                host.setBusy( true,
                              Localization.getString( "loading" ) );
                boolean exiting = host.midlet.platformRequest( url );
                // Hide the wait screen
                host.setBusy( false,
                              null );
                // Navigates to another page, if requested
                if ( command.options.length >= 2 ) {
                    host.pageRenderer.navigateTo( command.options[1].toString() );
                }
                // Closes the midlet, if platform asked to
                if ( exiting ) {
                    host.exit( false );
                }
                // Operation succeeded
                command.result = ScriptVariant.TRUE_VALUE;
            } catch ( Exception ex ) {
                // Hides the wait screen
                host.setBusy( false,
                              null );
                // Navigates to another page, if requested
                if ( command.options.length == 3 ) {
                    host.pageRenderer.navigateTo( command.options[2].toString() );
                }
                // Operation failed
                command.result = ScriptVariant.FALSE_VALUE;
            }
        } else {
            // Not recognized
            command.result = null;
        }
    }

    /** Invokes the registry without a response listener. */
    private boolean invoke( String destination, String command, String url, String mimeType ) {
        return invokeRegistry( destination,
                               command,
                               url,
                               mimeType,
                               host,
                               null );
    }

    /** Invokes the registry, by using a given path, or by using a request url. */
    public static boolean invokeRegistry( String destination,
                                          String command,
                                          String url,
                                          String mimeType,
                                          AppController host,
                                          ResponseListener listener )
    {
        try {
            // Invokes a registry to activate
            final Registry registry = Registry.getRegistry( AppController.className );
            // Waits for responses
            if ( null != listener ) {
                registry.setListener( listener );
            }
            // Creates the invocation
            final Invocation invocation = new Invocation();
            // Sets the destination application, if any
            if ( null != destination ) {
                invocation.setID( destination );
            }
            // Sets the command to execute, if required
            if ( null != command ) {
                invocation.setAction( command );
            }
            // Sets the URI, if required
            if ( null != url ) {
                invocation.setURL( url );
            }
            // Sets the type, if specified
            if ( null != mimeType ) {
                invocation.setType( mimeType );
            }
            // Asks for response
            invocation.setResponseRequired( listener != null );
            // Invokes the registry
            if ( registry.invoke( invocation ) ) {
                // Invocation requires leaving, checks platform state
                if ( host.platform.isEnabled() ) {
                    // Exits from the current foreground
                    host.resetNavigation();
                } else {
                    // Exits the application
                    host.exit( false );
                }
            }
            // Operation succeeded
            return true;
        } catch ( Exception ex ) {
            // Operation failed
            ex.printStackTrace();
            return false;
        }
    }

    /** Invokes registry to open an URL. */
    private boolean invokeUrl( String url ) {
        return invoke( null,
                       null,
                       url,
                       null );
    }

    /** Invokes registry to open a certain mime type. */
    private boolean invokeMimeType( String mimeType ) {
        return invoke( null,
                       null,
                       null,
                       mimeType );
    }

    /** Called when the invocation is complete. */
    public void invocationResponseNotify( Registry registry ) {
        // Switch back to main
        host.showMain();
    }

    /*
     * Sends the progress information to the MIDlet
     */
    private void notifyProgress( String callback, final int code, final int progress ) {
        if ( callback != null ) {
            // Delivers the results
            ScriptVariant[] params = {
                new ScriptVariant( code ),
                new ScriptVariant( progress )
            };
            host.pageRenderer.callFunction( callback, params );
        }
    }

    /** Starts the installation process. */
    private void installInBackground( final String callback, final String jadUrl, final String jarUrl ) {
        try {
            new InstallTask( this, applicationManager, callback, jadUrl, jarUrl ).start();
        } catch ( RuntimeException exception ) {
            // Ignored
        }
    }

    /** Lists installed applications. */
    private ScriptVariant listApplications() {
        ScriptVariant returnValue = ScriptVariant.newArray( 0 );
        // Counts of listed apps
        int count = 0;
        try {
            // Gets the list of installed MIDlets only
            Application[] installedApps = applicationManager.getApplications();
            SkmlElement appDetails;
            // Iterates the apps to translate the values to ScriptVariant. Only processes apps that allow access to their properties
            for ( int a = 0; a < installedApps.length; ++a ) {
                try {
                    // Gets the application
                    final Application application = installedApps[a];
                    // The object with the app details
                    appDetails = new PropertyMap() {
                        public String iconPath = null;
                        public Application installedApp;
                        // Initializes the application
                        {
                            this.installedApp = application;
                        }
                        // Overrides the method to handle the special icon handling
                        public final ScriptVariant getAttribute( String name ) {
                            // Tries to resolve the icon path
                            if ( "icon".equals( name ) ) {
                                if ( null == iconPath ) {
                                    iconPath = resolveIcon();
                                }
                                if ( null != iconPath ) {
                                    return new ScriptVariant( iconPath );
                                }
                                // No icon
                                return ScriptVariant.UNDEFINED_VALUE;
                            } else {
                                // Invokes the method of the superclass
                                return super.getAttribute( name );
                            }
                        }
                        // Extracts the icon from the MIDlet
                        private String resolveIcon() {
                            // Gets the icon
                            String icon = installedApp.getProperty( "MIDlet-Icon" );
                            if ( null == icon ) {
                                // No icon for this MIDlet
                                return null;
                            } else {
                                // Gets the extension of the icon
                                String type = "";
                                int index = icon.lastIndexOf( '.' );
                                if ( index > -1 ) {
                                    type = icon.substring( index );
                                }
                                // Tries to open it and store in the storage
                                try {
                                    String path = new StringBuffer()
                                        .append( "CA/var/tmpicns/" )
                                        .append( installedApp.getSuiteName() )
                                        .append( installedApp.getVendor() )
                                        .append( type )
                                        .toString();
                                    InputStream from = installedApp.getResourceAsStream( icon );
                                    // Writes the file to the storage
                                    AppController.instance.settings.storeStream( path,
                                                                               from,
                                                                               -1,
                                                                               -1 );
                                    // No errors
                                    return '/' + path;
                                } catch ( IOException ex ) {
                                    // No icon available
                                    return null;
                                }
                            }
                        }
                    };
                    // Stores the attributes of the MIDlet
                    appDetails.setAttribute( "name", new ScriptVariant( application.getSuiteName() ) );
                    appDetails.setAttribute( "isMidlet", ScriptVariant.TRUE_VALUE );
                    appDetails.setAttribute( "vendor", new ScriptVariant( application.getVendor() ) );
                    appDetails.setAttribute( "classname", new ScriptVariant( application.getEntryPoints()[0].className ) );
                    // Stores the attribute array
                    returnValue.putAt( new ScriptVariant( count ), new ScriptVariant( appDetails ) );
                    // Moves to the next application
                    ++count;
                } catch ( NoSuchApplicationException ex ) {
                    // The application is not accessible. Continue listing the other apps
                }
            }
        } catch ( IllegalStateException ex ) {
            // Applications can't be listed. Returns the array filled so far
        }
        // Returns the list of installed applications
        return returnValue;
    }

    /** Activates an application, by using its name and vendor. */
    private ScriptVariant launchApplication( SkmlElement app ) {
        boolean result = false;
        // Checks whether it is a MIDlet or not
        if ( app.getAttribute( "isMidlet" ).toBoolean() ) {
            // Activates it by its name
            result = startOrStopApplication( app.getAttribute( "classname" ).toString(),
                                             app.getAttribute( "vendor" ).toString(),
                                             app.getAttribute( "name" ).toString(),
                                             false );
        }
        // If still couldn't open it, then uses invocation
        if ( !result ) {
            // Extracts destination
            String destination = app.getAttribute( "uid" ).toString();
            // Extracts the command
            String command = app.getAttribute( "arguments" ).toString();
            // Gets the URI
            String uri = app.getAttribute( "uri" ).toString();
            // Extracts the type
            String type = app.getAttribute( "type" ).toString();
            // Invokes the registry
            result = invoke( destination,
                             command,
                             uri,
                             type );
        }
        if ( result ) {
            // Application launched correctly
            return ScriptVariant.TRUE_VALUE;
        } else {
            // Couldn't launch the app
            return ScriptVariant.FALSE_VALUE;
        }
    }

    /** Checks if the application is installed by using its name and vendor. */
    private ScriptVariant isApplicationInstalled( SkmlElement app ) {
        // Suite name of the application
        String name = app.getAttribute( "name" ).toString();
        Application application = null;
        String vendor = app.getAttribute( "vendor" ).toString();
        // Works only for midlets. So can't know other applications are installed
        boolean result = false;
        try {
            // Tries to get the application
            name = app.getAttribute( "name" ).toString();
            vendor = app.getAttribute( "vendor" ).toString();
            // Gets the application
            application = applicationManager.getApplication( name,
                                                             vendor );
            result = application != null;
        } catch ( NoSuchApplicationException ex ) {
            // The application doesn't exist or access is forbidden
        }
        // Returns the result
        if ( result ) {
            // Application is installed
            return ScriptVariant.TRUE_VALUE;
        } else {
            // Not a valid MIDlet
            return ScriptVariant.FALSE_VALUE;
        }
    }

    /** Uninstalls an application. */
    private void uninstallInBackground( final String callback, final SkmlElement app ) {
        try {
            (new UninstallTask(this, applicationManager, callback, app)).start();
        } catch( Exception ex ) {
            // Reports the failure
            notifyProgress( callback,
                            -1,
                            0 );
        }
    }

    /** Checks if application is running. */
    private ScriptVariant isApplicationRunning( SkmlElement app ) {
        // The started application. Initialized to null
        Application application = null;
        // Initializes name
        String name = app.getAttribute( "name" ).toString();
        // Initializes return value
        boolean result = false;
        try {
            // Extracts name and vendor
            String vendor = app.getAttribute( "vendor" ).toString();
            // Tries to get the application, if possible
            application = applicationManager.getApplication( name,
                                                             vendor );
            // Checks if the application is started or not
            result = application.isStarted();
        } catch ( NoSuchApplicationException ex ) {
            // Failed to get the application. The value of result is previously initialized
        }
        // Returns the result
        if ( result ) {
            // Application is running
            return ScriptVariant.TRUE_VALUE;
        } else {
            // Not a valid MIDlet
            return ScriptVariant.FALSE_VALUE;
        }
    }

    /** Closes an application, by using its name and vendor. */
    private ScriptVariant closeApplication( SkmlElement app ) {
        // Initializes return result
        boolean result = false;
        // Initializes name
        String name = app.getAttribute( "name" ).toString();
        // Stops the MIDlet
        result = startOrStopApplication( app.getAttribute( "classname" ).toString(),
                                         app.getAttribute( "vendor" ).toString(),
                                         name,
                                         true );
        if ( result ) {
            // Application closed correctly
            return ScriptVariant.TRUE_VALUE;
        } else {
            // Not a valid MIDlet
            return ScriptVariant.FALSE_VALUE;
        }
    }

    /** Starts or stops an application. */
    private boolean startOrStopApplication( String className, String vendor, String name, boolean shouldClose ) {
        // Gets the application. Initializes to null
        Application application = null;
        try {
            if ( vendor != null ) {
                // Tries to get the application through ApplicationManager
                application = applicationManager.getApplication( name,vendor );
            } else {
                // Tries to get application by name, but not necessarily is correct one
                application = findApplicationBySuiteName( name );
            }
            // Launches or stops the application
            if ( shouldClose ) {
                // Closes it
                application.stop();
            } else if ( className == null ) {
                // Invokes it, using its name
                application.start();
            } else {
                // Invokes it, using the class name
                application.start( className );
            }
            return true;
        } catch ( NoSuchApplicationException ex ) {
            // Application can't be retrieved
        } catch ( NullPointerException ex ) {
            // Application not found or its info is incomplete
        }
        // Couldn't start the application. Returning false
        return false;
    }

    /*
     * Finds an installed application by its suite name
     */
    private static Application findApplicationBySuiteName( String name ) {
        // Application management instances
        ApplicationManager applicationManager = ApplicationManager.getApplicationManager();
        try {
            // Gets the list of installed MIDlets only
            Application[] installedApps = applicationManager.getApplications();
            // Gets the application
            for ( int a = 0; a < installedApps.length; ++a ) {
                try {
                    // Compares the names
                    if ( name.equals( installedApps[a].getSuiteName() ) ) {
                        // Returns the instance
                        return installedApps[a];
                    }
                } catch ( NoSuchApplicationException ex ) {
                    // Continues trying
                }
            }
        } catch ( IllegalStateException ex ) {
            // Applications can't be listed
        }
        // Couldn't find the application
        return null;
    }

    public final void dispose() {
    }

    public void run() {
        String className = AppController.className;
        try {
            PushRegistry.registerAlarm( className, System.currentTimeMillis() + pushDelay );
            host.exit( false );
        } catch ( Exception ex) {
            // Ignore error
        }
    }

    /** Wrapper method to be called by inner threads to forward a progress event. */
    public static void reportProgress( AppLoader loader,
                                       String callback,
                                       int code,
                                       int progress )
    {
        loader.notifyProgress( callback,
                               code,
                               progress );
    }
}
