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
    var entry = new Object() {
      public String name = null;
      public String type = null;
      public String location = null;
    };
    entry.name = name;
    entry.location = location;
    entry.type = type;
    this.entries.addElement( entry );
  }
}
