/*
 * Lazily builds one shared XmlParser and chooses the element object for each parsed tag.
 */
package unnamed;

public final class ServiceLocator {
  private static XmlParser instance = null;

  public static XmlParser getImplementation() {
    if( instance == null ) {
      // If constructing SkmlXmlParser throws, SkmlLoader is used instead, and that choice is kept
      // for later calls.
      try {
        instance = new SkmlXmlParser();
      } catch( Exception exception ) {
        instance = new SkmlLoader();
      }
    }

    return instance;
  }
  
  /**
   * Before the root is seen, the tag is looked up as "namespace:localName" among PageLoader system
   * elements; after that, or when nothing matches, a new NodeCollection is returned.
   */
  public static SkmlElement createHandler( String namespace, String localName, boolean rootSeen ) {
    SkmlElement skmlElement = null;
    if ( !rootSeen ) {
      skmlElement = PageLoader.createSystemElement ( namespace + ":" + localName );
    } 
    if ( skmlElement == null ) {
      return new NodeCollection();
    }

    return skmlElement;
  }
}
