/*
 * Builds a tree of NodeContainer objects from SAX events, one document at a time. startElement
 * asks ServiceLocator.createHandler for an element per tag, sets its attributes, adds the element
 * returned by completeElement to the current container and pushes it on elementStack; endElement
 * pops and makes the new top current. Non-blank text becomes TextNode children of the current
 * container. parse resets this state, runs the SAX parser with this object as handler and returns
 * the outermost container; it is synchronized because that state lives in fields.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser for skml files which recognizes the tags of those files
 */
public class SkmlXmlParser extends DefaultHandler implements XmlParser {
    private SAXParserFactory parserFactory = null;
    private SAXParser saxParser = null;
    private final Stack elementStack;
    private NodeContainer currentElement;
    private NodeContainer rootElement;
    /**
     * Set once the outermost element is neither an SkComponent nor a ChannelConfig, and passed to
     * createHandler for every later element.
     */
    private boolean rootStarted;
    /**
     * One instance made with the parser and reused across every parse call.
     */
    private final NodeCollection fallbackNode = new NodeCollection();

    public SkmlXmlParser() throws ParserConfigurationException, SAXException {
        super();
        this.parserFactory = SAXParserFactory.newInstance();
        try {
            // external entities are not resolved
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception ignored) {
            // parser does not support these features
        }
        this.saxParser = parserFactory.newSAXParser();
        this.elementStack = new Stack();
    }

    public final synchronized NodeContainer parse(InputStream stream) {
        this.elementStack.removeAllElements();
        this.currentElement = null;
        this.rootStarted = false;
        this.rootElement = null;
        try {
            saxParser.parse(stream, this);
        } catch (SAXException E) {
            // Parse errors become a DetailedException with code 4; I/O errors are only printed,
            // and the root is returned, which is null unless the outermost element had already
            // ended.
            throw new DetailedException(new ErrorInfo("Error parsing xml " + E.getMessage(),"",4));
        } catch (IOException E) {
            E.printStackTrace();
        }
        return this.rootElement;
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
        String characters = new String(ch, start, length);
        // Whitespace-only chunks are skipped and the rest is trimmed; SAX may deliver one text run
        // in several calls, which then gives several TextNodes. Text outside any container is
        // dropped.
        if (characters.trim().length() > 0) {
            TextNode textNode = new TextNode(characters.trim());
            if (currentElement != null) {
                currentElement.add(textNode);
            }
        }
    }

    public void endDocument() throws SAXException {
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        this.elementStack.pop();
        if (this.elementStack.size() > 0) {
            this.currentElement = (NodeContainer) this.elementStack.peek();
        } else {
            // With the stack empty, currentElement still points at the outermost container, which
            // becomes the result.
            this.rootElement = this.currentElement;
            this.currentElement = null;
        }
    }

    public void error(SAXParseException exception) throws SAXException {
    }

    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
    }

    public void startDocument() throws SAXException {
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        SkmlElement element = ServiceLocator.createHandler("system.skml", qName, this.rootStarted);
        // Tested only while the stack is empty, so only the outermost element can set rootStarted.
        if (this.elementStack.size()==0 && !(element instanceof SkComponent) && !(element instanceof ChannelConfig)) {
            this.rootStarted = true;
        }

        // Set before the real attributes, so an attribute named nodeName would replace the tag
        // name.
        element.setAttribute("nodeName", new ScriptVariant(qName));

        SkmlElement node;
        for (int i = 0; i < attributes.getLength(); i++) {
            String name = attributes.getQName(i);
            node = element;
            String s = name;
            node.setAttribute(s, new ScriptVariant(attributes.getValue(name)));
        }

        // The tree receives element.completeElement(), not element itself. When that is null or not a
        // NodeContainer, the shared fallbackNode is pushed so the stack stays balanced, and the
        // children then go into fallbackNode.
        SkmlElement e = element.completeElement();
        if (e != null) {
            if (this.currentElement != null) {
                currentElement.add(e);
            }
            if (e instanceof NodeContainer) {
                this.currentElement = (NodeContainer) e;
                this.elementStack.push(e);
            } else {
                this.currentElement = fallbackNode;
                this.elementStack.push(fallbackNode);
            }
        } else {
            this.currentElement = fallbackNode;
            this.elementStack.push(fallbackNode);
        }
    }
}
