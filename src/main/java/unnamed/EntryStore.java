/*
 * Collects entries as FormPart objects, each holding a name, location and type, and appends them
 * in call order to the public entries Vector; instances come only from create().
 */
package unnamed;

import java.util.Vector;

public final class EntryStore extends ContentBase {
  public Vector entries = new Vector();

  private EntryStore() {
    new Vector();
  }
  
  public static EntryStore create() {
    return new EntryStore();
  }

  public final void addEntry( String name, String location, String type ) {
    FormPart entry = new FormPart();
    entry.name = name;
    entry.location = location;
    entry.type = type;
    this.entries.addElement( entry );
  }
}
