/*
 * Keeps an ordered list of child components, sizes and lays itself out around them, paints them
 * inside a padded and scrolled clip, and routes focus, keys, scrollbar presses and script
 * attributes among them. Children report focus changes through onEvent. There the container
 * records focusedChild and moves to the next eligible sibling; when none is left, it blurs itself
 * so the search continues in its parent. Focus moves and script set the scroll targets xScrollPos
 * and yScrollPos, and tick calls animateScroll to carry scrollX and scrollY toward them. Many
 * steps return early while deferred is set, until activate clears it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Serves as listener for its children, since addChild makes it each child's listener. It also
 * receives image-loading messages and exposes its children to script through add, insert, getAt,
 * removeAt and the name lookups.
 */
public class Container
extends SkComponent
implements ComponentListener, MessageListener, TreeNode, NodeContainer {
    private String bgImageName;
    private String selectedBgImageName;
    public int spacing;
    /**
     * Children in index order; this order decides paint order, hit-test priority (the last child
     * wins) and the sequence that focus moves through.
     */
    public Vector children;
    /**
     * Furthest bottom and right edges of any child, in child coordinates, recomputed by
     * updateContentSize; scroll limits, scrollbar visibility and thumb sizes are all derived from
     * these.
     */
    public int contentHeight;
    public int contentWidth;
    private Image bgImage;
    private Image selectedBgImage;
    /**
     * Direct child that currently holds focus; it is set when a child reports event 3 and cleared
     * when that child reports event 4, and getFocusedComponent descends from here.
     */
    public SkComponent focusedChild;
    /**
     * Child that held focus when focus last left it; setFocus(true) gives focus back to it while
     * its 0x2 bit is still set, and removeChild and clear reset it so a detached child is not
     * refocused.
     */
    public SkComponent lastFocusedChild;
    /**
     * scrollX and scrollY are the offsets that children are painted at, while xScrollPos and
     * yScrollPos are the targets that animateScroll moves them toward each tick; code that writes
     * both at once, such as scrollBy and handleScrollPress, makes the move immediate.
     */
    public int scrollY = 0;
    public int scrollX = 0;
    public int yScrollPos = 0;
    public int xScrollPos = 0;
    /**
     * When true and autoscroll (0x40) is clear, scrollToChild and moveFocus step the scroll target
     * by scrollStep instead of jumping to a child's edge.
     */
    public boolean scrollable = false;
    /**
     * Pixels added to or removed from a scroll target per navigation key when stepping; set
     * through the scrollstep attribute.
     */
    private int scrollStep;
    /**
     * animateScroll moves each axis by the remaining distance divided by this value every tick, so
     * 1 finishes in one tick and larger values ease in over several.
     */
    private int scrollSmoothDivisor;
    /**
     * Thumb fill colour; setting the scrollbarcolor attribute also derives the light and dark edge
     * colours from it.
     */
    private int scrollbarColor = 240;
    private int scrollbarLightColor = 0;
    private int scrollbarDarkColor = 0;
    private int scrollbarBgColor = 65535;
    /**
     * Thickness of each scrollbar in pixels, used both for the track drawn in paintScrollbars and
     * for the space added to the insets.
     */
    public int scrollbarSize = 5;
    /**
     * Screen rectangle of the vertical thumb as last painted, read by handleScrollPress to tell a
     * grab on the thumb from a click on the track.
     */
    private int vBarX;
    private int vBarY;
    private int vBarWidth;
    private int vBarHeight;
    /**
     * Pointer y of an active vertical thumb drag, or -1 when none; handleScrollDrag turns its
     * change into scrolling, and paintScrollbars lightens the thumb while it is set.
     */
    private int vDragPos = -1;
    /**
     * Horizontal counterpart of the thumb rectangle above, filled in during painting.
     */
    private int hBarX;
    private int hBarY;
    private int hBarWidth;
    private int hBarHeight;
    /**
     * Pointer x of an active horizontal thumb drag, or -1 when none.
     */
    private int hDragPos = -1;
    /**
     * Set by updateScrollbars; paintScrollbars draws only the bars flagged here.
     */
    private boolean showVBar = false;
    private boolean showHBar = false;
    /**
     * Origin passed to the last paintContent call, kept so paintBackground draws at the same
     * place.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    /**
     * Space reserved at the right (vBarInset) and bottom (hBarInset): padding plus the scrollbar
     * size when that bar is shown. Clip size, visibility tests and scroll limits all subtract
     * these.
     */
    public int vBarInset = 0;
    public int hBarInset = 0;
    /**
     * Inner margin on every side: children are offset by it, and the clip shrinks by it.
     */
    public int padding = 0;
    /**
     * Candidate chosen by moveFocus that was not yet visible; animateScroll keeps scrolling toward
     * it and sets its focused attribute once it overlaps the view, until it becomes focusedChild.
     */
    private SkComponent pendingFocus;

    /**
     * Focuses the first focusable child that may take the focus.
     */
    private static final boolean focusFirstFocusable(final Container container) {
        SkComponent skComponent = null;
        // Walks from the last child to the first and overwrites the candidate on each match, so
        // the lowest-index eligible child wins. A child is eligible when bits 0x2 and 0x400000 are
        // set and one of these holds: it lies fully inside the view on both axes; autoscroll is on
        // and the container is not scrollable; or autoscroll and scrollable are both on and the
        // child overlaps the view.
        for (int i = container.children.size() - 1; i >= 0; --i) {
            final SkComponent child = (SkComponent)container.children.elementAt(i);
            if ((0x2 & child.flags) != 0x0 && (child.flags & 0x400000) != 0x0 && (container.isVisibleHorizontally(child) && container.isVisibleVertically(child) || (container.flags & 0x40) != 0x0 && !container.scrollable || ((container.flags & 0x40) != 0x0 && container.scrollable && container.isFullyVisible(child)))) {
                skComponent = child;
            }
        }
        // Returns false when no child qualifies, including for an empty list, and leaves focus
        // untouched.
        if (skComponent != null) {
            skComponent.setFocus(true, SkComponent.NAV_DOWN);
            return true;
        }
        return false;
    }

    /**
     * Focuses the last focusable child that may take the focus.
     */
    private static final boolean focusLastFocusable(final Container container) {
        SkComponent skComponent = null;
        // Same eligibility test as focusFirstFocusable, but walking forward, so the highest-index
        // eligible child is kept and then focused with NAV_UP.
        for (int i = 0; i <= container.children.size() - 1; ++i) {
            final SkComponent child = (SkComponent)container.children.elementAt(i);
            if ((0x2 & child.flags) != 0x0 && (child.flags & 0x400000) != 0x0 && (container.isVisibleHorizontally(child) && container.isVisibleVertically(child) || (container.flags & 0x40) != 0x0 && !container.scrollable || ((container.flags & 0x40) != 0x0 && container.scrollable && container.isFullyVisible(child)))) {
                skComponent = child;
            }
        }
        if (skComponent != null) {
            skComponent.setFocus(true, SkComponent.NAV_UP);
            return true;
        }
        return false;
    }

    /**
     * Starts with flags 6 plus bit 0x400000, autoscroll on, and 0x200000 pending so that the first
     * tick resizes or lays out the container. The size stays 0 by 0 until children or background
     * images give it one.
     */
    public Container() {
        this.children = new Vector();
        this.scrollStep = 1;
        this.scrollSmoothDivisor = 1;
        this.scrollY = 0;
        this.scrollX = 0;
        this.yScrollPos = 0;
        this.xScrollPos = 0;
        this.flags = 6;
        this.flags |= 0x400000;
        this.setAutoScroll(true);
        this.flags |= 0x200000;
        this.flags |= 0x10;
        this.setSize(0, 0);
    }

    public final void setBgImage(final String bgImageName) {
        // A null name leaves both the stored name and the image as they were.
        if (bgImageName == null) {
            return;
        }
        this.bgImageName = bgImageName;
        try {
            // While asyncImages is on, bit 1 is raised around the load and always dropped in the
            // finally block. assignImage waits on stateFlags bit 0x1 before it stores an image
            // that arrives later through onMessage.
            if (AppController.instance.asyncImages) {
                this.setFlags(1);
            }
            final Image loadImage = AppController.instance.settings.loadImage(bgImageName, this, this.getType());
            // A result equal to Resources.missingImage replaces the image only when none is loaded
            // yet, so a failed reload keeps the previous background.
            if (this.bgImage == null || loadImage != Resources.missingImage) {
                this.bgImage = loadImage;
            }
            this.flags |= 0x4000;
        }
        finally {
            this.clearFlags(1);
        }
    }

    public final void setSelectedBgImage(final String selectedBgImageName) {
        if (selectedBgImageName == null) {
            return;
        }
        this.selectedBgImageName = selectedBgImageName;
        try {
            // Same sequence as setBgImage, using bit 2 and the selected image, which
            // paintBackground draws while the container is focused.
            if (AppController.instance.asyncImages) {
                this.setFlags(2);
            }
            final Image loadImage = AppController.instance.settings.loadImage(selectedBgImageName, this, this.getType());
            if (this.selectedBgImage == null || loadImage != Resources.missingImage) {
                this.selectedBgImage = loadImage;
            }
            this.flags |= 0x4000;
        }
        finally {
            this.clearFlags(2);
        }
    }

    /**
     * Toggles bit 0x40, the same bit the autoscroll script attribute reads and writes; while it is
     * set, scrollToChild jumps the target so the whole child comes into view.
     */
    public final void setAutoScroll(final boolean enabled) {
        if (enabled) {
            this.flags |= 64;
            return;
        }
        this.flags &= 0xFFFFFFBF;
    }

    public final void onExit() {
        try {
            int i = 0;
            // Forwards to every child in order; the catch ends the loop quietly if the Vector
            // shrinks between the size check and elementAt.
            while (i < this.children.size()) {
                ((SkComponent)this.children.elementAt(i)).onExit();
                ++i;
            }
        }
        catch (ArrayIndexOutOfBoundsException ex) {}
    }

    public final void onEnter() {
        try {
            int i = 0;
            while (i < this.children.size()) {
                ((SkComponent)this.children.elementAt(i)).onEnter();
                ++i;
            }
        }
        catch (ArrayIndexOutOfBoundsException ex) {}
    }

    /**
     * The child gets its listener, parent and recalculated size before it joins the list, so the
     * relayout from event 119 measures it with final dimensions. A deferred container skips
     * activating the child, because activate later does that for every child. The child takes bit
     * 0x1000 from the container only if it has bit 0x2. Finally, onLoaded resizes the container to
     * fit its children.
     */
    public void addChild(final SkComponent skComponent) {
        skComponent.listener = this;
        if ((skComponent.flags & 0x2) != 0x0 && (this.flags & 0x1000) != 0x0) {
            skComponent.flags |= 0x1000;
        }
        if (!this.deferred) {
            skComponent.activate();
        }
        skComponent.setParent(this);
        skComponent.recalculate();
        skComponent.onLoaded();
        this.children.addElement(skComponent);
        this.children.trimToSize();
        this.onEvent(this, (byte)119, null);
        // 0x2000000 and 0x4000000 are set by the w and h attributes; the container keeps its size
        // only when both are set.
        if ((this.flags & 0x2000000) == 0x0 || (this.flags & 0x4000000) == 0x0) {
            this.onLoaded();
        }
    }

    /**
     * Same steps as addChild, but the child goes in at index. An index at or past the end appends,
     * while a negative index makes insertElementAt throw.
     */
    public final void insertChild(final SkComponent skComponent, final int index) {
        skComponent.listener = this;
        if ((skComponent.flags & 0x2) != 0x0 && (this.flags & 0x1000) != 0x0) {
            skComponent.flags |= 0x1000;
        }
        if (!this.deferred) {
            skComponent.activate();
        }
        skComponent.setParent(this);
        skComponent.recalculate();
        skComponent.onLoaded();
        if (index >= this.children.size()) {
            this.children.addElement(skComponent);
        }
        else {
            this.children.insertElementAt(skComponent, index);
        }
        this.children.trimToSize();
        this.onEvent(this, (byte)119, null);
        if ((this.flags & 0x2000000) == 0x0 || (this.flags & 0x4000000) == 0x0) {
            this.onLoaded();
        }
    }

    /**
     * Follows focusedChild down through nested TreeNode children to the deepest focused component;
     * a container with no focused child returns itself.
     */
    public final SkComponent getFocusedComponent() {
        if (this.focusedChild == null) {
            return this;
        }
        if (this.focusedChild instanceof TreeNode) {
            return ((TreeNode)this.focusedChild).getFocusedComponent();
        }
        return this.focusedChild;
    }

    /**
     * Depth-first in child order: each child's name is checked, then its subtree, before the next
     * sibling. So a match nested inside child 0 is returned ahead of a direct child 1 with the
     * same name. A null childName throws from equals, and no match gives null.
     */
    public final SkComponent getChildByName(final String childName) {
        try {
            int i = 0;
            while (i < this.children.size()) {
                final SkComponent skComponent = (SkComponent)this.children.elementAt(i);
                if (childName.equals(skComponent.name)) {
                    return skComponent;
                }
                if (skComponent instanceof TreeNode) {
                    final SkComponent childByName;
                    if ((childByName = ((TreeNode)skComponent).getChildByName(childName)) != null) {
                        return childByName;
                    }
                }
                ++i;
            }
            return null;
        }
        catch (ArrayIndexOutOfBoundsException ex) {
            return null;
        }
    }

    /**
     * Drops lastFocusedChild first so a later setFocus(true) cannot restore focus into a detached
     * child. It then detaches the child and fires 119, which recomputes layout, content size and
     * scrollbars, followed by 121. A component that is not in the list still gets a null parent.
     */
    public final void removeChild(final SkComponent skComponent) {
        if (skComponent == this.lastFocusedChild) {
            this.lastFocusedChild = null;
        }
        this.children.removeElement(skComponent);
        skComponent.setParent(null);
        this.children.trimToSize();
        this.onEvent(this, (byte)119, null);
        this.onEvent(this, (byte)121, null);
    }

    /**
     * Detaches every child before emptying the list, then relays out through event 119 as
     * removeChild does.
     */
    public final void clear() {
        try {
            int i = 0;
            while (i < this.children.size()) {
                ((SkComponent)this.children.elementAt(i)).setParent(null);
                ++i;
            }
        }
        catch (ArrayIndexOutOfBoundsException ex) {}
        this.children.removeAllElements();
        this.children.trimToSize();
        this.lastFocusedChild = null;
        this.onEvent(this, (byte)119, null);
        this.onEvent(this, (byte)121, null);
    }

    /**
     * Gaining focus sets bits 0x8 and 0x1 and restores lastFocusedChild while it still has bit
     * 0x2. Otherwise NAV_DOWN or a null direction picks the first eligible child and NAV_UP the
     * last, while other directions focus no child. onFocus is fired as event 124, then event 3
     * carries the direction. onLoaded runs because an empty container's size follows the
     * background image selected by bit 0x8.
     */
    public final void setFocus(final boolean focus, final Byte direction) {
        if (focus) {
            this.flags |= 0x9;
            if (this.lastFocusedChild != null && (this.lastFocusedChild.flags & 0x2) != 0x0) {
                this.lastFocusedChild.setFocus(focus, direction);
            }
            else if (direction == SkComponent.NAV_DOWN) {
                focusFirstFocusable(this);
            }
            else if (direction == SkComponent.NAV_UP) {
                focusLastFocusable(this);
            }
            else if (direction == null) {
                focusFirstFocusable(this);
            }
            if (this.onFocus != null) {
                this.fireEvent((byte)124, this.onFocus);
            }
            this.fireEvent((byte)3, direction);
            this.onLoaded();
            return;
        }
        // Losing focus blurs the focused child first with a null direction, clears 0x8 and sets
        // 0x1. It then fires onBlur as event 124 and event 4 with the direction, so the listener
        // can move focus onward.
        if (this.focusedChild != null) {
            this.focusedChild.setFocus(false, null);
        }
        this.flags &= 0xFFFFFFF7;
        this.flags |= 0x1;
        if (this.onBlur != null) {
            this.fireEvent((byte)124, this.onBlur);
        }
        this.fireEvent((byte)4, direction);
        this.onLoaded();
    }

    /**
     * Handles events that children send to their listener. Codes 2, 118 and 124 and unknown codes
     * pass upward unchanged, 3 and 4 track focus, and 119 relays out. Event 121 and the final path
     * of 4 end by setting bit 0x8000000 and firing 122 with the sender.
     */
    public void onEvent(final SkComponent skComponent, final byte type, final Object data) {
        switch (type) {
            case 2:
            case 118:
            case 124: {
                this.fireEvent(type, data);
                return;
            }
            // A child gained focus, so the container marks itself focused (0x8) and records the
            // child. With autoscroll on and scrollable off, it sets the scroll targets so the
            // child comes fully into view, then reports 3 upward with no data.
            case 3: {
                this.flags |= 0x8;
                if (this.onFocus != null) {
                    this.fireEvent((byte)124, this.onFocus);
                }
                this.focusedChild = skComponent;
                if ((this.flags & 0x40) != 0x0 && !this.scrollable) {
                    if (!this.isVisibleHorizontally(this.focusedChild)) {
                        this.scrollToChild((byte)0, this.focusedChild);
                    }
                    if (!this.isVisibleVertically(this.focusedChild)) {
                        this.scrollToChild((byte)1, this.focusedChild);
                    }
                }
                this.fireEvent(type, null);
                return;
            }
            // A child lost focus, with the travel direction in data. Content size is refreshed
            // first. When the sender is a direct child that is itself a Container, this
            // container's moveFocus then runs to scroll toward the next target.
            case 4: {
                this.updateContentSize();
                if (skComponent instanceof Container && this.children.contains(skComponent)) {
                    this.moveFocus((Byte)data);
                }
                // The old focus index is read before focusedChild is cleared; focusNext and
                // focusPrevious search from it. When nothing was focused it is -1, so the search
                // starts from one end.
                this.lastFocusedChild = this.focusedChild;
                final int indexOf = this.children.indexOf(this.lastFocusedChild);
                if (this.focusedChild == skComponent) {
                    this.focusedChild = null;
                }
                // A null direction means focus left without navigation, so the container blurs
                // itself as well.
                if (data == null) {
                    this.setFocus(false, null);
                }
                // If the container is no longer marked focused, it passes the direction upward by
                // blurring itself instead of picking a sibling.
                if ((this.flags & 0x8) == 0x0) {
                    if ((Byte)data == SkComponent.NAV_DOWN) {
                        this.setFocus(false, SkComponent.NAV_DOWN);
                        return;
                    }
                    if ((Byte)data == SkComponent.NAV_UP) {
                        this.setFocus(false, SkComponent.NAV_UP);
                    }
                    return;
                }
                // Moving down tries the next eligible sibling, and moving up the previous one.
                // When none is found, the container blurs itself in the same direction so its own
                // listener continues the search.
                synchronized (this) {
                    if (data instanceof Byte) {
                        if ((Byte)data == SkComponent.NAV_DOWN) {
                            if (!this.focusNext(indexOf)) {
                                this.setFocus(false, SkComponent.NAV_DOWN);
                            }
                        }
                        else if ((Byte)data == SkComponent.NAV_UP && !this.focusPrevious(indexOf)) {
                            this.setFocus(false, SkComponent.NAV_UP);
                        }
                    }
                }
                break;
            }
            case 119: {
                synchronized (this) {
                    // Order matters: layout first so updateContentSize measures the new child positions,
                    // then the scrollbars use the new extents. After that, scrollX and scrollY
                    // jump straight to their targets instead of animating.
                    this.layout();
                    this.updateContentSize();
                    this.updateScrollbars();
                }
                // Setting 0x200000 makes the next tick lay out again, or resize through onLoaded
                // when the size is not fixed; 0x8000000 makes paintChildren set bit 0x1 on each
                // child.
                this.flags |= 0x8200000;
                this.scrollY = this.yScrollPos;
                this.scrollX = this.xScrollPos;
                return;
            }
            // 121 does no work of its own here; it falls through to the shared 0x8000000 and 122
            // step below.
            case 121: {
                break;
            }
            default: {
                this.fireEvent(type, data);
                return;
            }
        }
        this.flags |= 0x8000000;
        this.fireEvent((byte)122, skComponent);
    }

    /**
     * Takes the largest bottom and right edge over all children, starting from 0, so an empty
     * container reports 0 by 0. For example, children at posY 0 with height 40 and at posY 50 with
     * height 30 give a contentHeight of 80. Nothing changes while the container is deferred.
     */
    public void updateContentSize() {
        if (this.deferred) {
            return;
        }
        this.contentHeight = 0;
        this.contentWidth = 0;
        try {
            for (int i = 0; i < this.children.size(); ++i) {
                final SkComponent skComponent = (SkComponent)this.children.elementAt(i);
                final int bottom = skComponent.posY + skComponent.height;
                this.contentHeight = bottom > this.contentHeight ? bottom : this.contentHeight;
                final int right = skComponent.posX + skComponent.width;
                this.contentWidth = right > this.contentWidth ? right : this.contentWidth;
            }
        }
        catch (ArrayIndexOutOfBoundsException ex) {}
    }

    /**
     * Needs current contentHeight and contentWidth, and shows bars only with drawscrollbar
     * (0x10000) on. The vertical bar appears when the content is taller than the container, or
     * when it is wider and a horizontal bar would leave too little height. With height 100,
     * scrollbarSize 5 and padding 0 the limit is 93, so wide content 95 tall shows it. The
     * horizontal bar then accounts for the width beside a vertical bar.
     */
    public final void updateScrollbars() {
        if (this.deferred) {
            return;
        }
        this.showVBar = false;
        this.vBarInset = this.padding;
        if ((this.flags & 0x10000) != 0x0 && (this.contentHeight > this.height || (this.contentWidth > this.width && this.contentHeight > this.height - this.scrollbarSize - 2 - this.padding * 2))) {
            this.showVBar = true;
            this.vBarInset += this.scrollbarSize;
        }
        this.showHBar = false;
        this.hBarInset = this.padding;
        if ((this.flags & 0x10000) != 0x0 && (this.contentWidth > this.width || (this.showVBar && this.contentWidth > this.width - this.vBarInset - this.padding))) {
            this.showHBar = true;
            this.hBarInset += this.scrollbarSize;
        }
    }

    /**
     * A focused child that is a TreeNode or TextInputField receives every key first, so navigation
     * is resolved at the deepest container. Otherwise -5 fires onClick or forwards to the focused
     * child. -1 to -4 map to NAV_UP, NAV_DOWN, NAV_LEFT and NAV_RIGHT through moveFocus, and other
     * keys go to the focused child or delegateKey. A NullPointerException during handling is
     * swallowed, and the key counts as consumed.
     */
    public boolean handleKey(final int keyCode) {
        if (this.focusedChild != null && (this.focusedChild instanceof TreeNode || this.focusedChild instanceof TextInputField)) {
            return this.focusedChild.handleKey(keyCode);
        }
        try {
            switch (keyCode) {
                case -5: {
                    if (this.onClick != null) {
                        this.fireEvent((byte)118, this.onClick);
                        return true;
                    }
                    if (this.focusedChild != null) {
                        return this.focusedChild.handleKey(keyCode);
                    }
                    return true;
                }
                // When moveFocus returns true and a child is focused, the last child first offers
                // the key to fireNavigation. The key is consumed if the child has no navigation
                // that way and neither this container nor any ancestor has a focusable neighbour;
                // otherwise the child handles it. With nothing focused, the container blurs itself
                // toward NAV_DOWN when fireNavigation declines and a neighbour exists.
                case -4: {
                    if (this.moveFocus(SkComponent.NAV_RIGHT)) {
                        if (this.focusedChild != null) {
                            if (this.children.indexOf(this.focusedChild) == this.children.size() - 1 && this.fireNavigation(SkComponent.NAV_RIGHT)) {
                                return true;
                            }
                            if (!this.focusedChild.hasNavigation(SkComponent.NAV_RIGHT) && !this.hasFocusableNeighbor(SkComponent.NAV_RIGHT)) {
                                return true;
                            }
                            return this.focusedChild.handleKey(keyCode);
                        }
                        if (!this.fireNavigation(SkComponent.NAV_RIGHT) && this.hasFocusableNeighbor(SkComponent.NAV_RIGHT)) {
                            this.setFocus(false, SkComponent.NAV_DOWN);
                            return true;
                        }
                    }
                    return true;
                }
                // Mirror of the right-key case: index 0 is the edge that offers the key to
                // fireNavigation, and blurring uses NAV_UP.
                case -3: {
                    if (this.moveFocus(SkComponent.NAV_LEFT)) {
                        if (this.focusedChild != null) {
                            if (this.children.indexOf(this.focusedChild) == 0 && this.fireNavigation(SkComponent.NAV_LEFT)) {
                                return true;
                            }
                            if (!this.focusedChild.hasNavigation(SkComponent.NAV_LEFT) && !this.hasFocusableNeighbor(SkComponent.NAV_LEFT)) {
                                return true;
                            }
                            return this.focusedChild.handleKey(keyCode);
                        }
                        if (!this.fireNavigation(SkComponent.NAV_LEFT) && this.hasFocusableNeighbor(SkComponent.NAV_LEFT)) {
                            this.setFocus(false, SkComponent.NAV_UP);
                            return true;
                        }
                    }
                    return true;
                }
                // Bits 0x80, 0x100 and 0x400 gate the down key. With onClick set and 0x80 on, the
                // key only clears 0x100 and is consumed. With no onClick and 0x400 on, 0x100 is
                // cleared and 0x80 set before navigation continues.
                case -2: {
                    if (this.onClick != null) {
                        if ((this.flags & 0x80) != 0x0) {
                            this.flags &= 0xFFFFFEFF;
                            return true;
                        }
                    }
                    else if ((this.flags & 0x400) != 0x0) {
                        this.flags &= 0xFFFFFEFF;
                        this.flags |= 0x80;
                    }
                    // Then the same edge handling as the right key follows, using the last child
                    // and NAV_DOWN.
                    if (this.moveFocus(SkComponent.NAV_DOWN)) {
                        if (this.focusedChild != null) {
                            if (this.children.indexOf(this.focusedChild) == this.children.size() - 1 && this.fireNavigation(SkComponent.NAV_DOWN)) {
                                return true;
                            }
                            if (!this.focusedChild.hasNavigation(SkComponent.NAV_DOWN) && !this.hasFocusableNeighbor(SkComponent.NAV_DOWN)) {
                                return true;
                            }
                            return this.focusedChild.handleKey(keyCode);
                        }
                        if (!this.fireNavigation(SkComponent.NAV_DOWN) && this.hasFocusableNeighbor(SkComponent.NAV_DOWN)) {
                            this.setFocus(false, SkComponent.NAV_DOWN);
                            return true;
                        }
                    }
                    return true;
                }
                case -1: {
                    // With onClick set and 0x80 on, the up key only sets 0x100; otherwise
                    // navigation mirrors the down key from index 0 with NAV_UP.
                    if (this.onClick != null && (this.flags & 0x80) != 0x0) {
                        this.flags |= 0x100;
                        return true;
                    }
                    if (this.moveFocus(SkComponent.NAV_UP)) {
                        if (this.focusedChild != null) {
                            if (this.children.indexOf(this.focusedChild) == 0 && this.fireNavigation(SkComponent.NAV_UP)) {
                                return true;
                            }
                            if (!this.focusedChild.hasNavigation(SkComponent.NAV_UP) && !this.hasFocusableNeighbor(SkComponent.NAV_UP)) {
                                return true;
                            }
                            return this.focusedChild.handleKey(keyCode);
                        }
                        if (!this.fireNavigation(SkComponent.NAV_UP) && this.hasFocusableNeighbor(SkComponent.NAV_UP)) {
                            this.setFocus(false, SkComponent.NAV_UP);
                            return true;
                        }
                    }
                    return true;
                }
                default: {
                    if (this.focusedChild != null) {
                        return this.focusedChild.handleKey(keyCode);
                    }
                    return this.delegateKey(keyCode);
                }
            }
        }
        catch (NullPointerException ex) {
            return true;
        }
    }

    public final void onKeyRepeated(final int keyCode) {
        // Navigation runs on repeat. focusedChild is read afterwards, so the repeat goes to
        // whichever child holds focus after the move.
        this.handleKey(keyCode);
        if (this.focusedChild != null) {
            this.focusedChild.onKeyRepeated(keyCode);
        }
    }

    public final void onKeyReleased(final int keyCode) {
        // Only the focused child sees key releases; with nothing focused, the release is dropped.
        if (this.focusedChild != null) {
            this.focusedChild.onKeyReleased(keyCode);
        }
    }

    /**
     * While focused (0x8), the first available of the selected image, selected colour, plain image
     * and plain colour is drawn; otherwise only the plain image or plain colour is used. A colour
     * of -1 means none. Images are tiled over the full width and height at the last paint origin.
     */
    public final void paintBackground(final Graphics graphics) {
        if ((this.flags & 0x8) != 0x0) {
            if (this.selectedBgImage != null) {
                drawTiledImage(graphics, this.selectedBgImage, this.offsetX, this.offsetY, this.width, this.height);
            }
            else if (this.selectedBgColor != -1) {
                graphics.setColor(this.selectedBgColor);
                graphics.fillRect(0 + this.offsetX, 0 + this.offsetY, this.width, this.height);
            }
            else if (this.bgImage != null) {
                drawTiledImage(graphics, this.bgImage, this.offsetX, this.offsetY, this.width, this.height);
            }
            else if (this.bgColor != -1) {
                graphics.setColor(this.bgColor);
                graphics.fillRect(0 + this.offsetX, 0 + this.offsetY, this.width, this.height);
            }
        }
        else if (this.bgImage != null) {
            drawTiledImage(graphics, this.bgImage, this.offsetX, this.offsetY, this.width, this.height);
        }
        else if (this.bgColor != -1) {
            graphics.setColor(this.bgColor);
            graphics.fillRect(0 + this.offsetX, 0 + this.offsetY, this.width, this.height);
        }
    }

    /**
     * Records the origin for paintBackground, then paints background, children and scrollbars in
     * that order so the bars stay on top. The clip is read before paintChildren changes it, and
     * paintScrollbars restores these values.
     */
    public final void paintContent(final Graphics graphics, final int offsetX, final int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.paintBackground(graphics);
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        this.paintChildren(graphics, clipX, clipY, clipWidth, clipHeight, offsetX, offsetY);
        this.paintScrollbars(graphics, clipX, clipY, clipWidth, clipHeight, offsetX, offsetY);
    }

    /**
     * The clip is set again before every child because a child's paint may change it. Its left and
     * top move in by padding, and its size loses the inset, which already includes padding, so
     * children stay off the scrollbars. Each child's base is origin minus scroll plus padding:
     * origin 10, scrollY 40 and padding 4 give -26.
     */
    public final void paintChildren(final Graphics graphics, final int clipX, final int clipY, final int clipWidth, final int clipHeight, final int originX, final int originY) {
        try {
            for (int i = 0; i < this.children.size(); ++i) {
                final SkComponent skComponent = (SkComponent)this.children.elementAt(i);
                if ((this.flags & 0x8000000) != 0x0) {
                    skComponent.flags |= 0x1;
                }
                graphics.setClip(this.padding + clipX, this.padding + clipY, clipWidth - this.vBarInset - this.padding, clipHeight - this.hBarInset - this.padding);
                skComponent.paint(graphics, -this.scrollX + originX + this.padding, -this.scrollY + originY + this.padding);
            }
        }
        catch (ArrayIndexOutOfBoundsException ex) {}
        if ((this.flags & 0x800000) != 0x0) {
            // the first child is drawn again after the last one
            final SkComponent last = (SkComponent)this.children.lastElement();
            final SkComponent first = (SkComponent)this.children.firstElement();
            if ((this.flags & 0x8000000) != 0x0) {
                first.flags |= 0x1;
            }
            graphics.setClip(this.padding + clipX, this.padding + clipY, clipWidth - this.vBarInset - this.padding, clipHeight - this.hBarInset - this.padding);
            // The repeated first child is placed at the last child's posX + width and posY +
            // height, shifted only by the scroll offset.
            first.paint(graphics, last.posX + last.width - this.scrollX, last.posY + last.height - this.scrollY);
        }
    }

    /**
     * Each track runs along the right or bottom edge and is shortened by scrollbarSize + 2 when
     * the other bar is shown, leaving the corner free. Graphics is translated to the bar's corner
     * for drawing and translated back afterwards.
     */
    public final void paintScrollbars(final Graphics graphics, final int clipX, final int clipY, final int clipWidth, final int clipHeight, final int originX, final int originY) {
        int trackHeight = 0;
        int thumbHeight = 0;
        if (this.showVBar) {
            final int reserved = this.showHBar ? this.scrollbarSize + 2 : 0;
            final int barX = originX + this.width - this.scrollbarSize;
            final int barY = originY;
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            graphics.translate(barX, barY);
            graphics.setColor(this.scrollbarBgColor);
            graphics.fillRect(0, 0, this.scrollbarSize, this.height - reserved);
            graphics.setColor(this.scrollbarColor);
            int thumbY;
            try {
                trackHeight = this.height - reserved;
                int range;
                // With bit 0x800000, the scroll range is the whole content height rather than the
                // content less the visible part.
                if ((this.flags & 0x800000) != 0x0) {
                    range = this.contentHeight;
                }
                else {
                    range = this.contentHeight - this.height + this.padding + this.hBarInset;
                }
                // Thumb length is the visible height over the content height plus 20, scaled to
                // the track. With height 100, no padding or horizontal bar, and contentHeight 300,
                // the thumb is 100*100/320 = 31 and the range is 200. A scrollY of 100 then places
                // the thumb at 100*69/200 = 34.
                thumbHeight = (this.height - this.padding - this.hBarInset) * trackHeight / (this.contentHeight + 20 + this.padding + this.hBarInset);
                thumbY = this.scrollY * (trackHeight - thumbHeight) / range;
            }
            catch (ArithmeticException ex) {
                thumbY = this.scrollY * (trackHeight - thumbHeight);
            }
            if (this.vDragPos > -1) {
                graphics.setColor((this.scrollbarColor + 16777215) >> 1);
            }
            // The thumb's screen rectangle is stored from the translated origin so that
            // handleScrollPress can test presses against it.
            this.vBarX = graphics.getTranslateX();
            this.vBarY = graphics.getTranslateY() + thumbY;
            this.vBarWidth = this.scrollbarSize;
            this.vBarHeight = thumbHeight;
            // The drawn position is clamped so that the thumb stays within the container height.
            if (thumbY < 0) {
                thumbY = 0;
            }
            else if (thumbY > this.height - thumbHeight) {
                thumbY = this.height - thumbHeight;
            }
            graphics.fillRect(0, thumbY, this.scrollbarSize, thumbHeight);
            // Dark lines on the left and bottom edges and light lines on the right and top give
            // the thumb a bevel.
            graphics.setColor(this.scrollbarDarkColor);
            graphics.drawLine(0, thumbY, 0, thumbY + thumbHeight - 1);
            graphics.drawLine(0, thumbY + thumbHeight - 1, this.scrollbarSize - 1, thumbY + thumbHeight - 1);
            graphics.setColor(this.scrollbarLightColor);
            graphics.drawLine(this.scrollbarSize - 1, thumbY, this.scrollbarSize - 1, thumbY + thumbHeight - 1);
            graphics.drawLine(1, thumbY, this.scrollbarSize, thumbY);
            graphics.translate(-barX, -barY);
        }
        int trackWidth = 0;
        int thumbWidth = 0;
        if (this.showHBar) {
            final int reserved = this.showVBar ? this.scrollbarSize + 2 : 0;
            final int barX = originX;
            final int barY = originY + this.height - this.scrollbarSize;
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            graphics.translate(barX, barY);
            graphics.setColor(this.scrollbarBgColor);
            graphics.fillRect(0, 0, this.width - reserved, this.scrollbarSize);
            graphics.setColor(this.scrollbarColor);
            int thumbX;
            try {
                trackWidth = this.width - reserved;
                int range;
                if ((this.flags & 0x800000) != 0x0) {
                    range = this.contentWidth;
                }
                else {
                    range = this.contentWidth - this.width + this.padding + this.vBarInset;
                }
                // The horizontal thumb length uses the full width rather than the width less
                // padding and inset; the range, fallback and clamping follow the vertical bar.
                thumbWidth = this.width * trackWidth / (this.contentWidth + 20);
                thumbX = this.scrollX * (trackWidth - thumbWidth) / range;
            }
            catch (ArithmeticException ex) {
                thumbX = this.scrollX * (trackWidth - thumbWidth);
            }
            if (this.hDragPos > -1) {
                graphics.setColor((this.scrollbarColor + 16777215) >> 1);
            }
            else {
                graphics.setColor(this.scrollbarColor);
            }
            this.hBarX = graphics.getTranslateX() + thumbX;
            this.hBarY = graphics.getTranslateY();
            this.hBarWidth = thumbWidth;
            this.hBarHeight = this.scrollbarSize;
            if (thumbX < 0) {
                thumbX = 0;
            }
            else if (thumbX > this.width - thumbWidth) {
                thumbX = this.width - thumbWidth;
            }
            graphics.fillRect(thumbX, 0, thumbWidth, this.scrollbarSize);
            graphics.setColor(this.scrollbarDarkColor);
            graphics.drawLine(thumbX, 0, thumbX, this.scrollbarSize - 1);
            graphics.drawLine(thumbX, this.scrollbarSize - 1, thumbX + thumbWidth - 1, this.scrollbarSize - 1);
            graphics.setColor(this.scrollbarLightColor);
            graphics.drawLine(thumbX + 1, 0, thumbX + thumbWidth - 1, 0);
            graphics.drawLine(thumbX + thumbWidth - 1, 0, thumbX + thumbWidth - 1, this.scrollbarSize - 1);
            graphics.translate(-barX, -barY);
        }
    }

    /**
     * Returns true when anything moved, after firing 121. While 0x200000 is pending and the size
     * is not fixed by both w and h, onLoaded resizes the container and the tick ends without
     * ticking children. With a fixed size, the pending bit instead triggers measurement,
     * scrollbars and layout. Bit 0x10000000 refreshes content size and scrollbars on every tick.
     */
    public final boolean tick(final long timestamp) {
        if ((this.flags & 0x200000) != 0x0 && ((this.flags & 0x2000000) == 0x0 || (this.flags & 0x4000000) == 0x0)) {
            synchronized (this) {
                this.onLoaded();
                this.flags &= 0xFFDFFFFF;
            }
            return false;
        }
        if ((this.flags & 0x200000) != 0x0) {
            this.updateContentSize();
            this.updateScrollbars();
            this.layout();
            this.flags &= 0xFFDFFFFF;
        }
        else if ((this.flags & 0x10000000) != 0x0) {
            this.updateContentSize();
            this.updateScrollbars();
        }
        boolean changed = false;
        try {
            // Every child is ticked even after one reports a change, so all of them advance
            // together.
            for (int i = 0; i < this.children.size(); ++i) {
                if (((SkComponent)this.children.elementAt(i)).tick(timestamp)) {
                    changed = true;
                }
            }
        }
        catch (ArrayIndexOutOfBoundsException ex) {}
        // animateScroll is evaluated first in this condition, so scrolling advances on every tick
        // whether or not a child changed.
        if (!this.animateScroll() && !changed) {
            return false;
        }
        this.fireEvent((byte)121, null);
        return true;
    }

    /**
     * Moves each offset part of the way to its target: the distance divided by
     * scrollSmoothDivisor, but at least one pixel. With divisor 4 and distance 100 the steps are
     * 25, 18, 14, 10 and so on, then single pixels once the quotient reaches 0. Returns true if
     * either axis moved.
     */
    public boolean animateScroll() {
        final int distanceY = this.yScrollPos - this.scrollY;
        int stepY = 0;
        if (distanceY != 0 && (stepY = distanceY / this.scrollSmoothDivisor) == 0) {
            stepY = ((distanceY < 0) ? -1 : 1);
        }
        this.scrollY += stepY;
        final int distanceX = this.xScrollPos - this.scrollX;
        final boolean movedY = stepY != 0;
        int stepX = 0;
        if (distanceX != 0 && (stepX = distanceX / this.scrollSmoothDivisor) == 0) {
            stepX = ((distanceX < 0) ? -1 : 1);
        }
        this.scrollX += stepX;
        // With autoscroll and scrollable both on, a pending target that now overlaps the view is
        // scrolled fully into view and gets its focused attribute set; this repeats each tick
        // until it becomes focusedChild.
        if ((this.flags & 0x40) != 0x0 && this.scrollable && this.pendingFocus != null && this.pendingFocus != this.focusedChild && this.isFullyVisible(this.pendingFocus)) {
            if (!this.isVisibleVertically(this.pendingFocus)) {
                this.scrollToChild((byte)1, this.pendingFocus);
            }
            if (!this.isVisibleHorizontally(this.pendingFocus)) {
                this.scrollToChild((byte)0, this.pendingFocus);
            }
            this.pendingFocus.setAttribute("focused", ScriptVariant.TRUE_VALUE);
        }
        return movedY | stepX != 0;
    }

    /**
     * Clamps the delta so scrollY stays between 0 and contentHeight less the visible height, then
     * copies the result to the target so there is no animation. For example, scrollY 50 with a
     * delta of -80 becomes a delta of -50, leaving scrollY at 0.
     */
    private final void scrollBy(int scrollY, int scrollX) {
        if (scrollY != 0) {
            if (scrollY < -this.scrollY) {
                scrollY = -this.scrollY;
            }
            if (scrollY > this.contentHeight - (this.scrollY + this.height - this.padding - this.hBarInset)) {
                scrollY = this.contentHeight - (this.scrollY + this.height - this.padding - this.hBarInset);
            }
            this.scrollY += scrollY;
            this.yScrollPos = this.scrollY;
        }
        if (scrollX != 0) {
            if (scrollX < -this.scrollX) {
                scrollX = -this.scrollX;
            }
            if (scrollX > this.contentWidth - (this.scrollX + this.width - this.padding - this.vBarInset)) {
                scrollX = this.contentWidth - (this.scrollX + this.width - this.padding - this.vBarInset);
            }
            this.scrollX += scrollX;
            this.xScrollPos = this.scrollX;
        }
    }

    public final boolean focusPrevious(final int index) {
        try {
            // Searches the children below index for an eligible one; unlike focusLastFocusable,
            // overlapping the view is not enough. It wraps only when wrap (0x40000) is set and index
            // is the first focusable index. With autoscroll plus scrollable, it wraps through
            // findNextFocusable and scrolls the target in; otherwise it goes to the last eligible
            // child.
            for (int i = index - 1; i >= 0; --i) {
                final SkComponent skComponent;
                if (((skComponent = (SkComponent)this.children.elementAt(i)).flags & 0x2) != 0x0 && (skComponent.flags & 0x400000) != 0x0 && ((this.isVisibleHorizontally(skComponent) && this.isVisibleVertically(skComponent)) || ((this.flags & 0x40) != 0x0 && !this.scrollable))) {
                    skComponent.setFocus(true, SkComponent.NAV_UP);
                    return true;
                }
            }
            if ((this.flags & 0x40000) != 0x40000 || this.findFirstFocusableIndex() != index) {
                return false;
            }
            if ((this.flags & 0x40) != 0x0 && this.scrollable) {
                final SkComponent nextFocusable;
                if ((nextFocusable = this.findNextFocusable(SkComponent.NAV_UP)) == null) {
                    return false;
                }
                if (!this.isVisibleVertically(nextFocusable)) {
                    this.scrollToChild((byte)1, nextFocusable);
                }
                if (!this.isVisibleHorizontally(nextFocusable)) {
                    this.scrollToChild((byte)0, nextFocusable);
                }
                nextFocusable.setFocus(true, SkComponent.NAV_UP);
                return true;
            }
            return focusLastFocusable(this);
        }
        catch (NullPointerException ex) {
            try {
                for (int i = 0; i < this.children.size(); ++i) {
                    final SkComponent skComponent;
                    if (((skComponent = (SkComponent)this.children.elementAt(i)).flags & 0x2) != 0x0 && (skComponent.flags & 0x400000) != 0x0 && ((this.isVisibleHorizontally(skComponent) && this.isVisibleVertically(skComponent)) || ((this.flags & 0x40) != 0x0 && !this.scrollable))) {
                        skComponent.setFocus(true, SkComponent.NAV_UP);
                        return true;
                    }
                    if (skComponent == this.children.firstElement()) {
                        return true;
                    }
                }
                return false;
            }
            catch (ArrayIndexOutOfBoundsException ex2) {
                return false;
            }
        }
    }

    public final boolean focusNext(final int index) {
        try {
            try {
                // Mirror of focusPrevious: it searches above index and wraps only from the last
                // focusable index, to the first eligible child.
                for (int i = index + 1; i <= this.children.size() - 1; ++i) {
                    final SkComponent skComponent;
                    if (((skComponent = (SkComponent)this.children.elementAt(i)).flags & 0x2) != 0x0 && (skComponent.flags & 0x400000) != 0x0 && ((this.isVisibleHorizontally(skComponent) && this.isVisibleVertically(skComponent)) || ((this.flags & 0x40) != 0x0 && !this.scrollable))) {
                        skComponent.setFocus(true, SkComponent.NAV_DOWN);
                        return true;
                    }
                }
            }
            catch (ArrayIndexOutOfBoundsException ex) {}
            if ((this.flags & 0x40000) != 0x40000 || this.findLastFocusableIndex() != index) {
                return false;
            }
            if ((this.flags & 0x40) != 0x0 && this.scrollable) {
                final SkComponent nextFocusable;
                if ((nextFocusable = this.findNextFocusable(SkComponent.NAV_DOWN)) == null) {
                    return false;
                }
                if (!this.isVisibleVertically(nextFocusable)) {
                    this.scrollToChild((byte)1, nextFocusable);
                }
                if (!this.isVisibleHorizontally(nextFocusable)) {
                    this.scrollToChild((byte)0, nextFocusable);
                }
                nextFocusable.setFocus(true, SkComponent.NAV_DOWN);
                return true;
            }
            return focusFirstFocusable(this);
        }
        catch (NullPointerException ex2) {
            try {
                for (int i = 0; i < this.children.size(); ++i) {
                    final SkComponent skComponent;
                    if (((skComponent = (SkComponent)this.children.elementAt(i)).flags & 0x2) != 0x0 && (skComponent.flags & 0x400000) != 0x0 && ((this.isVisibleHorizontally(skComponent) && this.isVisibleVertically(skComponent)) || ((this.flags & 0x40) != 0x0 && !this.scrollable))) {
                        skComponent.setFocus(true, SkComponent.NAV_DOWN);
                        return true;
                    }
                    if (skComponent == this.children.lastElement()) {
                        return true;
                    }
                }
                return false;
            }
            catch (ArrayIndexOutOfBoundsException ex3) {
                return false;
            }
        }
    }

    /**
     * Sizes the container to its children unless it is deferred or both w and h are fixed. The
     * bottom starts at spacing, never below 0, and a child whose bottom passes the running value
     * moves it to that bottom plus spacing. With spacing 4 and bottoms 20, 22, 50 in order, the
     * value goes 24, 24, 54. The width is the rightmost edge plus spacing on both sides. Without
     * children, a background image supplies the size.
     */
    public final void onLoaded() {
        if (this.deferred) {
            return;
        }
        if ((this.flags & 0x2000000) != 0x0 && (this.flags & 0x4000000) != 0x0) {
            return;
        }
        int contentBottom = Math.max(0, this.spacing);
        int contentRight = 0;
        if (this.children.size() > 0) {
            try {
                for (int i = 0; i < this.children.size(); ++i) {
                    final SkComponent skComponent;
                    final int n3;
                    if ((n3 = (skComponent = (SkComponent)this.children.elementAt(i)).posY + skComponent.height) > contentBottom) {
                        contentBottom = n3 + this.spacing;
                    }
                    final int n4;
                    if ((n4 = skComponent.posX + skComponent.width) > contentRight) {
                        contentRight = n4;
                    }
                }
            }
            catch (ArrayIndexOutOfBoundsException ex) {}
        }
        else if (this.selectedBgImage != null && (this.flags & 0x8) != 0x0) {
            contentBottom = this.selectedBgImage.getHeight();
            contentRight = this.selectedBgImage.getWidth();
        }
        else if (this.bgImage != null) {
            contentBottom = this.bgImage.getHeight();
            contentRight = this.bgImage.getWidth();
        }
        // setSize takes height first and then width, matching its calls in trySetAttribute.
        this.setSize(contentBottom, contentRight + this.spacing * 2);
    }

    /**
     * Message 3 carries a loaded Image in data. It is stored under whichever background name
     * matches, bits 0x8200000 schedule a relayout on the next tick, and 121 is fired. Other codes
     * are ignored.
     */
    public final void onMessage(final byte messageCode, final String imageName, final Object data) {
        switch (messageCode) {
            case 3: {
                final Image image = (Image)data;
                this.assignImage(imageName, image);
                if (image.getHeight() > this.height) {
                    image.getHeight();
                }
                if (image.getWidth() > this.width) {
                    image.getWidth();
                }
                this.flags |= 0x8200000;
                this.fireEvent((byte)121, this);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * A name that matches both background names sets both images. Before storing, each branch
     * waits up to 100 sleeps of 10 ms for its stateFlags bit to clear. It then clears the bit
     * itself, so the store goes ahead even when the wait runs out.
     */
    private void assignImage(final String imageName, final Image image) {
        if (imageName.equals(this.bgImageName)) {
            int tries = 0;
            while (tries < 100 && (this.stateFlags & 0x1) != 0x0) {
                try {
                    Thread.sleep(10L);
                }
                catch (Exception ex) {}
                ++tries;
            }
            this.clearFlags(1);
            this.bgImage = image;
        }
        if (imageName.equals(this.selectedBgImageName)) {
            int tries = 0;
            while (tries < 100 && (this.stateFlags & 0x2) != 0x0) {
                try {
                    Thread.sleep(10L);
                }
                catch (Exception ex2) {}
                ++tries;
            }
            this.clearFlags(2);
            this.selectedBgImage = image;
        }
    }

    /**
     * Unlike getChildByName, only direct children are compared; no match gives null.
     */
    public final SkComponent findChild(final String childName) {
        try {
            for (int i = 0; i < this.children.size(); ++i) {
                final SkComponent skComponent;
                if ((skComponent = (SkComponent)this.children.elementAt(i)).name.equals(childName)) {
                    return skComponent;
                }
            }
            return null;
        }
        catch (ArrayIndexOutOfBoundsException ex) {
            return null;
        }
    }

    /**
     * Joins names with dots down the focus chain. A container named menu that focuses list, which
     * focuses item, gives menu.list.item; an unfocused container returns just its own name.
     */
    public String getFocusPath() {
        if (this.focusedChild != null) {
            if (this.focusedChild instanceof TreeNode) {
                return this.name + "." + ((TreeNode)this.focusedChild).getFocusPath();
            }
            return this.name + "." + this.focusedChild.name;
        }
        else {
            return this.name;
        }
    }

    /**
     * Returns true for each attribute handled here and false for any other name; an exception
     * while converting the value also yields false.
     */
    public boolean trySetAttribute(final String attrName, final ScriptVariant scriptVariant) {
        try {
            if (attrName.equals("bgimage")) {
                this.setBgImage(scriptVariant.toString());
                return true;
            }
            // h and w mark the dimension as fixed with 0x4000000 or 0x2000000, which stops
            // onLoaded from resizing once both are set. They also clear the pending 0x200000 bit.
            if ("h".equals(attrName)) {
                this.flags &= 0xFFDFFFFF;
                this.flags |= 0x4000000;
                this.setHeight(scriptVariant);
                this.setSize(this.height, this.width);
                return true;
            }
            if ("w".equals(attrName)) {
                this.flags &= 0xFFDFFFFF;
                this.flags |= 0x2000000;
                this.setWidth(scriptVariant);
                this.setSize(this.height, this.width);
                return true;
            }
            if (attrName.equals("refresh")) {
                // refresh runs the event 119 relayout, which also snaps scrolling to its targets.
                this.onEvent(null, (byte)119, null);
                return true;
            }
            if (attrName.equals("selectedbgimage")) {
                this.setSelectedBgImage(scriptVariant.toString());
                return true;
            }
            if (attrName.equals("scrollstep")) {
                this.scrollStep = scriptVariant.toInt();
                return true;
            }
            if (attrName.equals("padding")) {
                // The old padding is taken out of both insets before the new one is added, so any
                // scrollbar share is kept: an inset of 9 with padding 4 becomes 11 when padding
                // changes to 6.
                this.vBarInset -= this.padding;
                this.hBarInset -= this.padding;
                this.padding = scriptVariant.toInt();
                this.vBarInset += this.padding;
                this.hBarInset += this.padding;
                return true;
            }
            if (attrName.equals("scrollbarsize")) {
                this.scrollbarSize = scriptVariant.toInt();
                // The insets of bars already shown are rebuilt from the new size plus 2 pixels.
                if (this.showVBar) {
                    this.vBarInset = this.padding + this.scrollbarSize + 2;
                }
                if (this.showHBar) {
                    this.hBarInset = this.padding + this.scrollbarSize + 2;
                }
                return true;
            }
            if (attrName.equals("scrollsmooth")) {
                this.scrollSmoothDivisor = scriptVariant.toInt();
                return true;
            }
            if (attrName.equals("xscrollpos")) {
                // Script sets only the target; tryGetAttribute reports scrollX and scrollY, which
                // reach the target over later ticks.
                this.xScrollPos = scriptVariant.toInt();
                return true;
            }
            if (attrName.equals("yscrollpos")) {
                this.yScrollPos = scriptVariant.toInt();
                return true;
            }
            if (attrName.equals("scrollbarcolor")) {
                // The light edge colour is each channel times 1.5, capped at 255, and the dark
                // edge colour is each channel times 2/3. For example, 0x6080A0 gives light
                // channels 144, 192, 240 and dark channels 64, 85, 106.
                this.scrollbarColor = SkComponent.parseColor(scriptVariant);
                int lightRed;
                if ((lightRed = (this.scrollbarColor & 0xFF0000) * 3 >> 17) > 255) {
                    lightRed = 255;
                }
                int lightGreen;
                if ((lightGreen = (this.scrollbarColor & 0xFF00) * 3 >> 9) > 255) {
                    lightGreen = 255;
                }
                int lightBlue;
                if ((lightBlue = (this.scrollbarColor & 0xFF) * 3 >> 1) > 255) {
                    lightBlue = 255;
                }
                final int darkRed = ((this.scrollbarColor & 0xFF0000) >> 15) / 3;
                final int darkGreen = ((this.scrollbarColor & 0xFF00) >> 7) / 3;
                final int darkBlue = ((this.scrollbarColor & 0xFF) << 1) / 3;
                this.scrollbarLightColor = lightBlue + (lightGreen << 8) + (lightRed << 16);
                this.scrollbarDarkColor = darkBlue + (darkGreen << 8) + (darkRed << 16);
                return true;
            }
            if (attrName.equals("scrollbarbgcolor")) {
                this.scrollbarBgColor = SkComponent.parseColor(scriptVariant);
                return true;
            }
            if (attrName.equals("autoscroll")) {
                if (scriptVariant.toBoolean()) {
                    this.flags |= 0x40;
                    return true;
                }
                this.flags &= 0xFFFFFFBF;
                return true;
            }
            if (attrName.equals("drawscrollbar")) {
                if (scriptVariant.toBoolean()) {
                    this.flags |= 0x10000;
                    return true;
                }
                this.flags &= 0xFFFEFFFF;
                return true;
            }
            if (attrName.equals("scrollable")) {
                this.scrollable = scriptVariant.toBoolean();
                return true;
            }
            if (attrName.equals("wrap")) {
                if (scriptVariant.toBoolean()) {
                    this.flags |= 0x40000;
                    return true;
                }
                this.flags &= 0xFFFBFFFF;
                return true;
            }
            if (!"onclick".equals(attrName)) {
                return false;
            }
            // onclick reuses an existing command, replacing its handler and label, or creates one
            // named after this container; the raw text is also stored as content.
            if (this.onClick != null) {
                this.onClick.handler = ArgValidator.parse(scriptVariant.toString());
                this.onClick.label = scriptVariant.toString();
            }
            else {
                this.onClick = new NamedCommand(this.name, 4, 0, ArgValidator.parse(scriptVariant.toString()), scriptVariant.toString(), this);
            }
            this.content = scriptVariant.toString();
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }

    /**
     * Returns null for names it does not know. Boolean attributes come back as the shared
     * TRUE_VALUE or FALSE_VALUE, read from the flag bits or the scrollable field.
     */
    public ScriptVariant tryGetAttribute(final String attrName) {
        if (attrName.equals("bgimage")) {
            return new ScriptVariant(this.bgImageName);
        }
        if (attrName.equals("selectedbgimage")) {
            return new ScriptVariant(this.selectedBgImageName);
        }
        if (attrName.equals("scrollstep")) {
            return new ScriptVariant(this.scrollStep);
        }
        if ("xscrollpos".equals(attrName)) {
            return new ScriptVariant(this.scrollX);
        }
        if ("yscrollpos".equals(attrName)) {
            return new ScriptVariant(this.scrollY);
        }
        if (attrName.equals("scrollsmooth")) {
            return new ScriptVariant(this.scrollSmoothDivisor);
        }
        if (attrName.equals("padding")) {
            return new ScriptVariant(this.padding);
        }
        if (attrName.equals("scrollbarsize")) {
            return new ScriptVariant(this.scrollbarSize);
        }
        if (attrName.equals("contentheight")) {
            return new ScriptVariant(this.contentHeight);
        }
        if (attrName.equals("contentwidth")) {
            return new ScriptVariant(this.contentWidth);
        }
        if (attrName.equals("scrollbarcolor")) {
            return new ScriptVariant(this.scrollbarColor);
        }
        if (attrName.equals("scrollbarbgcolor")) {
            return new ScriptVariant(this.scrollbarBgColor);
        }
        ScriptVariant value;
        if (attrName.equals("wrap")) {
            if ((this.flags & 0x40000) != 0x0) {
                value = ScriptVariant.TRUE_VALUE;
            }
            else {
                value = ScriptVariant.FALSE_VALUE;
            }
        }
        else if (attrName.equals("autoscroll")) {
            if ((this.flags & 0x40) != 0x0) {
                value = ScriptVariant.TRUE_VALUE;
            }
            else {
                value = ScriptVariant.FALSE_VALUE;
            }
        }
        else if (attrName.equals("scrollable")) {
            if (this.scrollable) {
                value = ScriptVariant.TRUE_VALUE;
            }
            else {
                value = ScriptVariant.FALSE_VALUE;
            }
        }
        else {
            if (!attrName.equals("drawscrollbar")) {
                return null;
            }
            if ((this.flags & 0x10000) != 0x0) {
                value = ScriptVariant.TRUE_VALUE;
            }
            else {
                value = ScriptVariant.FALSE_VALUE;
            }
        }
        return value;
    }

    public final SkmlElement getResource(final String childName) {
        // Resolves through getByName, so nested children are found too.
        return this.getByName(childName);
    }

    /**
     * Returns true if the child lies vertically inside the visible area, or is taller than this container.
     */
    public final boolean isVisibleVertically(final SkComponent skComponent) {
        if (this.height >= skComponent.height) {
            // With height 100, scrollY 40 and no insets, the view spans 40 to 140. A child at posY
            // 50 with height 30 (bottom 80) passes, while one at posY 30 fails.
            if (this.height + this.scrollY - this.hBarInset - this.padding >= skComponent.posY + skComponent.height && skComponent.posY >= this.scrollY) {
                return true;
            }
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * True when the child fits between scrollX and the right edge less vBarInset and padding, or
     * when it is wider than the container.
     */
    public final boolean isVisibleHorizontally(final SkComponent skComponent) {
        if (this.width >= skComponent.width) {
            if (this.width + this.scrollX - this.vBarInset - this.padding >= skComponent.posX + skComponent.width && skComponent.posX >= this.scrollX) {
                return true;
            }
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Despite the name, returns true when the child overlaps the visible area on both axes.
     * Touching edges count, except the bottom one. A child larger than the container in either
     * dimension always passes.
     */
    public final boolean isFullyVisible(final SkComponent skComponent) {
        if (this.height >= skComponent.height && this.width >= skComponent.width) {
            if (this.height + this.scrollY - this.hBarInset - this.padding > skComponent.posY && skComponent.posY + skComponent.height >= this.scrollY && this.width + this.scrollX - this.vBarInset - this.padding >= skComponent.posX && skComponent.posX + skComponent.width >= this.scrollX) {
                return true;
            }
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * axis 0 is horizontal and 1 is vertical. With autoscroll on, the target jumps so the child's
     * near or far edge lines up with the view: height 100, no insets, scrollY 0 and a child at
     * posY 120 with height 30 give yScrollPos 50. Otherwise, when scrollable, the target moves one
     * scrollStep toward the child and is clamped. Only targets change; animateScroll performs the
     * move.
     */
    public final void scrollToChild(final byte axis, final SkComponent skComponent) {
        if (axis == 0) {
            if ((this.flags & 0x40) != 0x0) {
                if (skComponent.posX + skComponent.width > this.width + this.scrollX - this.vBarInset - this.padding) {
                    this.xScrollPos = skComponent.posX + skComponent.width - this.width + this.vBarInset + this.padding;
                    return;
                }
                if (skComponent.posX < this.scrollX) {
                    this.xScrollPos = skComponent.posX;
                    return;
                }
            }
            else if (this.scrollable) {
                if (skComponent.posX < this.scrollX) {
                    this.xScrollPos -= this.scrollStep;
                    this.clampScroll();
                    return;
                }
                if (this.width + this.scrollX - this.vBarInset - this.padding < skComponent.posX + skComponent.width) {
                    this.xScrollPos += this.scrollStep;
                    this.clampScroll();
                    return;
                }
            }
        }
        else if (axis == 1) {
            if ((this.flags & 0x40) != 0x0) {
                if (skComponent.posY < this.scrollY) {
                    this.yScrollPos = skComponent.posY;
                    return;
                }
                if (this.height + this.scrollY - this.hBarInset - this.padding < skComponent.posY + skComponent.height) {
                    this.yScrollPos = skComponent.posY + skComponent.height - this.height + this.hBarInset + this.padding;
                    return;
                }
            }
            else if (this.scrollable) {
                if (skComponent.posY < this.scrollY) {
                    this.yScrollPos -= this.scrollStep;
                    this.clampScroll();
                    return;
                }
                if (this.height + this.scrollY - this.hBarInset - this.padding < skComponent.posY + skComponent.height) {
                    this.yScrollPos += this.scrollStep;
                    this.clampScroll();
                    return;
                }
            }
        }
    }

    /**
     * Find the next focusable child in the given direction from the child that has the focus,
     * wrapping around when enabled. Returns null if the focused child handles that direction itself.
     */
    public final SkComponent findNextFocusable(final Byte direction) {
        if (this.focusedChild != null && this.focusedChild.hasNavigation(direction)) {
            return null;
        }
        if (this.focusedChild != null) {
            // Only bits 0x2 and 0x400000 decide eligibility here, not visibility. Down and right
            // search after the focused index and, with wrap set, restart at 0, which can return
            // the focused child when it is the only eligible one. Up and left mirror this
            // backwards.
            final int index = this.children.indexOf(this.focusedChild);
            if (direction == SkComponent.NAV_DOWN || direction == SkComponent.NAV_RIGHT) {
                if (index < this.children.size()) {
                    try {
                        for (int i = index + 1; i < this.children.size(); ++i) {
                            final SkComponent skComponent;
                            if (((skComponent = (SkComponent)this.children.elementAt(i)).flags & 0x2) != 0x0 && (skComponent.flags & 0x400000) != 0x0) {
                                return skComponent;
                            }
                        }
                    }
                    catch (ArrayIndexOutOfBoundsException ex) {}
                    if ((this.flags & 0x40000) == 0x40000) {
                        try {
                            for (int j = 0; j < this.children.size(); ++j) {
                                final SkComponent skComponent;
                                if (((skComponent = (SkComponent)this.children.elementAt(j)).flags & 0x2) != 0x0 && (skComponent.flags & 0x400000) != 0x0) {
                                    return skComponent;
                                }
                            }
                        }
                        catch (ArrayIndexOutOfBoundsException ex2) {
                            return null;
                        }
                    }
                }
            }
            else if (direction == SkComponent.NAV_UP || direction == SkComponent.NAV_LEFT) {
                if (index >= 0) {
                    for (int k = index - 1; k > -1; --k) {
                        final SkComponent skComponent;
                        if (((skComponent = (SkComponent)this.children.elementAt(k)).flags & 0x2) != 0x0 && (skComponent.flags & 0x400000) != 0x0) {
                            return skComponent;
                        }
                    }
                    if ((this.flags & 0x40000) == 0x40000) {
                        try {
                            for (int l = this.children.size() - 1; l >= 0; --l) {
                                final SkComponent skComponent;
                                if (((skComponent = (SkComponent)this.children.elementAt(l)).flags & 0x2) != 0x0 && (skComponent.flags & 0x400000) != 0x0) {
                                    return skComponent;
                                }
                            }
                        }
                        catch (ArrayIndexOutOfBoundsException ex3) {
                            return null;
                        }
                    }
                }
            }
        }
        else if (this.children.size() > 0 && (direction == SkComponent.NAV_UP || direction == SkComponent.NAV_LEFT)) {
            for (int i = this.children.size() - 1; i >= 0; --i) {
                final SkComponent skComponent;
                if (((skComponent = (SkComponent)this.children.elementAt(i)).flags & 0x2) != 0x0 && (skComponent.flags & 0x400000) != 0x0) {
                    return skComponent;
                }
            }
        }
        else if (this.children.size() > 0 && (direction == SkComponent.NAV_DOWN || direction == SkComponent.NAV_RIGHT)) {
            for (int i = 0; i < this.children.size(); ++i) {
                final SkComponent skComponent;
                if (((skComponent = (SkComponent)this.children.elementAt(i)).flags & 0x2) != 0x0 && (skComponent.flags & 0x400000) != 0x0) {
                    return skComponent;
                }
            }
        }
        return null;
    }

    /**
     * Find if this component or any of its parents has a focusable neighbour.
     */
    public final boolean hasFocusableNeighbor(final Byte direction) {
        // With nothing focused the index is -1: down and right then scan the whole list, while up
        // and left go straight to the parent. With wrap set, any eligible child counts, including
        // the focused one.
        final int index = this.children.indexOf(this.focusedChild);
        if (direction == SkComponent.NAV_DOWN || direction == SkComponent.NAV_RIGHT) {
            if (index < this.children.size()) {
                try {
                    for (int i = index + 1; i < this.children.size(); ++i) {
                        final SkComponent skComponent;
                        if (((skComponent = (SkComponent)this.children.elementAt(i)).flags & 0x2) != 0x0 && (skComponent.flags & 0x400000) != 0x0) {
                            return true;
                        }
                    }
                }
                catch (ArrayIndexOutOfBoundsException ex) {}
                if ((this.flags & 0x40000) == 0x40000) {
                    try {
                        for (int j = 0; j < this.children.size(); ++j) {
                            final SkComponent skComponent;
                            if (((skComponent = (SkComponent)this.children.elementAt(j)).flags & 0x2) != 0x0 && (skComponent.flags & 0x400000) != 0x0) {
                                return true;
                            }
                        }
                    }
                    catch (ArrayIndexOutOfBoundsException ex2) {}
                }
            }
        }
        else if (direction == SkComponent.NAV_UP || direction == SkComponent.NAV_LEFT) {
            if (index >= 0) {
                for (int k = index - 1; k > -1; --k) {
                    final SkComponent skComponent;
                    if (((skComponent = (SkComponent)this.children.elementAt(k)).flags & 0x2) != 0x0 && (skComponent.flags & 0x400000) != 0x0) {
                        return true;
                    }
                }
                if ((this.flags & 0x40000) == 0x40000) {
                    try {
                        for (int l = this.children.size() - 1; l >= 0; --l) {
                            final SkComponent skComponent;
                            if (((skComponent = (SkComponent)this.children.elementAt(l)).flags & 0x2) != 0x0 && (skComponent.flags & 0x400000) != 0x0) {
                                return true;
                            }
                        }
                    }
                    catch (ArrayIndexOutOfBoundsException ex3) {}
                }
            }
        }
        // Without a match here the question goes to the parent, so the answer covers every
        // enclosing container.
        if (this.parent != null) {
            return this.parent.hasFocusableNeighbor(direction);
        }
        return false;
    }

    /**
     * Try to move the focus in a direction.
     * If there is no possible focal point, try to scroll if possible.
     * Returns false when the key needs no further handling.
     */
    public final boolean moveFocus(final Byte direction) {
        // The candidate is reachable when it is already visible, or when autoscroll is on and the
        // container is either not scrollable or the candidate overlaps the view; in that second
        // case, scroll targets are set toward it. If nothing was focused, focus goes to the first
        // eligible child and false is returned. A scrollable container without a reachable
        // candidate steps by scrollStep and returns clampScroll's result; otherwise true.
        this.pendingFocus = this.findNextFocusable(direction);
        if (this.pendingFocus != null) {
            boolean b2 = false;
            if (this.isVisibleVertically(this.pendingFocus) && this.isVisibleHorizontally(this.pendingFocus)) {
                this.pendingFocus = null;
                b2 = true;
            }
            else if ((this.flags & 0x40) != 0x0 && (!this.scrollable || this.isFullyVisible(this.pendingFocus))) {
                if (!this.isVisibleVertically(this.pendingFocus)) {
                    this.scrollToChild((byte)1, this.pendingFocus);
                }
                if (!this.isVisibleHorizontally(this.pendingFocus)) {
                    this.scrollToChild((byte)0, this.pendingFocus);
                }
                b2 = true;
            }
            if (b2 && this.focusedChild == null) {
                focusFirstFocusable(this);
                return false;
            }
            if (b2) {
                return true;
            }
        }
        if (this.scrollable) {
            if (direction == SkComponent.NAV_UP) {
                this.yScrollPos -= this.scrollStep;
            }
            else if (direction == SkComponent.NAV_DOWN) {
                this.yScrollPos += this.scrollStep;
            }
            else if (direction == SkComponent.NAV_LEFT) {
                this.xScrollPos -= this.scrollStep;
            }
            else if (direction == SkComponent.NAV_RIGHT) {
                this.xScrollPos += this.scrollStep;
            }
            return this.clampScroll();
        }
        return true;
    }

    /**
     * Keeps each target between 0 and the content size less the visible size plus inset and
     * padding. With contentWidth 300, width 200, vBarInset 5 and padding 0 the limit is 105, so
     * 120 becomes 105. A negative target, or a non-zero target while the content is smaller than
     * the view, resets to 0. Returns true if either target changed.
     */
    private boolean clampScroll() {
        boolean b = false;
        if (this.xScrollPos >= 0 && (this.contentWidth - this.width + this.vBarInset + this.padding >= 0 || this.xScrollPos == 0)) {
            if (this.contentWidth - this.width + this.vBarInset + this.padding > 0 && this.xScrollPos > this.contentWidth - this.width + this.vBarInset + this.padding) {
                this.xScrollPos = this.contentWidth - this.width + this.vBarInset + this.padding;
                b = true;
            }
        }
        else {
            this.xScrollPos = 0;
            b = true;
        }
        if (this.yScrollPos >= 0 && (this.contentHeight - this.height + this.hBarInset + this.padding >= 0 || this.yScrollPos == 0)) {
            if (this.contentHeight - this.height + this.hBarInset + this.padding > 0 && this.yScrollPos > this.contentHeight - this.height + this.hBarInset + this.padding) {
                this.yScrollPos = this.contentHeight - this.height + this.hBarInset + this.padding;
                b = true;
            }
        }
        else {
            this.yScrollPos = 0;
            b = true;
        }
        return b;
    }

    public void recalculate() {
        // The size is captured before super.recalculate so that a change in this container's width
        // or height triggers the 119 relayout; children are recalculated either way.
        final int width = this.width;
        final int height = this.height;
        super.recalculate();
        try {
            for (int i = 0; i < this.children.size(); ++i) {
                ((SkComponent)this.children.elementAt(i)).recalculate();
            }
        }
        catch (ArrayIndexOutOfBoundsException ex) {}
        if (width != this.width || height != this.height) {
            this.onEvent(this, (byte)119, null);
        }
    }

    /**
     * The offset counts from the given child, and out-of-range results give null. A child not in the
     * list has index -1, so offset 1 returns the first child.
     */
    public final SkComponent getSibling(final SkComponent skComponent, final int offset) {
        final int indexOf = this.children.indexOf(skComponent);
        try {
            if (indexOf + offset <= -1 || indexOf + offset >= this.children.size()) {
                return null;
            }
            return (SkComponent)this.children.elementAt(indexOf + offset);
        }
        catch (ArrayIndexOutOfBoundsException ex) {
            return null;
        }
    }

    public final void layout() {
        // Lays out this container through the superclass, then each child in order, which recurses
        // through nested containers.
        super.layout();
        try {
            for (int i = 0; i < this.children.size(); ++i) {
                ((SkComponent)this.children.elementAt(i)).layout();
            }
        }
        catch (ArrayIndexOutOfBoundsException ex) {}
    }

    /**
     * Index of the first child with bits 0x2 and 0x400000, or -1; focusPrevious allows wrapping
     * only from that index.
     */
    private int findFirstFocusableIndex() {
        try {
            for (int i = 0; i < this.children.size(); ++i) {
                final SkComponent skComponent;
                if (((skComponent = (SkComponent)this.children.elementAt(i)).flags & 0x2) != 0x0 && (skComponent.flags & 0x400000) != 0x0) {
                    return i;
                }
            }
            return -1;
        }
        catch (ArrayIndexOutOfBoundsException ex) {
            return -1;
        }
    }

    /**
     * Index of the last child with bits 0x2 and 0x400000, or -1; focusNext allows wrapping only
     * from that index.
     */
    private int findLastFocusableIndex() {
        try {
            for (int i = -1 + this.children.size(); i >= 0; --i) {
                final SkComponent skComponent;
                if (((skComponent = (SkComponent)this.children.elementAt(i)).flags & 0x2) != 0x0 && (skComponent.flags & 0x400000) != 0x0) {
                    return i;
                }
            }
            return -1;
        }
        catch (ArrayIndexOutOfBoundsException ex) {
            return -1;
        }
    }

    public final void add(final SkmlElement skmlElement) {
        // Only SkComponent instances are added; null and other types are ignored. Event 121
        // follows the 119 that addChild has already raised.
        if (skmlElement != null && skmlElement instanceof SkComponent) {
            try {
                this.addChild((SkComponent)skmlElement);
            }
            catch (ClassCastException ex) {}
            this.onEvent(this, (byte)121, null);
        }
    }

    public final void insert(final int index, final SkmlElement skmlElement) {
        // Same as add, but the element goes to the given index through insertChild.
        if (skmlElement != null && skmlElement instanceof SkComponent) {
            try {
                this.insertChild((SkComponent)skmlElement, index);
            }
            catch (ClassCastException ex) {}
            this.onEvent(this, (byte)121, null);
        }
    }

    public final SkmlElement getAt(final int index) {
        try {
            // Returns the child at index without removing it; an out-of-range index gives null.
            return (SkmlElement)this.children.elementAt(index);
        }
        catch (ArrayIndexOutOfBoundsException ex) {
            return null;
        }
    }

    public final SkmlElement getByName(final String childName) {
        // Returns the match without removing it; removeByName is the one that removes.
        return this.getChildByName(childName);
    }

    /**
     * Removes the child at index through removeChild and returns it; Vector throws for an out-of-range
     * index.
     */
    public final SkmlElement removeAt(final int index) {
        final SkComponent skComponent;
        if ((skComponent = (SkComponent)this.children.elementAt(index)) != null) {
            this.removeChild(skComponent);
        }
        return skComponent;
    }

    /**
     * Looks up through getChildByName, which also searches nested children, and removes through
     * this container's removeChild; returns null when nothing matches.
     */
    public final SkmlElement removeByName(final String childName) {
        final SkComponent skComponent;
        if ((skComponent = this.getChildByName(childName)) != null) {
            this.removeChild(skComponent);
        }
        return skComponent;
    }

    public final int count() {
        return this.children.size();
    }

    public final void addAll(final NodeContainer nodeContainer) {
        if (nodeContainer != null) {
            // The count is read once. Each entry is added in its source order, entries that fail
            // the cast are skipped, and 121 fires once at the end.
            for (int count = nodeContainer.count(), n = 0; n < count; ++n) {
                try {
                    this.addChild((SkComponent)nodeContainer.getAt(n));
                }
                catch (ClassCastException ex) {}
            }
            this.onEvent(this, (byte)121, null);
        }
    }

    public String getTagName() {
        return "Container";
    }

    public final int getAbsoluteX() {
        // Sums posX up the parent chain; the scroll offsets of ancestors are not subtracted.
        if (this.parent != null) {
            return this.posX + this.parent.getAbsoluteX();
        }
        return this.posX;
    }

    public final int getAbsoluteY() {
        if (this.parent != null) {
            return this.posY + this.parent.getAbsoluteY();
        }
        return this.posY;
    }

    public void activate() {
        // Acts only on the first call while deferred. Children are activated before onLoaded,
        // updateContentSize and updateScrollbars, which all returned early until now.
        if (this.deferred) {
            this.deferred = false;
            int i = 0;
            try {
                while (i < this.children.size()) {
                    ((SkComponent)this.children.elementAt(i)).activate();
                    ++i;
                }
            }
            catch (ArrayIndexOutOfBoundsException ex) {}
            this.onLoaded();
            this.updateContentSize();
            this.updateScrollbars();
        }
    }

    /**
     * Returns true if the press hit a scrollbar, false otherwise.
     */
    public final boolean handleScrollPress(final int x, final int y) {
        this.vDragPos = -1;
        // The vertical bar counts as hit inside the stored thumb's x range and between screenY and
        // the bottom less hBarInset and 2. A press on the thumb starts a drag, while a press on
        // the track centres the thumb on the press at once, with no animation.
        if (x > this.vBarX && x < this.vBarX + this.vBarWidth && y > this.screenY && y < this.screenY + this.height - this.hBarInset - 2) {
            if (y > this.vBarY && y < this.vBarY + this.vBarHeight) {
                this.vDragPos = y;
            }
            else {
                // With screenY 0, height 100, contentHeight 300, a thumb 30 high and a press at y
                // 65, the target is (65 - 15) * 300 / 100 = 150, within the limit of 200.
                int targetY = (y - this.screenY - (this.vBarHeight >> 1)) * this.contentHeight / this.height;
                if (targetY < 0) {
                    targetY = 0;
                }
                if (targetY > this.contentHeight - this.height + this.padding + this.hBarInset) {
                    targetY = this.contentHeight - this.height + this.padding + this.hBarInset;
                }
                this.scrollY = targetY;
                this.yScrollPos = targetY;
                this.vDragPos = y;
            }
            this.fireEvent((byte)121, null);
            return true;
        }
        // The horizontal bar uses the stored thumb's y range and the same rules along x.
        if (y > this.hBarY && y < this.hBarY + this.hBarHeight && x > this.screenX && x < this.screenX + this.width - this.vBarInset - 2) {
            if (x > this.hBarX && x < this.hBarX + this.hBarWidth) {
                this.hDragPos = x;
            }
            else {
                int targetX = (x - this.screenX - (this.hBarWidth >> 1)) * this.contentWidth / this.width;
                if (targetX < 0) {
                    targetX = 0;
                }
                if (targetX > this.contentWidth - this.width + this.padding + this.vBarInset) {
                    targetX = this.contentWidth - this.width + this.padding + this.vBarInset;
                }
                this.scrollX = targetX;
                this.xScrollPos = targetX;
                this.hDragPos = x;
            }
            this.fireEvent((byte)121, null);
            return true;
        }
        return false;
    }

    /**
     * Converts pointer movement into content movement by the ratio of content to visible size:
     * with contentHeight 300 and 100 visible pixels, a 10-pixel drag scrolls 30. scrollBy clamps
     * the result and applies it at once.
     */
    public final void handleScrollDrag(final int x, final int y) {
        if (this.vDragPos > -1) {
            this.scrollBy((y - this.vDragPos) * this.contentHeight / (this.height - this.padding - this.hBarInset), 0);
            this.vDragPos = y;
            this.fireEvent((byte)121, null);
            return;
        }
        if (this.hDragPos > -1) {
            this.scrollBy(0, (x - this.hDragPos) * this.contentWidth / (this.width - this.padding - this.vBarInset));
            this.hDragPos = x;
            this.fireEvent((byte)121, null);
        }
    }

    /**
     * Ends whichever drag is active and fires 121 so the thumb is repainted in its normal colour.
     */
    public final void clearScrollDrag() {
        if (this.vDragPos > -1) {
            this.vDragPos = -1;
            this.fireEvent((byte)121, null);
        }
        else if (this.hDragPos > -1) {
            this.hDragPos = -1;
            this.fireEvent((byte)121, null);
        }
    }

    public final SkComponent hitTest(final int x, final int y) {
        final SkComponent hitTest;
        // Children are tested from last to first, so the one painted on top wins. Presses inside
        // the scrollbar insets skip the children and return the superclass result, which is null
        // on a miss.
        if ((hitTest = super.hitTest(x, y)) != null && x < this.screenRight - this.vBarInset && y < this.screenBottom - this.hBarInset) {
            try {
                for (int i = -1 + this.children.size(); i >= 0; --i) {
                    final SkComponent childHit;
                    if ((childHit = ((SkComponent)this.children.elementAt(i)).hitTest(x, y)) != null) {
                        return childHit;
                    }
                }
                return hitTest;
            }
            catch (ArrayIndexOutOfBoundsException ex) {
                return hitTest;
            }
        }
        return hitTest;
    }
}
