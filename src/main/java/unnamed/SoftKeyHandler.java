package unnamed;

/**
 * CommandHandler to handle commands to manage softkeys:
 *   setsoftkey
 *   clearsoftkey
 *   activateendkey
 *   deactivateendkey
 */
public class SoftKeyHandler implements CommandHandler {

    public final void handleCommand( CacheNode command, AppController host ) {
        UiCanvas.getInstance();
        int keyCode;
        String value;
        // Performs command
        if ( "setsoftkey".equals( command.method ) ) {
            ArgValidator.validate( command.options, 2, 2, command );
            // Key name
            if ( command.options.length > 1 ) {
                value = command.options[0].toString();
                // Gets the command name
                String action = command.options[1].toString();
                // Default key code when no side is given
                keyCode = 70;
                if ( "left".equals( value ) ) {
                    // Left softkey
                    keyCode = 2;
                } else if ( "right".equals( value ) ) {
                    // Right softkey
                    keyCode = 3;
                }
                // Registers the softkey
                host.platform.setStatus( keyCode,
                                          action );
                // Nothing to return
                return;
            }
        } else if ( "clearsoftkey".equals( command.method ) ) {
            ArgValidator.validate( command.options, 1, 1, command );
            // Key name
            if ( command.options.length > 0 ) {
                value = command.options[0].toString();
                // Default key code when no side is given
                keyCode = 70;
                if ( "left".equals( value ) ) {
                    // Left softkey
                    keyCode = 2;
                } else if ( "right".equals( value ) ) {
                    // Right softkey
                    keyCode = 3;
                }
                // Clears the key
                host.platform.setCode( keyCode );
                // No result to return
                return;
            }
        } else if ( "activateendkey".equals( command.method ) ) {
            // Registers the end key
            host.platform.setStatus( 7, null );
            // No result to return
            return;
        } else if ( "deactivateendkey".equals( command.method ) ) {
            host.platform.setCode( 7 );
            // No result to return
            return;
        } else {
            // Nothing recognized
            command.result=null;
        }
    }

    public final void dispose() {
    }
}
