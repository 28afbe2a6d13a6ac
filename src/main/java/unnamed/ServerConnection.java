/*
 * Adapts a server socket to the generic Connection interface by closing the held
 * ServerSocketConnection.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.ServerSocketConnection;

public final class ServerConnection implements Connection {
  private ServerSocketConnection socket;
  
  public final void close() throws IOException {
    socket.close();    
  }
}
