/*
 * Draws a straight line between two end points and keeps the element's box (posX, posY, width,
 * height) as the smallest rectangle around them. Each coordinate can be a pixel value or a
 * percentage of the parent: trySetAttribute stores either, recalculate turns percentages into
 * pixels, and onLoaded then derives the box. paintContent draws relative to the box origin, and
 * onReset moves both points when the box origin has changed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LineShape extends ColorElement {

    public int x1;
    public int y1;
    public int x2;
    public int y2;
    /* percent */private int x2Percent = -1;
    private int y2Percent = -1;

    public LineShape() {
        super();
        this.x1 = this.y1 = this.x2 = this.y2 = 0;
    }

    public final void paintContent(Graphics g, int absX, int absY) {
        g.setColor(labelColor);
        // Subtracting posX and posY makes the points relative to the box: x1 10 and x2 30 give
        // posX 10, so the line runs from absX to absX + 20.
        g.drawLine(absX + x1 - posX, absY + y1 - posY, absX + x2 - posX, absY + y2 - posY);
    }

    /**
     * Sets an attribute with the specified name and value. Implementations
     * should call the base class implementation if the implementation does not
     * recognize the attribute.
     */
    public final boolean trySetAttribute(String name, ScriptVariant value) {
        if ("x".equals(name)) {
            // A string containing "%" is read by dropping its last character, so "50%" stores 50;
            // a plain value clears the percent so recalculate will not overwrite it. Each
            // end-point change resolves percentages and then resizes the box.
            if (value.type == ScriptVariant.STRING && value.toString().indexOf("%") > -1) {
                this.xPercent = Integer.parseInt(value.toString().substring(0, value.toString().length() - 1));
            } else {
                this.xPercent = -1;
                this.x1 = value.toInt();
            }
            recalculate();
            onLoaded();
            return true;
        } else if ("y".equals(name)) {
            if (value.type == ScriptVariant.STRING && value.toString().indexOf("%") > -1) {
                this.yPercent = Integer.parseInt(value.toString().substring(0, value.toString().length() - 1));
            } else {
                this.yPercent = -1;
                this.y1 = value.toInt();
            }
            recalculate();
            onLoaded();
            return true;
        } else if ("x2".equals(name)) {
            if (value.type == ScriptVariant.STRING && value.toString().indexOf("%") > -1) {
                this.x2Percent = Integer.parseInt(value.toString().substring(0, value.toString().length() - 1));
            } else {
                this.x2Percent = -1;
                this.x2 = value.toInt();
            }
            recalculate();
            onLoaded();
            return true;
        } else if ("y2".equals(name)) {
            if (value.type == ScriptVariant.STRING && value.toString().indexOf("%") > -1) {
                this.y2Percent = Integer.parseInt(value.toString().substring(0, value.toString().length() - 1));
            } else {
                this.y2Percent = -1;
                this.y2 = value.toInt();
            }
            recalculate();
            onLoaded();
            return true;
        } else if ("color".equals(name)) {
            this.labelColor = SkComponent.parseColor(value);
            return true;
        }
        return super.trySetAttribute(name, value);
    }

    /**
     * Updates position and size from the line's end points.
     */
    public final void onLoaded() {
        if (deferred) {
            // element isnt ready yet
            return;
        }
        this.posX = Math.min(x1, x2);
        this.posY = Math.min(y1, y2);
        // Both ends are included: points at x 10 and 30 give width 21, and a single point gives a
        // 1 by 1 box.
        this.width = Math.max(x1, x2) - posX + 1;
        this.height = Math.max(y1, y2) - posY + 1;
    }

    public final ScriptVariant tryGetAttribute(String name) {
        // Returns resolved pixel coordinates, not the percent that produced them.
        if ("x".equals(name)) return new ScriptVariant(x1);
        if ("y".equals(name)) return new ScriptVariant(y1);
        if ("x2".equals(name)) return new ScriptVariant(x2);
        if ("y2".equals(name)) return new ScriptVariant(y2);
        if ("color".equals(name)) return new ScriptVariant(labelColor);
        return super.tryGetAttribute(name);
    }

    /**
     * Refreshes the parent's size first so each percentage resolves against the current
     * parentWidth or parentHeight; pixel values are left alone.
     */
    public final void recalculate() {
        updateParentSize();
        if (this.xPercent > -1) {
            this.x1 = SkComponent.percentOf(parentWidth, this.xPercent);
        }
        if (this.yPercent > -1) {
            this.y1 = SkComponent.percentOf(parentHeight, this.yPercent);
        }
        if (this.x2Percent > -1) {
            this.x2 = SkComponent.percentOf(parentWidth, this.x2Percent);
        }
        if (this.y2Percent > -1) {
            this.y2 = SkComponent.percentOf(parentHeight, this.y2Percent);
        }
    }

    /**
     * Returns the xml tagname which represents this element
     *
     * @return the tag name
     */
    public final String getTagName() {
        return "Line";
    }

    public final void onReset() {
        // Moves both ends so the smaller one lands on posX and posY again, keeping length and
        // direction: with x1 10, x2 30 and posX now 40 the offset is -30, giving 40 and 60.
        int offsetX = (x1 < x2 ? x1 : x2) - posX;
        int offsetY = (y1 < y2 ? y1 : y2) - posY;
        if(offsetX != 0) {
            x1 -= offsetX;
            x2 -= offsetX;
        }
        if(offsetY != 0) {
            y1 -= offsetY;
            y2 -= offsetY;
        }
    }
}
