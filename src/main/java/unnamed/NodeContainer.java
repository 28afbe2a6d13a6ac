/*
 * Declares an SkmlElement that holds child elements, reached by index or name, with insertion,
 * removal, counting, clearing and adding every element of another container.
 */
package unnamed;

public interface NodeContainer extends SkmlElement {
  public abstract void add( SkmlElement element );

  public abstract void insert( int index, SkmlElement element );

  public abstract SkmlElement removeAt( int index );

  public abstract SkmlElement removeByName( String name );

  public abstract int count();

  public abstract SkmlElement getAt( int index );

  public abstract SkmlElement getByName( String name );

  public abstract void clear();

  public abstract void addAll( NodeContainer container );
}
