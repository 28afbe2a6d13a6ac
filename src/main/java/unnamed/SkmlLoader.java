/*
 * Builds an element tree from markup read as UTF-8. parse resets the loader state, hands this
 * loader to a TreeBuilder through its loader field and runs it. startElement, addText and popNode
 * keep a stack of open containers with currentNode on top. When the outermost element is popped it
 * becomes rootNode, which parse returns.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

public final class SkmlLoader implements XmlParser {
	
	public Stack nodeStack;
	/**
	 * Passed to ServiceLocator.createHandler. It is set once a top-level element that is neither
	 * SkComponent nor ChannelConfig appears.
	 */
	public boolean rootSeen;
	public NodeContainer currentNode;
	public NodeContainer rootNode;
	private TreeBuilder treeBuilder;
	public String docName;
	

	public SkmlLoader() {
		this.nodeStack = new Stack();
		this.treeBuilder = new TreeBuilder();
	}

	
	
	public final synchronized NodeContainer parse(InputStream stream) {
		InputStreamReader reader;
		
		try {
			reader = new InputStreamReader(stream, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			reader = new InputStreamReader(stream); 
		} 
		
		return parseStream(reader, stream);
	}

	private NodeContainer parseStream(InputStreamReader reader, InputStream stream) {
		treeBuilder.loader = this;
		nodeStack.removeAllElements();
		currentNode = null;
		rootNode = null;
		rootSeen = false;
		docName = "system.skml";
			
		try {
			try {
				// Reader and stream are both closed even when parsing fails, and close errors are
				// dropped. An IOException is printed, and the root built so far, possibly null, is
				// returned.
				this.treeBuilder.parse(reader);
			} finally {
				try {
					reader.close();
				} catch (Exception finallyException) {
				} finally {
					try {
						stream.close();
					} catch (Exception finallyException) {
					}
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return rootNode;
	}
	
	public final void addText(String s) {
		// Text is trimmed, and dropped when no element is open.
		TextNode text = new TextNode(s.trim());
		
		if (currentNode != null) {
			currentNode.add(text);
		}
	}

	public final void popNode() {
		nodeStack.pop();
		
		if (nodeStack.size() > 0) {
			currentNode = (NodeContainer)nodeStack.peek();
		} else {
			// currentNode still holds the element just popped, the outermost one, so it becomes
			// the root.
			rootNode = currentNode;
			currentNode = null;
		}
	}
	
	public static final NodeCollection EMPTY_NODE = new NodeCollection();
	
	public final void startElement(String namespace, String name, Hashtable attributes) {
		SkmlElement newElement = ServiceLocator.createHandler(docName, namespace,  rootSeen);
		
		if (nodeStack.size() == 0) {
			if (!(newElement instanceof SkComponent) && !(newElement instanceof ChannelConfig))
				rootSeen = true;
		}

		// The tag name is kept as the nodeName attribute, which NodeCollection.appendXml turns
		// back into the tag.
		newElement.setAttribute("nodeName", new ScriptVariant(name));
		
		Enumeration keys = attributes.keys();
		
		while (keys.hasMoreElements()) {
			String key = keys.nextElement().toString();
			String value = attributes.get(key).toString();
			
			newElement.setAttribute(key, new ScriptVariant(value));
		}
		
		SkmlElement parent;

		// completeElement may return another element or null. A non-container or null pushes the
		// shared EMPTY_NODE, so each end tag still pops one entry, and the children of such
		// elements go into EMPTY_NODE.
		if ((parent = newElement.completeElement()) != null) {
			if (currentNode != null) {
				currentNode.add(parent);
			}
			if (parent instanceof NodeContainer) {
				currentNode = (NodeContainer)parent;
				nodeStack.push(parent);
			} else {
				currentNode = EMPTY_NODE;
				nodeStack.push(EMPTY_NODE);
			}
		} else {
			currentNode = EMPTY_NODE;
			nodeStack.push(EMPTY_NODE);
		}
	}
}
