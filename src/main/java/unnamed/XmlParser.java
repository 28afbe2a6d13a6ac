package unnamed;

import java.io.InputStream;

/**
 * Turns an SKML document into a node tree and returns the container of its outermost element.
 */
public interface XmlParser {
    NodeContainer parse(InputStream in);
}
