/*
 * Base class for scriptable on-screen components. It keeps geometry, colors, a bit field of state
 * flags and script command handlers. Scripts write attributes by name through setAttribute and
 * applyProperty and read them through getAttribute; both try the base names first and then fall
 * back to hooks that subclasses implement. Every change is reported to the optional
 * ComponentListener as a byte event code through fireEvent. paint clips to the component's
 * on-screen rectangle, calls paintContent and draws the border. recalculate and layout resolve
 * percent, "*" and anchored positions against the parent or a sibling.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base of scriptable components. It holds geometry, colors, flag bits and command handlers.
 * Subclasses supply painting, key handling and their own attributes through
 * trySetAttribute/tryGetAttribute.
 */
public abstract class SkComponent implements SkmlElement {
    /**
     * Shared counter that nextId uses to build default names. resetIds sets it back to 1.
     */
    public static int idCounter = 1;
    public String nodeName;
    /**
     * fireNavigation and hasNavigation compare these with ==, so callers must pass these exact
     * instances; an equal Byte created elsewhere never matches.
     */
    public static final Byte NAV_UP = new Byte((byte)1);
    public static final Byte NAV_DOWN = new Byte((byte)2);
    public static final Byte NAV_LEFT = new Byte((byte)3);
    public static final Byte NAV_RIGHT = new Byte((byte)4);
    /**
     * True when width holds a non-negative absolute or resolved value. setWidth and recalculate
     * set it to false for percent, "*" or negative widths.
     */
    public boolean widthFixed;
    public boolean heightFixed;
    /**
     * Bit field read across the class. 0x1 is set by every fireEvent and cleared after paint
     * unless 0x1000000 is set. 0x2 allows hit testing and focus, 0x8 marks focus and 0x10 must be
     * set before 0x2 or script focus can be enabled. 0x20 draws the border and 0x200000 lets paint
     * fill an unset size from the clip. 0x400000 shows the component, while 0x2000000 and
     * 0x4000000 lock width and height in setSize.
     */
    public int flags;
    public Font style;
    /**
     * -1 means unset. paint fills it from the clip only when flag 0x200000 is set.
     */
    public int height;
    public int width;
    public int posX;
    public int posY;
    /**
     * Position recorded by setPosX/setPosY or by percent resolution. computeAlignedPosition adds
     * it to the anchor target's origin, and getAttribute subtracts it for specifiedx/specifiedy
     * when anchored.
     */
    private int baseX;
    private int baseY;
    /**
     * Milliseconds that must pass before tick updates lastTick; 0 disables it.
     */
    public int tickInterval;
    public Container parent;
    public String name;
    public int borderColor;
    public int focusBorderColor;
    public int labelColor;
    public int selectedLabelColor;
    public int selectedBgColor;
    public int bgColor;
    public ComponentListener listener;
    public long lastTick;
    public String text;
    public NamedCommand onClick;
    public NamedCommand onBlur;
    public NamedCommand onFocus;
    public NamedCommand onTap;
    public NamedCommand onLongTap;
    public NamedCommand onStrokeUp;
    public NamedCommand onStrokeDown;
    public NamedCommand onStrokeLeft;
    public NamedCommand onStrokeRight;
    public NamedCommand upNav;
    public NamedCommand downNav;
    public NamedCommand leftNav;
    public NamedCommand rightNav;
    /**
     * Absolute rectangle computed by the last paint that got past the visibility check. hitTest
     * tests against these values.
     */
    public int screenX;
    public int screenY;
    public int screenRight;
    public int screenBottom;
    /**
     * Percent values parsed from strings such as "25%"; they apply only while the matching
     * IsPercent flag is true.
     */
    public int xPercent;
    public int yPercent;
    public boolean xIsPercent;
    public boolean yIsPercent;
    /**
     * -1 means an absolute size, -2 means "*" (fill from the position to the parent's edge), and 0
     * or more is a percent of the parent.
     */
    public int widthPercent;
    public int heightPercent;
    /**
     * Snapshot of the parent's size (or the canvas size) taken by updateParentSize at the start of
     * each recalculate.
     */
    public int parentHeight;
    public int parentWidth;
    public String content;
    /**
     * 1 means not anchored, 2 anchors to the parent, 3 onto the sibling and 4 beside the sibling.
     * Only modes 2 to 4 move the component in layout.
     */
    private int anchorMode;
    /**
     * Horizontal: -1 unset, 0 left, 1 right, 2 center. Vertical: -1 unset, 0 top, 1 middle, 2
     * bottom.
     */
    private int anchorHAlign;
    private int anchorVAlign;
    /**
     * Path of another component that receives keys in delegateKey; an empty string means no
     * delegate.
     */
    private String keyDelegate;
    /**
     * Stays true until activate. While true, layout does nothing and recalculate does not notify
     * the parent.
     */
    public boolean deferred;
    /**
     * Byte of flags separate from flags, changed only under the lock in setFlags and clearFlags.
     */
    public byte stateFlags;

    static {
        new Byte((byte)5);
        new Boolean(true);
        new Boolean(false);
    }
    
    public SkComponent() {
        this.widthFixed = false;
        this.heightFixed = false;
        // 4194304 is 0x400000, the visibility bit paint checks, so new components start visible.
        this.flags = 4194304;
        this.height = -1;
        this.width = -1;
        this.text = null;
        this.upNav = null;
        this.downNav = null;
        this.leftNav = null;
        this.rightNav = null;
        this.screenX = 0;
        this.screenY = 0;
        this.screenRight = 0;
        this.screenBottom = 0;
        this.xPercent = -1;
        this.yPercent = -1;
        this.xIsPercent = false;
        this.yIsPercent = false;
        this.widthPercent = -1;
        this.heightPercent = -1;
        this.parentHeight = 0;
        this.parentWidth = 0;
        this.content = null;
        this.anchorMode = 1;
        this.anchorHAlign = -1;
        this.anchorVAlign = -1;
        this.keyDelegate = "";
        this.deferred = true;
        this.stateFlags = 0;
        // Components start attached to the canvas screen, so recalculate and layout have a parent
        // before any setParent call.
        this.parent = UiCanvas.getInstance().screen;
        // Colors use -1 for "none", which paint and paintBackground test for. The border starts as
        // 0xFFFFFF (white) but is drawn only once flag 0x20 is set.
        this.borderColor = 16777215;
        this.focusBorderColor = -1;
        this.labelColor = 0;
        this.selectedLabelColor = 0;
        this.selectedBgColor = -1;
        this.bgColor = -1;
        // The first component after resetIds is named "skcomponent1".
        this.name = "skcomponent" + nextId();
        // Starts with change bit 0x1 and bit 0x10, which allows later enabling through "focusable"
        // and script focus().
        this.flags |= 1;
        this.flags |= 0x10;
        this.listener = null;
    }
    
    public String getTagName() {
        return this.nodeName;
    }
    
    /**
     * Event codes 6 and 5 go to the listener with no data.
     */
    public void onEnter() {
        this.fireEvent((byte)6, null);
    }
    
    public void onExit() {
        this.fireEvent((byte)5, null);
    }
    
    public final void paint(final Graphics graphics, final int offsetX, final int offsetY) {
        // A hidden component returns before screenX and the rest of the rectangle are refreshed,
        // so those keep values from the last painted frame.
        if ((this.flags & 0x400000) != 0x400000) {
            return;
        }
        // The clip is converted to absolute coordinates by adding the current translation, so it
        // can be restored after the translation is reset below.
        final int translateX = graphics.getTranslateX();
        final int translateY = graphics.getTranslateY();
        final int clipX = graphics.getClipX() + translateX;
        final int clipY = graphics.getClipY() + translateY;
        final int clipW = graphics.getClipWidth();
        final int clipH = graphics.getClipHeight();
        // Example: posX 10, translateX 20 and offsetX 5 give screenX 35; width 50 then gives
        // screenRight 85.
        this.screenX = this.posX + translateX + offsetX;
        this.screenY = this.posY + translateY + offsetY;
        this.screenRight = this.screenX + this.width;
        this.screenBottom = this.screenY + this.height;
        // Components fully outside the clip are skipped; a rectangle that only touches a clip edge
        // still paints.
        if (this.screenX > clipX + clipW || this.screenY > clipY + clipH || this.screenBottom < clipY || this.screenRight < clipX) {
            return;
        }
        // With 0x200000 set, an unset size becomes clip size minus clip origin. A clip of
        // 0,0,240,320 gives 240 by 320.
        if ((this.flags & 0x200000) != 0x0) {
            if (this.width == -1) {
                this.width = clipW - clipX;
            }
            if (this.height == -1) {
                this.height = clipH - clipY;
            }
        }
        // Intersects the component with the clip. Example: screenY 10, height 50, clipY 20, clipH
        // 100 takes the first branch, giving y2 20 and h2 40. screenY 80, height 50 with the same
        // clip takes the second branch and trims 10, giving h2 40. A component taller than the
        // clip that starts above it takes the whole clip.
        int x2 = this.screenX;
        int y2 = this.screenY;
        int w2 = this.width;
        int h2 = this.height;
        if (y2 < clipY && h2 <= clipH) {
            h2 -= clipY - y2;
            y2 = clipY;
        }
        else if (y2 + this.height > clipY + clipH && this.screenY > clipY) {
            h2 -= y2 + this.height - (clipY + clipH);
        }
        else if (this.height > clipH) {
            y2 = clipY;
            h2 = clipH;
        }
        if (x2 < clipX && w2 <= clipW) {
            w2 -= clipX - x2;
            x2 = clipX;
        }
        else if (x2 + this.width > clipX + clipW && this.screenX > clipX) {
            w2 -= x2 + this.width - (clipX + clipW);
        }
        else if (this.width > clipW) {
            x2 = clipX;
            w2 = clipW;
        }
        // Translation is reset to the origin so setClip takes absolute coordinates, then moved to
        // the component's origin. Offsets are passed on to paintContent rather than added to the
        // translation.
        graphics.translate(-translateX, -translateY);
        graphics.setClip(x2, y2, w2, h2);
        graphics.translate(this.posX + translateX, this.posY + translateY);
        this.paintContent(graphics, offsetX, offsetY);
        // The focus border needs focusBorderColor plus flag 0x8 together with 0x20 or 0x1000.
        // Otherwise the plain border needs 0x20 and a borderColor other than -1. Either border is
        // drawn after paintContent, so it appears on top.
        if (this.focusBorderColor != -1 && (((this.flags & 0x28) == 0x28 || (this.flags & 0x1008) == 0x1008))) {
            graphics.setColor(this.focusBorderColor);
            graphics.drawRect(0 + offsetX, 0 + offsetY, this.width - 1, this.height - 1);
        }
        else if ((this.flags & 0x20) != 0x0 && this.borderColor != -1) {
            graphics.setColor(this.borderColor);
            graphics.drawRect(0 + offsetX, 0 + offsetY, this.width - 1, this.height - 1);
        }
        // Clears the change bit set by fireEvent, so 0x1 marks changes since the last paint unless
        // 0x1000000 keeps it set.
        if ((this.flags & 0x1000000) == 0) {
            this.flags &= 0xFFFFFFFE;
        }
        // Restores the caller's clip and translation whatever paintContent left behind, so sibling
        // painting is not affected.
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        graphics.setClip(clipX, clipY, clipW, clipH);
        graphics.translate(translateX, translateY);
    }
    
    public abstract void paintContent(final Graphics graphics, final int x, final int y);
    
    /**
     * Focused components (0x8) fill with selectedBgColor when it is set and with bgColor
     * otherwise. Unfocused ones fill only with bgColor. Nothing is drawn when the chosen color is
     * -1.
     */
    public void paintBackground(final Graphics graphics, final int x, final int y) {
        if (this.bgColor == -1 && this.selectedBgColor == -1) {
            return;
        }
        if ((this.flags & 0x8) != 0x0) {
            if (this.selectedBgColor != -1 || this.bgColor == -1) {
                graphics.setColor(this.selectedBgColor);
            }
            else {
                graphics.setColor(this.bgColor);
            }
        }
        else {
            if (this.bgColor == -1) {
                return;
            }
            graphics.setColor(this.bgColor);
        }
        graphics.fillRect(x, y, this.width, this.height);
    }
    
    /**
     * Order matters to listeners. Focusing sets the bit, then sends event 3 and then the onFocus
     * command as event 124. Blurring clears the bit, sends the onBlur command first and then event
     * 4. action is passed as the event data.
     */
    public void setFocus(final boolean focus, final Byte action) {
        if (focus) {
            this.flags |= 0x8;
            this.fireEvent((byte)3, action);
            if (this.onFocus != null) {
                this.fireEvent((byte)124, this.onFocus);
            }
        }
        else {
            this.flags &= 0xFFFFFFF7;
            if (this.onBlur != null) {
                this.fireEvent((byte)124, this.onBlur);
            }
            this.fireEvent((byte)4, action);
        }
    }
    
    /**
     * lastTick advances only when flag 0x4 is set, tickInterval is non-zero and more than
     * tickInterval has passed. Example: interval 100, lastTick 1000 and timestamp 1101 update it,
     * while 1100 does not. This version returns false on every path.
     */
    public boolean tick(final long timestamp) {
        if ((this.flags & 0x4) != 0x0 && this.tickInterval != 0) {
            if (timestamp - this.lastTick > this.tickInterval) {
                this.lastTick = timestamp;
            }
            return false;
        }
        return false;
    }
    
    /**
     * Takes height first, then width. Bit 0x200000 is cleared before either early return, so paint
     * stops auto-sizing even when nothing changes.
     */
    public final void setSize(final int h, final int w) {
        this.flags &= 0xFFDFFFFF;
        // 0x2000000 locks width and 0x4000000 locks height. With both set, the call changes
        // nothing.
        if ((this.flags & 0x2000000) != 0x0 && (this.flags & 0x4000000) != 0x0) {
            return;
        }
        if (h == this.height && w == this.width) {
            return;
        }
        boolean fireSize = false;
        synchronized (this) {
            if ((this.flags & 0x4000000) == 0x0 && h != this.height) {
                this.height = h;
                fireSize = true;
            }
            if ((this.flags & 0x2000000) == 0x0 && w != this.width) {
                this.width = w;
                fireSize = true;
            }
        }
        // Events 119 and 121 fire once, in that order, if either dimension changed.
        if (fireSize) {
            this.fireEvent((byte)119, null);
            this.fireEvent((byte)121, null);
        }
    }
    
    /**
     * The change bit is set before the listener check, so it is marked even with no listener
     * attached.
     */
    public final void fireEvent(final byte type, final Object data) {
        this.flags |= 0x1;
        if (this.listener == null) {
            return;
        }
        // For event 2 naming x, y, w or h, the parent is laid out before the listener hears of it.
        // data must be non-null for event 2 when both a parent and a listener are present, because
        // equals is called on it.
        if (this.parent != null && type == 2 && (data.equals("x") || data.equals("y") || data.equals("w") || data.equals("h"))) {
            this.parent.layout();
        }
        this.listener.onEvent(this, type, data);
    }
    
    public abstract boolean handleKey(final int keyCode);
    
    public void onKeyReleased(final int keyCode) {
    }
    
    public void onKeyRepeated(final int keyCode) {
    }
    
    public String toString() {
        return this.name;
    }
    
    /**
     * The base component has no children to look up and always returns null.
     */
    public SkComponent findChild(final String path) {
        return null;
    }
    
    /**
     * Event 2 is sent both before and after the value is applied. For x, y, w and h, each of those
     * events runs parent.layout. The parent is flagged for re-layout even when the name turns out
     * to be unknown.
     */
    public final void setAttribute(final String attributeName, final ScriptVariant attributeValue) {
        this.fireEvent((byte)2, attributeName);
        this.applyProperty(attributeName, attributeValue);
        if (this.parent != null) {
            this.parent.flags |= 0x200000;
            this.parent.flags |= 0x10000000;
        }
        this.onLoaded();
        this.fireEvent((byte)2, attributeName);
    }
    
    /**
     * The base version has no effect whether deferred or not. setAttribute, activate and a child's
     * recalculate (on its parent) call it.
     */
    public void onLoaded() {
        if (this.deferred) {
            return;
        }
    }
    
    public void layout() {
        // anchorMode 1 and any value other than 2, 3 and 4 leave the position unchanged.
        if (this.parent == null || this.deferred) {
            return;
        }
        switch (this.anchorMode) {
            case 2: {
                // Mode 2 aligns within the parent's own area at origin 0,0, so the parent's
                // position is not added.
                final int[] parentSize = { 0, 0, this.parent.width, this.parent.height };
                final int[] mySize = { this.posX, this.posY, this.width, this.height };
                final int[] pos = this.computeAlignedPosition(mySize, this.anchorHAlign, this.anchorVAlign, parentSize);
                this.posX = pos[0];
                this.posY = pos[1];
                break;
            }
            case 4: {
                final int[] mySize = { this.posX, this.posY, this.width, this.height };
                // Mode 4 places the component next to the sibling that getSibling returns for -1.
                // With a horizontal align set, the target's top moves to the sibling's bottom and
                // vertical alignment is forced to top, so the component sits below the sibling.
                // Otherwise the target's left moves to the sibling's right and horizontal
                // alignment is forced to left. Example: sibling posY 10 and height 30 with baseY 5
                // gives posY 45.
                final SkComponent sibling = this.parent.getSibling(this, -1);
                if (sibling != null) {
                    final int[] siblingSize = { sibling.posX, sibling.posY, sibling.width, sibling.height };
                    int[] newPos;
                    if (this.anchorHAlign != -1) {
                        siblingSize[1] = sibling.posY + sibling.height;
                        newPos = this.computeAlignedPosition(mySize, this.anchorHAlign, 0, siblingSize);
                    }
                    else {
                        siblingSize[0] = sibling.posX + sibling.width;
                        newPos = this.computeAlignedPosition(mySize, 0, this.anchorVAlign, siblingSize);
                    }
                    this.posX = newPos[0];
                    this.posY = newPos[1];
                    break;
                }
                break;
            }
            case 3: {
                final int[] mySize = { this.posX, this.posY, this.width, this.height };
                // Mode 3 aligns within the sibling's own rectangle, as mode 2 does with the
                // parent.
                final SkComponent sibling = this.parent.getSibling(this, -1);
                if (sibling != null) {
                    final int[] siblingSize = { sibling.posX, sibling.posY, sibling.width, sibling.height };
                    final int[] newPos = this.computeAlignedPosition(mySize, this.anchorHAlign, this.anchorVAlign, siblingSize);
                    this.posX = newPos[0];
                    this.posY = newPos[1];
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Arrays are {x, y, w, h} and the result is {x, y}. A component with zero width and zero
     * height goes to 0,0. Otherwise the result starts at baseX/baseY plus the target origin, then
     * moves by the alignment pair. Pairs that include an unset (-1) alignment match no branch and
     * keep only that start.
     */
    private final int[] computeAlignedPosition(final int[] mySize, final int anchorHAlign, final int anchorVAlign, final int[] targetSize) {
        final int[] newPos = { mySize[0], mySize[1] };
        if (mySize[2] == 0 && mySize[3] == 0) {
            newPos[0] = 0;
            newPos[1] = 0;
            return newPos;
        }
        newPos[0] = this.baseX + targetSize[0];
        newPos[1] = this.baseY + targetSize[1];
        if (anchorVAlign == 0 && anchorHAlign == 0) {
            return newPos;
        }
        if (anchorVAlign == 0 && anchorHAlign == 2) {
            // Top-center halves each width before subtracting: target 240 and own width 51 give
            // 120 - 25 = 95. The other center branches halve the difference, because >> binds
            // looser than -: (240 - 51) >> 1 = 94.
            newPos[0] += (targetSize[2] >> 1) - (mySize[2] >> 1);
        }
        else if (anchorVAlign == 0 && anchorHAlign == 1) {
            // Right alignment: target width 240 and own width 40 move x by 200.
            newPos[0] += targetSize[2] - mySize[2];
        }
        else if (anchorVAlign == 1 && anchorHAlign == 0) {
            newPos[1] += targetSize[3] - mySize[3] >> 1;
        }
        else if (anchorVAlign == 1 && anchorHAlign == 2) {
            newPos[0] += targetSize[2] - mySize[2] >> 1;
            newPos[1] += targetSize[3] - mySize[3] >> 1;
        }
        else if (anchorVAlign == 1 && anchorHAlign == 1) {
            newPos[0] += targetSize[2] - mySize[2];
            newPos[1] += targetSize[3] - mySize[3] >> 1;
        }
        else if (anchorVAlign == 2 && anchorHAlign == 0) {
            newPos[1] += targetSize[3] - mySize[3];
        }
        else if (anchorVAlign == 2 && anchorHAlign == 2) {
            newPos[0] += targetSize[2] - mySize[2] >> 1;
            newPos[1] += targetSize[3] - mySize[3];
        }
        else if (anchorVAlign == 2 && anchorHAlign == 1) {
            newPos[0] += targetSize[2] - mySize[2];
            newPos[1] += targetSize[3] - mySize[3];
        }
        return newPos;
    }
    
    /**
     * The subclass's trySetAttribute is asked first, and returning true skips all handling here.
     * Names matched nowhere are reported through reportUnknownAttribute.
     */
    public final void applyProperty(final String propertyName, final ScriptVariant value) {
        if (!this.trySetAttribute(propertyName, value)) {
            if ("x".equals(propertyName)) {
                this.setPosX(value);
            }
            else if ("y".equals(propertyName)) {
                this.setPosY(value);
            }
            else if ("h".equals(propertyName)) {
                this.setHeight(value);
            }
            else if ("w".equals(propertyName)) {
                this.setWidth(value);
            }
            else if ("name".equals(propertyName)) {
                // Renaming changes only the name field; the label stored in tap and stroke
                // commands created earlier keeps the old name.
                this.name = value.toString();
            }
            else if ("focused".equals(propertyName)) {
                // Before focusing, the root component is told to drop focus. A
                // NullPointerException raised while doing so is swallowed, so this component is
                // still focused.
                final boolean focus = value.toBoolean();
                if (focus) {
                    try {
                        final SkComponent root;
                        if ((root = UiCanvas.getInstance().getRootComponent()) != null) {
                            root.setAttribute("focused", ScriptVariant.FALSE_VALUE);
                        }
                    }
                    catch (NullPointerException ex) {}
                }
                this.setFocus(focus, null);
            }
            else if ("selectedlabelcolor".equals(propertyName) || "selectedtextcolor".equals(propertyName)) {
                this.selectedLabelColor = parseColor(value);
            }
            else if ("selectedbgcolor".equals(propertyName)) {
                this.selectedBgColor = parseColor(value);
            }
            else if ("labelcolor".equals(propertyName) || "textcolor".equals(propertyName)) {
                this.labelColor = parseColor(value);
            }
            else if ("bgcolor".equals(propertyName)) {
                this.bgColor = parseColor(value);
            }
            else if ("bordercolor".equals(propertyName)) {
                // Any bordercolor value also turns on border bit 0x20. A value that parses to -1
                // leaves the plain border undrawn but keeps the bit for the focus border test.
                this.flags |= 0x20;
                this.borderColor = parseColor(value);
            }
            else if ("onblur".equals(propertyName)) {
                // The handler text is parsed by ArgValidator.parse and kept as the command's
                // label, which getAttribute returns. A null string clears the handler.
                if (value.toString() != null) {
                    final MediaNode path = ArgValidator.parse(value.toString());
                    this.onBlur = new NamedCommand("onblur", 4, 0, path, value.toString(), this);
                }
                else {
                    this.onBlur = null;
                }
            }
            else if ("onfocus".equals(propertyName)) {
                if (value.toString() != null) {
                    final MediaNode path = ArgValidator.parse(value.toString());
                    this.onFocus = new NamedCommand("onfocus", 4, 0, path, value.toString(), this);
                }
                else {
                    this.onFocus = null;
                }
            }
            else if ("focusable".equals(propertyName) || "enabled".equals(propertyName)) {
                // Disabling always clears 0x2. Enabling sets it only when 0x10 is set, so
                // components without 0x10 stay out of hit testing.
                final boolean val = value.toBoolean();
                if (!val) {
                    this.flags &= 0xFFFFFFFD;
                }
                else if ((this.flags & 0x10) != 0x0) {
                    this.flags |= 0x2;
                }
            }
            else if ("visible".equals(propertyName)) {
                // Toggles 0x400000, which paint and hitTest both check.
                final boolean val = value.toBoolean();
                if (val) {
                    this.flags |= 0x400000;
                }
                else {
                    this.flags &= 0xFFBFFFFF;
                }
            }
            else if ("upnavigation".equals(propertyName)) {
                if (value.toString() != null) {
                    final MediaNode path = ArgValidator.parse(value.toString());
                    this.upNav = new NamedCommand("", 4, 0, path, value.toString(), this);
                }
                else {
                    this.upNav = null;
                }
            }
            else if ("downnavigation".equals(propertyName)) {
                if (value.toString() != null) {
                    final MediaNode path = ArgValidator.parse(value.toString());
                    this.downNav = new NamedCommand("", 4, 0, path, value.toString(), this);
                }
                else {
                    this.downNav = null;
                }
            }
            else if ("leftnavigation".equals(propertyName)) {
                if (value.toString() != null) {
                    final MediaNode path = ArgValidator.parse(value.toString());
                    this.leftNav = new NamedCommand("", 4, 0, path, value.toString(), this);
                }
                else {
                    this.leftNav = null;
                }
            }
            else if ("rightnavigation".equals(propertyName)) {
                if (value.toString() != null) {
                    final MediaNode path = ArgValidator.parse(value.toString());
                    this.rightNav = new NamedCommand("", 4, 0, path, value.toString(), this);
                }
                else {
                    this.rightNav = null;
                }
            }
            else if ("anchorto".equals(propertyName)) {
                // Any value other than the three keywords turns anchoring off (mode 1).
                if (value.toString().equals("parent")) {
                    this.anchorMode = 2;
                }
                else if (value.toString().equals("onsibling")) {
                    this.anchorMode = 3;
                }
                else if (value.toString().equals("offsibling")) {
                    this.anchorMode = 4;
                }
                else {
                    this.anchorMode = 1;
                }
            }
            else if ("anchorhalign".equals(propertyName)) {
                // Any value other than right or center means left (0), so once set, horizontal
                // alignment never returns to unset -1. Vertical alignment works the same way, with
                // 0 meaning top.
                if (value.toString().equals("right")) {
                    this.anchorHAlign = 1;
                }
                else if (value.toString().equals("center")) {
                    this.anchorHAlign = 2;
                }
                else {
                    this.anchorHAlign = 0;
                }
            }
            else if ("anchorvalign".equals(propertyName)) {
                if (value.toString().equals("bottom")) {
                    this.anchorVAlign = 2;
                }
                else if (value.toString().equals("middle")) {
                    this.anchorVAlign = 1;
                }
                else {
                    this.anchorVAlign = 0;
                }
            }
            else if ("keydelegate".equals(propertyName)) {
                this.keyDelegate = value.toString();
            }
            else if ("ontap".equals(propertyName)) {
                // Tap and stroke commands take the component's current name as their first
                // argument, and unlike the handlers above they have no null check on the value's
                // string.
                this.onTap = new NamedCommand(this.name, 4, 0, ArgValidator.parse(value.toString()), value.toString(), this);
            }
            else if ("onlongtap".equals(propertyName)) {
                this.onLongTap = new NamedCommand(this.name, 4, 0, ArgValidator.parse(value.toString()), value.toString(), this);
            }
            else if ("onstrokeup".equals(propertyName)) {
                this.onStrokeUp = new NamedCommand(this.name, 4, 0, ArgValidator.parse(value.toString()), value.toString(), this);
            }
            else if ("onstrokedown".equals(propertyName)) {
                this.onStrokeDown = new NamedCommand(this.name, 4, 0, ArgValidator.parse(value.toString()), value.toString(), this);
            }
            else if ("onstrokeleft".equals(propertyName)) {
                this.onStrokeLeft = new NamedCommand(this.name, 4, 0, ArgValidator.parse(value.toString()), value.toString(), this);
            }
            else if ("onstrokeright".equals(propertyName)) {
                this.onStrokeRight = new NamedCommand(this.name, 4, 0, ArgValidator.parse(value.toString()), value.toString(), this);
            }
            else if ("nodeName".equals(propertyName)) {
                // the node name cannot be changed through attributes
            }
            else {
                this.reportUnknownAttribute(propertyName);
            }
        }
    }
    
    /**
     * Prints a message, then fires error event 123 with an ErrorInfo carrying the name, tag and
     * code 2.
     */
    public final void reportUnknownAttribute(final String propertyName) {
        System.out.println("ATTRIBUTE: " + propertyName + " IS NOT DECLARED FOR " + this.name);
        this.fireEvent((byte)123, new ErrorInfo(propertyName, this.getTagName(), 2));
    }
    
    /**
     * A percent string must end with "%", because only the last character is dropped before
     * parseInt: "25%" gives 25, while "25%x" throws NumberFormatException. baseX is set after
     * recalculate, so with a parent width of 240, "25%" leaves posX and baseX both at 60.
     */
    public final void setPosX(final ScriptVariant value) {
        if (ScriptVariant.STRING == value.type && value.toString().indexOf("%") > -1) {
            this.xPercent = Integer.parseInt(value.toString().substring(0, value.toString().length() - 1));
            this.xIsPercent = true;
        }
        else {
            this.xIsPercent = false;
            this.posX = value.toInt();
        }
        this.recalculate();
        if (this.parent != null) {
            final Container parent = this.parent;
            parent.flags |= 0x200000;
        }
        this.baseX = this.posX;
    }
    
    public final void setPosY(final ScriptVariant value) {
        if (ScriptVariant.STRING == value.type && value.toString().indexOf("%") > -1) {
            this.yPercent = Integer.parseInt(value.toString().substring(0, value.toString().length() - 1));
            this.yIsPercent = true;
        }
        else {
            this.yIsPercent = false;
            this.posY = value.toInt();
        }
        this.recalculate();
        if (this.parent != null) {
            final Container parent = this.parent;
            parent.flags |= 0x200000;
        }
        this.baseY = this.posY;
    }
    
    /**
     * Strings with "%" store a percent and the single string "*" stores -2; either way the pixel
     * width is resolved later in recalculate. Any other value is taken as pixels, and a negative
     * result marks the width as not fixed.
     */
    public void setWidth(final ScriptVariant value) {
        if (ScriptVariant.STRING == value.type && value.toString().indexOf("%") > -1) {
            this.widthPercent = Integer.parseInt(value.toString().substring(0, value.toString().length() - 1));
            this.widthFixed = false;
        }
        else if (ScriptVariant.STRING == value.type && value.toString().indexOf("*") > -1 && value.toString().length() == 1) {
            this.widthPercent = -2;
            this.widthFixed = false;
        }
        else {
            this.widthPercent = -1;
            this.width = value.toInt();
            if (this.width < 0) {
                this.widthFixed = false;
            }
            else {
                this.widthFixed = true;
            }
        }
        this.recalculate();
        if (this.parent != null) {
            final Container parent = this.parent;
            parent.flags |= 0x200000;
        }
    }
    
    /**
     * Follows the same rules as setWidth, applied to height, heightPercent and heightFixed.
     */
    public void setHeight(final ScriptVariant value) {
        if (ScriptVariant.STRING == value.type && value.toString().indexOf("%") > -1) {
            this.heightPercent = Integer.parseInt(value.toString().substring(0, value.toString().length() - 1));
            this.heightFixed = false;
        }
        else if (ScriptVariant.STRING == value.type && value.toString().indexOf("*") > -1 && value.toString().length() == 1) {
            this.heightPercent = -2;
            this.heightFixed = false;
        }
        else {
            this.heightPercent = -1;
            this.height = value.toInt();
            if (this.height < 0) {
                this.heightFixed = false;
            }
            else {
                this.heightFixed = true;
            }
        }
        this.recalculate();
        if (this.parent != null) {
            final Container parent = this.parent;
            parent.flags |= 0x200000;
        }
    }
    
    /**
     * Base names are answered here, then tryGetAttribute, then getResource. Otherwise error event
     * 123 fires and null is returned. Unset navigation, onfocus and onblur also return null, while
     * the click, tap and stroke names return "".
     */
    public final ScriptVariant getAttribute(final String name) {
        if ("x".equals(name)) {
            return new ScriptVariant(this.posX);
        }
        if ("y".equals(name)) {
            return new ScriptVariant(this.posY);
        }
        if ("name".equals(name)) {
            return new ScriptVariant(this.name);
        }
        if ("focused".equals(name)) {
            if ((this.flags & 0x8) != 0x0) {
                return new ScriptVariant(true);
            }
            return new ScriptVariant(false);
        }
        else {
            if ("selectedlabelcolor".equals(name)) {
                return new ScriptVariant(this.selectedLabelColor);
            }
            if ("selectedbgcolor".equals(name)) {
                return new ScriptVariant(this.selectedBgColor);
            }
            if ("labelcolor".equals(name)) {
                return new ScriptVariant(this.labelColor);
            }
            if ("bgcolor".equals(name)) {
                return new ScriptVariant(this.bgColor);
            }
            if ("h".equals(name)) {
                return new ScriptVariant(this.height);
            }
            if ("w".equals(name)) {
                return new ScriptVariant(this.width);
            }
            if ("onclick".equals(name)) {
                if (this.onClick != null) {
                    return new ScriptVariant(this.onClick.label);
                }
                return new ScriptVariant("");
            }
            else if ("ontap".equals(name)) {
                if (this.onTap != null) {
                    return new ScriptVariant(this.onTap.label);
                }
                return new ScriptVariant("");
            }
            else if ("onlongtap".equals(name)) {
                if (this.onLongTap != null) {
                    return new ScriptVariant(this.onLongTap.label);
                }
                return new ScriptVariant("");
            }
            else if ("onstrokeup".equals(name)) {
                if (this.onStrokeUp != null) {
                    return new ScriptVariant(this.onStrokeUp.label);
                }
                return new ScriptVariant("");
            }
            else if ("onstrokedown".equals(name)) {
                if (this.onStrokeDown != null) {
                    return new ScriptVariant(this.onStrokeDown.label);
                }
                return new ScriptVariant("");
            }
            else if ("onstrokeleft".equals(name)) {
                if (this.onStrokeLeft != null) {
                    return new ScriptVariant(this.onStrokeLeft.label);
                }
                return new ScriptVariant("");
            }
            else if ("onstrokeright".equals(name)) {
                if (this.onStrokeRight != null) {
                    return new ScriptVariant(this.onStrokeRight.label);
                }
                return new ScriptVariant("");
            }
            else {
                if ("focusable".equals(name) || "enabled".equals(name)) {
                    if ((this.flags & 0x2) != 0x0) {
                        return new ScriptVariant(true);
                    }
                    return new ScriptVariant(false);
                }
                else {
                    if ("upnavigation".equals(name)) {
                        if (this.upNav == null) {
                            return null;
                        }
                        return new ScriptVariant(this.upNav.label);
                    }
                    else if ("downnavigation".equals(name)) {
                        if (this.downNav == null) {
                            return null;
                        }
                        return new ScriptVariant(this.downNav.label);
                    }
                    else if ("leftnavigation".equals(name)) {
                        if (this.leftNav == null) {
                            return null;
                        }
                        return new ScriptVariant(this.leftNav.label);
                    }
                    else if ("rightnavigation".equals(name)) {
                        if (this.rightNav == null) {
                            return null;
                        }
                        return new ScriptVariant(this.rightNav.label);
                    }
                    else {
                        // A percent position is returned in its original form, such as "25%". When
                        // anchored, the result is posX minus baseX: baseX 10 with posX 110 returns
                        // 100.
                        if ("specifiedx".equals(name)) {
                            if (this.xIsPercent) {
                                return new ScriptVariant(this.xPercent + "%");
                            }
                            if (this.anchorMode != 1) {
                                return new ScriptVariant(this.posX - this.baseX);
                            }
                            return new ScriptVariant(this.posX);
                        }
                        else {
                            if ("specifiedy".equals(name)) {
                                if (this.yIsPercent) {
                                    return new ScriptVariant(this.yPercent + "%");
                                }
                                if (this.anchorMode != 1) {
                                    return new ScriptVariant(this.posY - this.baseY);
                                }
                                return new ScriptVariant(this.posY);
                            }
                            else {
                                // "*" is returned for -2, "N%" for a percent, and otherwise the
                                // current pixel width.
                                if ("specifiedw".equals(name)) {
                                    if (this.widthPercent == -2) {
                                        return new ScriptVariant("*");
                                    }
                                    if (this.widthPercent != -1) {
                                        return new ScriptVariant(this.widthPercent + "%");
                                    }
                                    return new ScriptVariant(this.width);
                                }
                                else if ("specifiedh".equals(name)) {
                                    if (this.heightPercent == -2) {
                                        return new ScriptVariant("*");
                                    }
                                    if (this.heightPercent != -1) {
                                        return new ScriptVariant(this.heightPercent + "%");
                                    }
                                    return new ScriptVariant(this.height);
                                }
                                else if ("visible".equals(name)) {
                                    if ((this.flags & 0x400000) != 0x0) {
                                        return ScriptVariant.TRUE_VALUE;
                                    }
                                    return ScriptVariant.FALSE_VALUE;
                                }
                                else {
                                    if ("anchorto".equals(name)) {
                                        if (this.anchorMode == 2) {
                                            return new ScriptVariant("parent");
                                        }
                                        if (this.anchorMode == 3) {
                                            return new ScriptVariant("onsibling");
                                        }
                                        if (this.anchorMode == 4) {
                                            return new ScriptVariant("offsibling");
                                        }
                                        return new ScriptVariant("");
                                    }
                                    else {
                                        // Unset (-1) and left (0) both read back as "left", and
                                        // unset vertical alignment reads as "top".
                                        if ("anchorhalign".equals(name)) {
                                            if (this.anchorHAlign == 1) {
                                                return new ScriptVariant("right");
                                            }
                                            if (this.anchorHAlign == 2) {
                                                return new ScriptVariant("center");
                                            }
                                            return new ScriptVariant("left");
                                        }
                                        else if ("anchorvalign".equals(name)) {
                                            if (this.anchorVAlign == 2) {
                                                return new ScriptVariant("bottom");
                                            }
                                            if (this.anchorVAlign == 1) {
                                                return new ScriptVariant("middle");
                                            }
                                            return new ScriptVariant("top");
                                        }
                                        else if ("onfocus".equals(name)) {
                                            if (this.onFocus == null) {
                                                return null;
                                            }
                                            return new ScriptVariant(this.onFocus.label);
                                        }
                                        else if ("onblur".equals(name)) {
                                            if (this.onBlur == null) {
                                                return null;
                                            }
                                            return new ScriptVariant(this.onBlur.label);
                                        }
                                        else if ("bordercolor".equals(name)) {
                                            return new ScriptVariant(this.borderColor);
                                        }
                                        else if ("textcolor".equals(name)) {
                                            return new ScriptVariant(this.labelColor);
                                        }
                                        else if ("keydelegate".equals(name)) {
                                            return new ScriptVariant(this.keyDelegate);
                                        }
                                        else if ("nodeName".equals(name)) {
                                            return new ScriptVariant(this.getTagName());
                                        }
                                        else {
                                            // Fallback order: the subclass hook, then a named
                                            // resource wrapped in a ScriptVariant, then error
                                            // event 123 and a null result.
                                            final ScriptVariant ret = this.tryGetAttribute(name);
                                            if (ret != null) {
                                                return ret;
                                            }
                                            final SkmlElement skmlElement = this.getResource(name);
                                            if (skmlElement != null) {
                                                return new ScriptVariant(skmlElement);
                                            }
                                            this.fireEvent((byte)123, new ErrorInfo(name, this.getTagName(), 2));
                                            return null;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * The base component has no resources; subclasses override this to expose child elements by
     * name.
     */
    public SkmlElement getResource(final String attributeName) {
        return null;
    }
    
    /**
     * A "##" or "#" prefix is stripped and the rest parsed as hex: "#FF0000" gives 16711680. Null,
     * empty and unparseable text return -1. So does "FFFFFFFF", which is beyond int range for
     * parseInt.
     */
    public static final int parseHexColor(final String value) {
        if (value == null || value.length() <= 0) {
            return -1;
        }
        String data = null;
        int color = -1;
        if (value.startsWith("##")) {
            data = value.substring(2);
        }
        else if (value.startsWith("#")) {
            data = value.substring(1);
        }
        else {
            data = value;
        }
        try {
            color = Integer.parseInt(data, 16);
        }
        catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
        return color;
    }
    
    /**
     * Case-insensitive; only true, yes, y, 1 and t count as true. A null text throws from
     * toLowerCase.
     */
    public static final boolean parseBoolean(final String text) {
        return text.toLowerCase().equals("true") || text.toLowerCase().equals("yes") || text.toLowerCase().equals("y") || text.toLowerCase().equals("1") || text.toLowerCase().equals("t");
    }
    
    /**
     * All command helpers send event 118 with the NamedCommand as data, and do nothing when the
     * handler is unset.
     */
    public final void fireOnClick() {
        if (this.onClick != null) {
            this.fireEvent((byte)118, this.onClick);
        }
    }
    
    private void fireOnTap() {
        if (this.onTap != null) {
            this.fireEvent((byte)118, this.onTap);
        }
    }
    
    private void fireOnLongTap() {
        if (this.onLongTap != null) {
            this.fireEvent((byte)118, this.onLongTap);
        }
    }
    
    private void fireOnStrokeUp() {
        if (this.onStrokeUp != null) {
            this.fireEvent((byte)118, this.onStrokeUp);
        }
    }
    
    private void fireOnStrokeDown() {
        if (this.onStrokeDown != null) {
            this.fireEvent((byte)118, this.onStrokeDown);
        }
    }
    
    private void fireOnStrokeLeft() {
        if (this.onStrokeLeft != null) {
            this.fireEvent((byte)118, this.onStrokeLeft);
        }
    }
    
    private void fireOnStrokeRight() {
        if (this.onStrokeRight != null) {
            this.fireEvent((byte)118, this.onStrokeRight);
        }
    }
    
    /**
     * focus() applies only when flag 0x10 is set, while blur() always runs. Both go through
     * setAttribute so listeners see the change. Any other method name fires error 123 with code 3
     * and "name.method" as context.
     */
    public void callMethod(final CacheNode call) {
        if ("focus".equals(call.method)) {
            if ((this.flags & 0x10) != 0x0) {
                this.setAttribute("focused", ScriptVariant.TRUE_VALUE);
            }
        }
        else if ("blur".equals(call.method)) {
            this.setAttribute("focused", ScriptVariant.FALSE_VALUE);
        }
        else {
            this.fireEvent((byte)123, new ErrorInfo("The method " + call.method + "() is undefined for the type " + this.getTagName(), this.name + "." + call.method, 3));
        }
    }
    
    /**
     * Fires the handler for the first direction that matches and has a handler, then returns true.
     * It returns false when no handler exists, so the caller can fall back to other navigation.
     */
    public final boolean fireNavigation(final Byte navigation) {
        if (navigation == SkComponent.NAV_UP && this.upNav != null) {
            this.fireEvent((byte)118, this.upNav);
            return true;
        }
        if (navigation == SkComponent.NAV_DOWN && this.downNav != null) {
            this.fireEvent((byte)118, this.downNav);
            return true;
        }
        if (navigation == SkComponent.NAV_LEFT && this.leftNav != null) {
            this.fireEvent((byte)118, this.leftNav);
            return true;
        }
        if (navigation == SkComponent.NAV_RIGHT && this.rightNav != null) {
            this.fireEvent((byte)118, this.rightNav);
            return true;
        }
        return false;
    }
    
    /**
     * Uses the same reference test as fireNavigation but fires nothing.
     */
    public final boolean hasNavigation(final Byte navigation) {
        if (navigation == SkComponent.NAV_UP && this.upNav != null) {
            return true;
        }
        if (navigation == SkComponent.NAV_DOWN && this.downNav != null) {
            return true;
        }
        if (navigation == SkComponent.NAV_LEFT && this.leftNav != null) {
            return true;
        }
        if (navigation == SkComponent.NAV_RIGHT && this.rightNav != null) {
            return true;
        }
        return false;
    }
    
    /**
     * Anchor 20 is Graphics.TOP | Graphics.LEFT. The placeholder image is drawn once, untiled.
     */
    public static void drawTiledImage(final Graphics graphics, final Image image, final int x, final int y, final int w, final int h) {
        if (image == Resources.placeholder) {
            graphics.drawImage(image, x, y, 20);
            return;
        }
        final int imgW = image.getWidth();
        final int imgH = image.getHeight();
        // Refuses areas needing more than 25 tiles, using integer division. For 240 by 320, 16 by
        // 16 tiles give 300 and 48 by 48 give 33, so both are skipped, while 64 by 64 gives 18 and
        // is drawn.
        if (w > 0 && h > 0 && h * w / (imgH * imgW) > 25) {
            System.out.println("WARNING: tiled background image too small!");
            return;
        }
        // Columns step by image width and rows by image height. Tiles at the far edges may extend
        // past w and h, so the caller's clip trims them.
        for (int xx = 0; xx < w; xx += imgW) {
            graphics.drawImage(image, x + xx, y, 20);
            for (int yy = 0; yy < h; yy += imgH) {
                graphics.drawImage(image, x + xx, y + yy, 20);
            }
        }
    }
    
    public static int percentOf(final int x, final int percent) {
        // Integer arithmetic truncates: 333 at 50 percent gives 166.
        return x * percent / 100;
    }
    
    /**
     * A component without a parent is resolved only when it is a TreeNode, using the canvas size.
     * Position is resolved before size because "*" uses posX: parent 240 with posX 40 gives width
     * 200. Percent positions also update baseX/baseY.
     */
    public void recalculate() {
        if (this.parent == null && !(this instanceof TreeNode)) {
            return;
        }
        // Parent size must be refreshed first, because every branch below resolves against it.
        this.updateParentSize();
        if (this.xIsPercent) {
            this.posX = percentOf(this.parentWidth, this.xPercent);
            this.baseX = this.posX;
        }
        if (this.yIsPercent) {
            this.posY = percentOf(this.parentHeight, this.yPercent);
            this.baseY = this.posY;
        }
        if (this.widthPercent > -1) {
            this.width = percentOf(this.parentWidth, this.widthPercent);
            if (this.width < 0) {
                this.widthFixed = false;
            }
            else {
                this.widthFixed = true;
            }
        }
        else if (this.widthPercent == -2) {
            // "*" fills from the position to the parent's edge. A position beyond that edge gives
            // a negative width, which is marked not fixed.
            this.width = this.parentWidth - this.posX;
            if (this.width < 0) {
                this.widthFixed = false;
            }
            else {
                this.widthFixed = true;
            }
        }
        if (this.heightPercent > -1) {
            this.height = percentOf(this.parentHeight, this.heightPercent);
            if (this.height < 0) {
                this.heightFixed = false;
            }
            else {
                this.heightFixed = true;
            }
        }
        else if (this.heightPercent == -2) {
            this.height = this.parentHeight - this.posY;
            if (this.height < 0) {
                this.heightFixed = false;
            }
            else {
                this.heightFixed = true;
            }
        }
        // Only an activated component pushes the change up to its parent.
        if (!this.deferred && this.parent != null) {
            this.parent.onLoaded();
        }
    }
    
    public void setParent(final Container c) {
        // Detaching a focused component blurs it first, while the old parent is still set.
        // Afterwards, a parentless component that is not a TreeNode is not recalculated.
        if (c == null && (this.flags & 0x8) != 0x0) {
            this.setFocus(false, null);
        }
        this.parent = c;
        this.recalculate();
    }
    
    public final void updateParentSize() {
        if (this.parent != null) {
            this.parentHeight = this.parent.height;
            this.parentWidth = this.parent.width;
        }
        else {
            // With no parent, the canvas size stands in for the parent's size.
            this.parentHeight = ((Displayable)UiCanvas.getInstance()).getHeight();
            this.parentWidth = ((Displayable)UiCanvas.getInstance()).getWidth();
        }
    }
    
    /**
     * Returns true when the subclass handled the name, which makes applyProperty skip all base
     * handling.
     */
    public abstract boolean trySetAttribute(final String name, final ScriptVariant value);
    
    /**
     * Returns null for names the subclass does not know, which lets getAttribute go on to
     * getResource.
     */
    public abstract ScriptVariant tryGetAttribute(final String name);
    
    /**
     * An empty string means no color (-1) and "#" strings are parsed as hex ("#00FF00" gives
     * 65280). Everything else goes through toInt.
     */
    public static final int parseColor(final ScriptVariant value) {
        if (ScriptVariant.STRING == value.type && value.toString().length() == 0) {
            return -1;
        }
        if (ScriptVariant.STRING == value.type && value.toString().startsWith("#")) {
            return parseHexColor(value.toString());
        }
        return value.toInt();
    }
    
    public SkmlElement completeElement() {
        return this;
    }
    
    /**
     * Returns the component's name, not the content field.
     */
    public final String getContent() {
        return this.name;
    }
    
    public final Enumeration getChildren() {
        return null;
    }
    
    /**
     * The delegate found at the path is focused through setAttribute, then given the key, and its
     * handleKey result is returned. Any exception, such as a failed lookup or a target that is not
     * an SkComponent, makes this return false.
     */
    public final boolean delegateKey(final int keyCode) {
        if (this.keyDelegate != null && !this.keyDelegate.equals("")) {
            try {
                final SkComponent component = (SkComponent)UiCanvas.getInstance().findComponentByPath(this.keyDelegate);
                component.setAttribute("focused", ScriptVariant.TRUE_VALUE);
                return component.handleKey(keyCode);
            }
            catch (Exception e) {
                return false;
            }
        }
        return false;
    }
    
    /**
     * Runs only once: the first call clears deferred and runs onLoaded, and later calls do
     * nothing.
     */
    public void activate() {
        if (this.deferred) {
            this.deferred = false;
            this.onLoaded();
        }
    }
    
    public int getType() {
        return 1;
    }
    
    /**
     * A tap handler takes priority; onClick fires only when there is no onTap.
     */
    public final void fireTapOrClick() {
        if (this.onTap != null) {
            this.fireOnTap();
        }
        else {
            this.fireOnClick();
        }
    }
    
    public final void fireLongTap() {
        this.fireOnLongTap();
    }
    
    /**
     * Stroke codes: 1 left, 2 right, 3 up, 4 down. Other values are ignored.
     */
    public final void fireStroke(final int strokeType) {
        switch (strokeType) {
            case 1: {
                this.fireOnStrokeLeft();
                break;
            }
            case 2: {
                this.fireOnStrokeRight();
                break;
            }
            case 3: {
                this.fireOnStrokeUp();
                break;
            }
            case 4: {
                this.fireOnStrokeDown();
                break;
            }
        }
    }
    
    /**
     * Needs both the enabled bit 0x2 and visibility. Bounds are exclusive: with screenX 35 and
     * screenRight 85, only x values 36 to 84 hit.
     */
    public SkComponent hitTest(final int x, final int y) {
        if ((this.flags & 0x2) == 0x0 || (this.flags & 0x400000) == 0x0) {
            return null;
        }
        if (x > this.screenX && x < this.screenRight && y > this.screenY && y < this.screenBottom) {
            return this;
        }
        return null;
    }
    
    public void onReset() {
    }
    
    /**
     * Synchronized so that components created on different threads still get distinct default
     * names.
     */
    private static synchronized int nextId() {
        return SkComponent.idCounter++;
    }
    
    public static synchronized void resetIds() {
        SkComponent.idCounter = 1;
    }
    
    /**
     * The mask is cut to a byte, so only its low 8 bits matter: 0x101 acts as 0x01. setFlags
     * applies the same cut.
     */
    public final synchronized void clearFlags(final int mask) {
        this.stateFlags &= (byte)~mask;
    }
    
    public final synchronized void setFlags(final int mask) {
        this.stateFlags |= (byte)mask;
    }
}
