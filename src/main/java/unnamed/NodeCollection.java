/*
 * Keeps child elements in insertion order, plus a name index and a map of script attributes. add
 * and insert index each child under its getContent value when that is not null. A collection's own
 * name is its "name" attribute, so nested collections can be found by name in their parent. The
 * script method getXML walks the tree recursively and writes it as XML text.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class NodeCollection implements NodeContainer {

	public Vector children;
	public Hashtable namedChildren;
	public Hashtable attributes;

	public NodeCollection() {
		children = new Vector();
		namedChildren = new Hashtable();
		attributes = new Hashtable();
	}

	public final void add(SkmlElement e) {
		children.addElement(e);
		
		String name = e.getContent();
		// A later child with the same name replaces the earlier one in the index, while both stay
		// in the ordered list.
		if (name != null) namedChildren.put(name, e);
	}

	/**
	 * Only reads. An index out of range returns null.
	 */
	public final SkmlElement getAt(int index) {
		try {
			return (SkmlElement)children.elementAt(index);
		} catch (ArrayIndexOutOfBoundsException e) {
			return null;
		}
	}
	
	public SkmlElement removeAt(int index) {
		SkmlElement result = getAt(index);
		String name = result.getContent();
		
		children.removeElementAt(index);
		if (name != null) namedChildren.remove(name);
		
		return result;
	}
	
    public final int count() {
    	return children.size();
	}

	public void callMethod(CacheNode req) {
		if ("getXML".equals(req.method)) {
			req.result = toXml(); 
		}
	}

	/**
	 * "length" is computed from the child count and shadows any stored "length". A missing
	 * attribute yields a fresh undefined variant rather than null, and its toString is null.
	 */
	public ScriptVariant getAttribute(String name) {
		if ("length".equals(name)) {
			return new ScriptVariant(count());
		}
		
		ScriptVariant value = (ScriptVariant)attributes.get(name);
		
		if (value == null)
			value = new ScriptVariant();

		return value;
	}
	
	public String getTagName() {
		return "Collection";
	}

	public void setAttribute(String name, ScriptVariant value) {
		attributes.put(name, value);
	}

	public void clear() {
		children.removeAllElements();
	}
	
	public SkmlElement completeElement() {
		return this;
	}

	/**
	 * Returns the "name" attribute as text, or null when it is unset.
	 */
	public String getContent() {
		ScriptVariant value = (ScriptVariant)attributes.get("name");
		
		if (value == null) return null;
		
		return value.toString();
	}
	
	public final void insert(int index, SkmlElement e) {
		children.insertElementAt(e, index);
		
		String name = e.getContent();
		if (name != null) namedChildren.put(name, e);
	}

	public final SkmlElement getByName(String name) {
		return (SkmlElement)namedChildren.get(name);
	}

	public SkmlElement removeByName(String name) {
		SkmlElement where = (SkmlElement)namedChildren.get(name);
		namedChildren.remove(name);
		children.removeElement(where);
		return where;
	}
	
	/**
	 * Copies children in order. The source keeps them, because getAt only reads.
	 */
	public final void addAll(NodeContainer childrenSource) {
		int i = 0, len = childrenSource.count();
		
		while (i < len) {
			add(childrenSource.getAt(i));
			i++;
		}
	}
	
	/**
	 * Returns the attribute names, not the child elements; appendXml relies on this to write each
	 * attribute.
	 */
	public final Enumeration getChildren() {
		return attributes.keys();
	}
	
	private ScriptVariant toXml() {
		StringBuffer sb = new StringBuffer();
		appendXml(this, sb);
		return new ScriptVariant(sb.toString());
	}
	
	private void appendXml(SkmlElement parent, StringBuffer sb) {
		// A missing nodeName gives an undefined variant whose toString is null, so the tag falls
		// back to "object".
		String tagName = parent.getAttribute("nodeName").toString();
		
		if (tagName == null)
			tagName = "object";
		
		sb.append('<');
		sb.append(tagName);
		
		// Hashtable order is not fixed, so attribute order in the output can vary.
		Enumeration e = parent.getChildren();
		while (e.hasMoreElements()) {
			String name = (String) e.nextElement();
			
			if ("nodeName".equals(name)) continue;
			
			String value = parent.getAttribute(name).toString();
			
			sb.append(' ');
			sb.append(name);
			sb.append('=');
			sb.append('\"');
			sb.append(TextEncoder.encodeXmlEntities(value));
			sb.append('\"');
		}
		
		// Example: nodeName "list", attribute id=1 and one text child "hi" give <list
		// id="1">hi</list>, and with no children <list id="1"/>. Text children are appended as
		// they are, without entity encoding.
		if (parent instanceof NodeContainer
				&& ((NodeContainer)parent).count() > 0) {
			sb.append('>');
			
			NodeContainer container = (NodeContainer)parent;
			
			for (int i = 0; i < container.count(); i++) {
				SkmlElement element = container.getAt(i);
				if (element instanceof TextNode)
					sb.append(element.toString());
				else
					appendXml(element, sb);
			}
			
			sb.append("</");
			sb.append(tagName);
			sb.append('>');
		} else {
			sb.append("/>");
		}
	}
}
