/*
 * Handlers run a CacheNode command against an AppController and can later be disposed of.
 */
package unnamed;

public interface CommandHandler {
  public abstract void handleCommand( CacheNode skmlNode, AppController appController );
  
  public abstract void dispose();
}
