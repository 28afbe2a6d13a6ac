package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws a filled-in ellipse bounded by the width and height of the Node
 * with a solid color and optional border.
 */
public final class EllipseShape extends ColorElement
{

	/**
	 * Draws the ellipse.
	 */
	public final void paintContent (Graphics g, int x, int y)
	{
    	// A color of -1 means no fill. At line 209, -1 likewise means no border.
    	if (bgColor != -1)
    	{
	    	g.setColor (bgColor);
	    	// MIDP arcs cover width+1 by height+1 pixels, so subtracting one keeps the ellipse
	    	// inside the node's bounds.
	    	g.fillArc (x, y, width - 1, height - 1, 0, 360);
    	}
    	if (shapeBorderColor != -1)
    	{
    		g.setColor (shapeBorderColor);
    		g.drawArc (x, y, width - 1, height - 1, 0, 360);
    	}
	}

    /**
     * @see unnamed.ColorElement#trySetAttribute(java.lang.String, unnamed.ScriptVariant)
     */
	public final boolean trySetAttribute (String name, ScriptVariant val)
	{
		// The ellipse adds no attributes of its own, so both accessors only delegate.
		return super.trySetAttribute (name, val);
	}

	/**
	 * @see unnamed.ColorElement#tryGetAttribute(java.lang.String)
	 */
	public final ScriptVariant tryGetAttribute (String name)
	{
		return super.tryGetAttribute (name);
	}

	public final String getTagName()
	{
		return "Ellipse";
	}

}
