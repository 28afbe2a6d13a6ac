/*
 * Lays out children in a container that scrolls its content continuously in one of four directions
 * and wraps around when the content runs past an edge. Adding a child sends event 119 back into
 * onEvent. That widens the tracked bounds and recomputes the content extents that advanceScroll
 * uses as its wrap limits. Scripts tune the motion through the speed and direction attributes and
 * can jump the scroll position directly. Arrow keys go to fireNavigation first, and other event
 * ids are passed outward through fireEvent.
 */
package unnamed;

public final class Dialog extends Container implements ComponentListener, TreeNode {

    private SkComponent currentElement = null;
    /**
     * Scroll direction. It defaults to NAV_LEFT, and any unrecognised direction attribute value
     * also falls back to it.
     */
    private Byte direction = SkComponent.NAV_LEFT;
    /**
     * Largest right edge (posX + width) over all children, used as the horizontal wrap limit in
     * advanceScroll.
     */
    private int contentRight;
    /**
     * Largest bottom edge (posY + height) over all children, used as the vertical wrap limit.
     */
    private int contentBottom;
    /**
     * Per-axis extents recomputed in updateContentSize; how they are computed depends on the
     * current direction.
     */
    private int contentWidth2;
    private int contentHeight2;
    
    /**
     * Running bounds widened by expandBounds as children are added and never reduced here. They
     * start at 0, so minX and minY only drop below zero for children at negative positions.
     */
    private int minX;
    private int maxX;
    private int minY;
    private int maxY;

    public Dialog() {
        // The default speed of 3 gives a scroll step of (3 + 3) >> 2 = 1 pixel per advance.
        tickInterval = 3;
        fireEvent((byte) 1, null);
    }

    public void addChild(SkComponent child) {
        // The dialog becomes the child's listener, so the child's events arrive in onEvent.
        child.listener = this;
        child.setParent(this);
        child.flags &= ~2;
        children.addElement(child);
        // Shrinks the vector's capacity to its size after every add.
        children.trimToSize();
        // Sends event 119 to itself so the new child's rectangle is folded into the bounds and
        // extents before the next scroll step.
        onEvent(this, (byte) 119, null);
    }


    public synchronized void onEvent(SkComponent source, byte eventId, Object eventSource) {
        switch (eventId) {
            // Acts only while an element is current. Focus moves in the NAV_DOWN direction when
            // the payload is NAV_DOWN and in the NAV_UP direction otherwise.
            case 4:
                if (currentElement != null) {
                    if ((Byte)eventSource == SkComponent.NAV_DOWN)
                        setFocus(false, NAV_DOWN);
                    else
                        setFocus(false, NAV_UP);
                }
                break;
            // Event 119 signals a size change: bounds and extents are recomputed and flag 0x200000
            // is raised on this container.
            case 119:
                expandBounds(source);
                updateContentSize();
                flags |= 0x200000;
                break;
            default:
                // Every other event id propagates outward with its payload unchanged.
                fireEvent(eventId, eventSource);
                break;
        }
    }

    /**
     * Widens the min/max bounds to include the child's rectangle, then rebuilds the extents from
     * all children.
     */
    private final void expandBounds(SkComponent source) {
        if (source.posX + source.width > maxX)
            maxX = source.posX + source.width;
        if (source.posX < minX)
            minX = source.posX;
        if (source.height + source.posY > maxY)
            maxY = source.height + source.posY;
        if (source.posY < minY)
            minY = source.posY;
        updateContentSize();
    }

    public final void updateContentSize() {
        super.updateContentSize();
        //Update bottom and right
        contentRight = contentBottom = contentWidth2 = contentHeight2 = 0;

        // The extents restart at zero on each call, so they never go negative even when every
        // child lies at negative coordinates.
        SkComponent child;
        for (int i = 0; i < children.size(); i++) {
            child = (SkComponent) children.elementAt(i);
            contentRight = contentRight > child.posX + child.width ? contentRight : child.posX + child.width;
            contentBottom = contentBottom > child.posY + child.height ? contentBottom : child.posY + child.height;
            // For horizontal directions the height extent is the lowest bottom edge and the width
            // extent is the widest child. For vertical directions the height extent is the tallest
            // child.
            if (direction == SkComponent.NAV_LEFT || direction == SkComponent.NAV_RIGHT) {
                contentHeight2 = contentHeight2 > child.posY + child.height ? contentHeight2 : child.posY + child.height;
                contentWidth2 = contentWidth2 > child.width ? contentWidth2 : child.width;
            }
            else {
                contentHeight2 = contentHeight2 > child.height ? contentHeight2 : child.height;
                contentWidth2 = contentWidth2 > child.width ? contentWidth2 : child.posX + child.width;
            }
        }

    }

    public boolean animateScroll() {
        return advanceScroll();
    }

    /**
     * Moves the scroll offset one step in the current direction and wraps it to the opposite side
     * once it passes the content extent or the negative viewport size. Example: NAV_LEFT, width
     * 100, contentRight 250 and speed 3 give scrollX 0, 1, ..., 250, then -100, so the content
     * re-enters from the far edge.
     */
    private boolean advanceScroll() {
        if (direction == SkComponent.NAV_UP) {
            if (scrollY < contentBottom) {
                 // The step is (speed + 3) >> 2, which is speed divided by four and rounded up.
                 // Speeds 1 to 4 give 1, speed 10 gives 3, and speed 0 gives 0.
                 scrollY += (tickInterval + 3 >> 2);
            }
            else {
                 scrollY = -height;
            }
        }
        else if (direction == SkComponent.NAV_DOWN) {
            if (scrollY > -height) {
                 scrollY -= (tickInterval + 3 >> 2);
            }
            else {
                 scrollY = contentBottom;
            }
        }
        else if (direction == SkComponent.NAV_LEFT) {
            if (scrollX < contentRight) {
                 scrollX += (tickInterval + 3 >> 2);
            }
            else {
                 scrollX = -width;
            }
        }
        else if (direction == SkComponent.NAV_RIGHT) {
            if (scrollX > -width) {
                 scrollX -= (tickInterval + 3 >> 2);
            }
            else {
                 scrollX = contentRight;
            }
        }

        
        // Reports false only when speed is 0, which is also when the step is 0.
        return (tickInterval != 0);
    }

    public boolean trySetAttribute(String attrName, ScriptVariant value) {
        if ("speed".equals(attrName)) {
            // The speed value becomes tickInterval, which sets the step size in advanceScroll.
            tickInterval = value.toInt();
            return true;
        }
        else if ("direction".equals(attrName)) {
            // Any value other than down, right or up selects NAV_LEFT.
            if ("down".equals(value.toString()))
                direction = NAV_DOWN;
            else if ("right".equals(value.toString()))
                direction = NAV_RIGHT;
            else if ("up".equals(value.toString()))
                direction = NAV_UP;
            else
                direction = NAV_LEFT;
            return true;
        }
        else if (attrName.equals("xscrollpos")) {
            int pos = value.toInt();
            // Both the stored position attribute and the live offset are set, so scrolling resumes
            // from the new position.
            xScrollPos = pos;
            scrollX = pos;
            return true;
        }
        else if (attrName.equals("yscrollpos")) {
            int pos = value.toInt();
            yScrollPos = pos;
            scrollY = pos;
            return true;
        }
        else
            return super.trySetAttribute(attrName, value);
    }

    public ScriptVariant tryGetAttribute(String attrName) {
        if (attrName.equals("speed"))
            return new ScriptVariant(tickInterval);
        else if ("direction".equals(attrName)) {
            if (direction == NAV_DOWN)
                return new ScriptVariant("down");
            else if (direction == NAV_RIGHT)
                return new ScriptVariant("right");
            else if (direction == NAV_UP)
                return new ScriptVariant("up");
            else
                return new ScriptVariant("left");
        }
        else
            return super.tryGetAttribute(attrName);
    }

    /**
     * Focus moves only when fireNavigation returns false and hasFocusableNeighbor reports a
     * neighbour in the key's direction.
     */
    public boolean handleKey(int keyCode) {
        switch (keyCode) {
            case -1: //Up
                if (!fireNavigation(SkComponent.NAV_UP) && hasFocusableNeighbor(SkComponent.NAV_UP))
                    setFocus(false, SkComponent.NAV_UP);

                break;
            case -2: //Down
                if (!fireNavigation(SkComponent.NAV_DOWN) && hasFocusableNeighbor(SkComponent.NAV_DOWN))
                    setFocus(false, SkComponent.NAV_DOWN);

                break;
            // Left and Right check the neighbour in their own direction, then reuse the NAV_UP and
            // NAV_DOWN focus steps.
            case -3: //Left
                if (!fireNavigation(SkComponent.NAV_LEFT) && hasFocusableNeighbor(SkComponent.NAV_LEFT))
                    setFocus(false, SkComponent.NAV_UP);

                break;
            case -4: //Right;
                if (!fireNavigation(SkComponent.NAV_RIGHT) && hasFocusableNeighbor(SkComponent.NAV_RIGHT))
                    setFocus(false, SkComponent.NAV_DOWN);

                break;
            case -5: //Center
                // Center fires event 118 carrying the onClick value; with no onClick it does
                // nothing, but the key still counts as handled.
                if (onClick != null) fireEvent((byte) 118, onClick);
                break;
            default:
                // Keys not listed here are passed to delegateKey and its result is returned; every
                // listed key returns true.
                return delegateKey(keyCode);
        }

        return true;
    }
    public String getTagName() { return "Ticker"; }
}
