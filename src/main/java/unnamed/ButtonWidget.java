/*
 * Draws a clickable label that can show a background image and an icon, each with an optional
 * selected-state variant, plus wrapped text. trySetAttribute stores image URLs and loads the
 * images into stateImages, and onMessage replaces them when a producer delivers an image later.
 * onLoaded sizes the widget in a fixed order: font, width, text width, wrapping, height. At paint
 * time paintStateBackground picks the state font, icon and background, and paintContent uses those
 * fields with computeLayout to place the icon and each text line. The selected state is bit 8 of
 * flags throughout, and an empty selected slot falls back to the normal image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The button component
 */
public final class ButtonWidget extends Label implements MessageListener {
    /**
     * selected font
     */
    public Font selectedFont;
    /**
     * Stays null unless "selectedfont" is set. In that case updateFont builds selectedFont from it
     * with the same size and style as the default font.
     */
    private String selectedFontName;
    /**
     * image for each state (row, then column)
     */
    private final Image[][] stateImages;
    /**
     * url for background image
     */
    private String bgImageUrl;
    /**
     * url for icon
     */
    private String iconUrl;
    /**
     * url for selected background image
     */
    private String selectedBgImageUrl;
    /**
     * url for selected icon
     */
    private String selectedIconUrl;
    /**
     * vertical alignment of components within widget
     */
    public byte valign;


    /**
     * Gap kept on each side of the icon; every use doubles it (iconPadding << 1), so a value of 2
     * adds 4 px to the icon's share of width or height.
     */
    public int iconPadding=0;
    /**
     * Gap kept on each side of the text block, likewise doubled wherever both sides count.
     */
    public int labelPadding=0;
    /**
     * Font chosen for the current state by paintStateBackground; paintContent draws every line
     * with it, so it is null until the first background paint.
     */
    public Font currentFont=null;
    /**
     * Icon picked for the current state during paintStateBackground and drawn by paintContent;
     * kept apart from currentIcon, which onLoaded uses for the text width.
     */
    public Image icon=null;
    private Image bgImage=null;
    /**
     * Result of the last computeLayout: row 0 holds the icon's x and y, row 1 the text anchor's x
     * and y, both relative to the widget's top-left corner.
     */
    public int[][] layoutOffsets=null;
    /**
     * Value of the "checked" attribute, stored by trySetAttribute and returned by tryGetAttribute.
     */
    private boolean checked=false;
    /**
     * Icon for the current state as seen at the last onLoaded; used there to shrink the text
     * width.
     */
    public Image currentIcon=null;

    public ButtonWidget() {
        super();
        // First index is the state, [0] normal and [1] selected; second index is the kind, [..][0]
        // background and [..][1] icon.
        this.stateImages = new Image[2][2];
        // 0 is top; trySetAttribute changes it only for "middle" (1) or "bottom" (2).
        this.valign = 0;
        flags |= 0x10;
        flags |= 2;
    }

    public final void paintContent(Graphics g, int absX, int absY) {
        // Must run first: it sets currentFont, lineHeight and icon, which both the layout below
        // and the drawing calls read.
        paintStateBackground(g,absX,absY);
        layoutOffsets = computeLayout(lineHeight, icon);
         if (icon != null) {
            g.drawImage(icon, layoutOffsets[0][0] + absX, layoutOffsets[0][1] + absY, javax.microedition.lcdui.Graphics.LEFT | javax.microedition.lcdui.Graphics.TOP);
        }
        // Each wrapped line sits one lineHeight below the previous one from the text offset; with
        // text y 4 and lineHeight 12, line index 2 is drawn at absY + 28.
        for (int i = 0; i < lines.length; i++) {
            // The anchor flag matches how computeLayout chose the text x: centre for align 2,
            // right edge for align 1, left edge otherwise.
            if (align == 2) {
                currentFont.drawString(g, lines[i], absX + layoutOffsets[1][0], absY + layoutOffsets[1][1] + i * lineHeight, javax.microedition.lcdui.Graphics.HCENTER | javax.microedition.lcdui.Graphics.TOP);
            } else if (align == 1) {
                currentFont.drawString(g, lines[i], absX + layoutOffsets[1][0], absY + layoutOffsets[1][1] + i * lineHeight, javax.microedition.lcdui.Graphics.RIGHT | javax.microedition.lcdui.Graphics.TOP);
            } else {
                currentFont.drawString(g, lines[i], absX + layoutOffsets[1][0], absY + layoutOffsets[1][1] + i * lineHeight, javax.microedition.lcdui.Graphics.LEFT | javax.microedition.lcdui.Graphics.TOP);
            }
        }
    }

    /**
     * Sets whether this item has the focus
     *
     * @param enabled true when the item should get the focus
     */
    public final void setFocus(boolean enabled, Byte dir) {
        // Sizing is redone after the focus change with whatever state font and images
        // getStateFont, getIconImage and getBgImage pick now.
        super.setFocus(enabled, dir);
        onLoaded();
    }

    /**
     * Handles a key stroke
     */
    public final boolean handleKey(int keyCode) {
        // The five negative codes are handled here and always report the key as consumed; every
        // other code goes to delegateKey and its result is returned.
        switch (keyCode) {
            case -5:
                // Fires event 118 with the onclick command only when one was set; without it the
                // key is still consumed.
                if (this.onClick != null) {
                    fireEvent((byte) 118, onClick);
                }
                break;
            case -4:
                // When no navigation target takes the move, the button gives up focus and passes
                // the direction given in this case.
                if (!fireNavigation(SkComponent.NAV_RIGHT)) {
                    setFocus(false, SkComponent.NAV_DOWN);
                }
                break;
            case -3:
                if (!fireNavigation(SkComponent.NAV_LEFT)) {
                    setFocus(false, SkComponent.NAV_UP);
                }
                break;
            case -2:
                if (!fireNavigation(SkComponent.NAV_DOWN)) {
                    setFocus(false, SkComponent.NAV_DOWN);
                }
                break;
            case -1:
                if (!fireNavigation(SkComponent.NAV_UP)) {
                    setFocus(false, SkComponent.NAV_UP);
                }
                break;
            default:
                return delegateKey(keyCode);
        }
        return true;
    }

    /**
     * Event fired when a key is released.
     *
     * @param keyCode the key code
     */
    public final void onKeyReleased(int keyCode) {
    }

    /**
     * Handles a message from a producer; code 3 delivers a loaded image.
     */
    public final void onMessage(byte messageCode, String producerName, Object data) {
        // Only code 3 is handled; other codes are ignored.
        switch (messageCode) {
            case 0x03:
                Image img = (Image) data;
                // Each URL field is checked on its own, so a URL used for several slots, say the
                // same file for bgimage and icon, fills every matching slot.
                if (producerName.equals(bgImageUrl)) {
                    // Polls bit 1 of stateFlags up to 100 times with 10 ms sleeps, about one
                    // second, before storing; mask 1 is the same one trySetAttribute passes to
                    // setFlags and clearFlags around its loadImage call for this slot.
                    for (int i=0;i<100 && (stateFlags & 1)!=0;i++) {
                        try {
                            Thread.sleep(10);
                        } catch (Exception E) {
                        }
                    }
                    // Cleared after the wait even if the bit never dropped within the time limit.
                    clearFlags(1);
                    stateImages[0][0] = img;
                }
                if (producerName.equals(selectedBgImageUrl)) {
                    for (int i=0;i<100 && (stateFlags & 2)!=0;i++) {
                        try {
                            Thread.sleep(10);
                        } catch (Exception E) {
                        }
                    }
                    clearFlags(2);
                    stateImages[1][0] = img;
                }
                if (producerName.equals(iconUrl)) {
                    for (int i=0;i<100 && (stateFlags & 4)!=0;i++) {
                        try {
                            Thread.sleep(10);
                        } catch (Exception E) {
                        }
                    }
                    clearFlags(4);
                    stateImages[0][1] = img;
                }
                if (producerName.equals(selectedIconUrl)) {
                    for (int i=0;i<100 && (stateFlags & 8)!=0;i++) {
                        try {
                            Thread.sleep(10);
                        } catch (Exception E) {
                        }
                    }
                    clearFlags(8);
                    stateImages[1][1] = img;
                }
                // Re-sizes with the new image, then fires event 121 with this widget as data.
                onLoaded();
                fireEvent((byte)121, this);
                return;
        }
    }

    /**
     * Recomputes fonts, size and text wrapping.
     */
    public final synchronized void onLoaded() {
        // While deferred nothing is measured and fontDirty stays set, so a pending font change is
        // applied on the first later call.
        if (deferred) {
            // element isnt ready yet
            return;
        }
        if (fontDirty) {
            // Clearing the flag afterwards means a selectedfont change is rebuilt once, not on
            // every layout.
            updateFont();
            fontDirty = false;
        }
        updateWidth();
        // Caches the state icon so the text-width step below matches the icon that will be drawn.
        currentIcon = getIconImage();
        // Order matters: the width comes first, wrapping uses it, and updateHeight then uses the
        // wrapped line count. Example: width 100, labelPadding 4, a 16 px icon and iconPadding 2
        // give 100-8-16-4 = 72. Centred layout puts the icon above the text, so its width is not
        // subtracted there.
        textWidth = this.width - (labelPadding << 1);
        if (currentIcon != null && align != 2) {
            textWidth = textWidth - currentIcon.getWidth() - (iconPadding << 1);
        }
        // Wraps with the current state's font, while the width above came from the wider of the
        // two fonts.
        wrapText(getWrapFont());
        updateHeight();
    }

    public final void updateFont() {
        super.updateFont();
        if (selectedFontName != null) {
            selectedFont = Font.create(selectedFontName, fontSize, fontStyle);
            // The colour is set here and again by getStateFont each time the selected state is
            // drawn.
            selectedFont.color = selectedLabelColor;
        }
    }

    /**
     * Sets an attribute with the specified name and value. Implementations
     * should call the base class implementation if the implementation does not
     * recognize the attribute.
     */
    public final boolean trySetAttribute(String name, ScriptVariant value) {
        // "src" fills the same background slot as "bgimage"; tryGetAttribute answers only to
        // "bgimage".
        if ("bgimage".equals(name) || "src".equals(name)) {
            this.bgImageUrl = value.toString();
            // loadImage gets this widget as listener; onMessage matches a later producer name
            // against the stored URLs to find the slot.
            if (this.bgImageUrl != null) {
                try {
                    // The bit is raised only in async mode but cleared in finally either way,
                    // including when loadImage throws.
                    if (AppController.instance.asyncImages) {
                        setFlags(1);
                    }
                    stateImages[0][0] = AppController.instance.settings.loadImage(this.bgImageUrl, this, 1);
                } finally {
                    clearFlags(1);
                }
            }
            return true;
        } else if ("icon".equals(name)) {
            this.iconUrl = value.toString();
            if (this.iconUrl != null) {
                try {
                    if (AppController.instance.asyncImages) {
                        setFlags(4);
                    }
                    stateImages[0][1] = AppController.instance.settings.loadImage(iconUrl, this, 1);
                } finally {
                    clearFlags(4);
                }
            }
            return true;
        } else if ("selectedbgimage".equals(name)) {
            this.selectedBgImageUrl = value.toString();
            if (this.selectedBgImageUrl != null) {
                try {
                    if (AppController.instance.asyncImages) {
                        setFlags(2);
                    }
                    stateImages[1][0] = AppController.instance.settings.loadImage(this.selectedBgImageUrl, this, 1);
                } finally {
                    clearFlags(2);
                }
            }
            return true;
        } else if ("selectedicon".equals(name)) {
            this.selectedIconUrl = value.toString();
            if (this.selectedIconUrl != null) {
                try {
                    if (AppController.instance.asyncImages) {
                        setFlags(8);
                    }
                    stateImages[1][1] = AppController.instance.settings.loadImage(this.selectedIconUrl, this, 1);
                } finally {
                    clearFlags(8);
                }
            }
            return true;
        } else if ("labelpadding".equals(name)) {
            // Read as pixels per side; takes effect on the next onLoaded and paint, since nothing
            // is recomputed here.
            this.labelPadding = value.toInt();
            return true;
        } else if ("iconpadding".equals(name)) {
            this.iconPadding = value.toInt();
            return true;
        } else if("checked".equals(name)) {
            this.checked = value.toBoolean();
            return true;
        } else if ("selectedbordercolor".equals(name)) {
            this.flags |=  0x20;
            this.focusBorderColor = SkComponent.parseColor(value);
            return true;
        } else if ("valign".equals(name)) {
            // Any other value, "top" included, leaves valign as it was, so switching back to top
            // after middle has no effect.
            if ("middle".equals(value.toString())) {
                this.valign = 1;
            } else if ("bottom".equals(value.toString())) {
                this.valign = 2;
            }
            return true;
        } else if ("selectedfont".equals(name)) {
            // Only the name is stored; updateFont builds the font on the next onLoaded that is not
            // deferred.
            this.selectedFontName = value.toString();
            fontDirty = true;
            return true;
        } else if ("onclick".equals(name)) {
            // The raw script text is also kept in content; handleKey fires this command on key
            // code -5.
            this.onClick = new NamedCommand(this.name, 4, 0, ArgValidator.parse(value.toString()), value.toString(), this);
            this.content = value.toString();
            return true;
        }
        return super.trySetAttribute(name, value);
    }

    /**
     * Answers only for the six names below; "src", the paddings, "valign" and "selectedfont" fall
     * through to the base class.
     */
    public final ScriptVariant tryGetAttribute(String name) {
        if ("bgimage".equals(name)) return new ScriptVariant(this.bgImageUrl);
        if ("icon".equals(name)) return new ScriptVariant(this.iconUrl);
        if ("selectedbgimage".equals(name)) return new ScriptVariant(this.selectedBgImageUrl);
        if ("selectedicon".equals(name)) return new ScriptVariant(this.selectedIconUrl);
        if ("checked".equals(name)) return new ScriptVariant(this.checked);
        if ("selectedbordercolor".equals(name)) return new ScriptVariant(this.focusBorderColor);
        return super.tryGetAttribute(name);
    }

    /**
     * Selected state (flags bit 8) uses selectedFont, or the normal style when none was set; the
     * colour is written onto the returned Font on every call, so when both states share style its
     * colour flips between selectedLabelColor and labelColor.
     */
    private Font getStateFont() {
        Font currentFont = null;
        if ((this.flags & 8) != 0) {
            if (this.selectedFont != null) {
                currentFont = this.selectedFont;
            } else {
                currentFont = this.style;
            }
            currentFont.color = this.selectedLabelColor;
        } else {
            if (this.style == null) {
                updateFont();
            }
            currentFont = this.style;
            currentFont.color = this.labelColor;
        }
        return currentFont;
    }

    /**
     * Compares the width of one "X" as a sample, and a tie goes to selectedFont: an X of 7 px in
     * style and 8 px in selectedFont returns selectedFont. updateWidth uses it so the button is
     * wide enough in either state.
     */
    private Font getWiderFont() {
        if (this.style != null) {
            if (this.selectedFont != null) {
                if (this.style.stringWidth("X") > this.selectedFont.stringWidth("X")) {
                    return this.style;
                } else {
                    return this.selectedFont;
                }
            } else {
                return this.style;
            }
        } else if (this.selectedFont != null) {
            return this.selectedFont;
        }
        return null;
    }

    private Font getWrapFont() {
        return getStateFont();
    }

    /**
     * Same choice by font height, ties again going to selectedFont; updateHeight uses it so each
     * line fits either state.
     */
    private Font getTallerFont() {
        if (this.style != null) {
            if (this.selectedFont != null) {
                if (this.style.height > this.selectedFont.height) {
                    return this.style;
                } else {
                    return this.selectedFont;
                }
            } else {
                return this.style;
            }
        } else if (this.selectedFont != null) {
            return this.selectedFont;
        }
        return null;
    }

    /**
     * Horizontal placement comes from align and vertical from valign, in two passes; values not
     * set stay 0. With width 100, a 16 px icon, iconPadding 2 and labelPadding 4: left gives icon
     * x 2 and text x 24, right gives icon x 82 and text right edge 76, centred gives icon x 42 and
     * text centre 50.
     */
    private int[][] computeLayout(int lineHeight, Image iconImage) {
        int[][] offsets = new int[2][2];
        // Uses the lineHeight argument, which paintContent passes as the current state font's
        // height; null lines count as no text.
        int textHeight = this.lines == null ? 0 : this.lines.length * lineHeight;
        switch (align) {
            case 0:
                if (iconImage != null) {
                    offsets[0][0] = iconPadding;

                    offsets[1][0] = ((iconPadding << 1) + labelPadding) + iconImage.getWidth();
                } else {
                    offsets[1][0] = labelPadding;
                }
                break;
            case 1:
                if (iconImage != null) {
                    offsets[0][0] = this.width - iconPadding - iconImage.getWidth();
                    offsets[1][0] = (this.width - labelPadding - (iconPadding << 1)) - iconImage.getWidth();
                }else{
                    offsets[1][0] = this.width - labelPadding;
                }
                break;
            case 2:
                if (iconImage != null) {
                    offsets[0][0] = (this.width - iconImage.getWidth()) >> 1;
                    // Centred text goes below the icon: 16 + 4 + 4 = 24 with the numbers above.
                    offsets[1][1] = iconImage.getHeight() + (iconPadding << 1) + labelPadding;
                    offsets[0][1] = iconPadding;
                }
                offsets[1][0] = this.width >> 1;
                break;
        }

        // For align 0 and 1 both y values are still 0 here; for align 2 they hold the stacked
        // positions set above.
        switch (this.valign) {
            case 0:
                if (align != 2) {
                    offsets[0][1] += iconPadding;
                    offsets[1][1] += labelPadding;
                } else if (iconImage == null) {
                    // Centred text with no icon above it keeps its own top padding.
                    offsets[1][1] = labelPadding;
                }
                break;
            case 1:
                if (align != 2) {
                    if (iconImage != null) {
                        offsets[0][1] = (this.height - iconImage.getHeight()) >> 1;
                    }
                    // Icon and text are centred separately: height 40 and two 12 px lines give
                    // text y (40-24)>>1 = 8.
                    offsets[1][1] = (this.height - textHeight) >> 1;
                } else {
                    // Centres the icon-plus-text block as a whole; the local named align shadows
                    // the field only inside this block. With icon y 2, text y 24, iconPadding 2,
                    // two 12 px lines and height 80: the y values become 0 and 22, the half-block
                    // is (22-0+24)>>1 = 23, so the icon lands at 40-23 = 17 and the text at 22+17
                    // = 39.
                    offsets[1][1] -= iconPadding;
                    offsets[0][1] -= iconPadding;
                    int align = (offsets[1][1] - offsets[0][1] + textHeight) >> 1;
                    if (iconImage != null) {
                        offsets[0][1] = (this.height >> 1) - align;
                    }
                    offsets[1][1] += ((this.height >> 1) - align);
                }
                break;
            case 2:
                // The icon y is computed before the text y is overwritten, since the side formula
                // reads offsets[1][1]; there both y values are still 0, so height 40, icon 16 and
                // iconPadding 2 give 40-16-2 = 22.
                if (iconImage != null) {
                    if (align == 2) {
                        offsets[0][1] = (this.height - iconImage.getHeight() - iconPadding - labelPadding * 2) - textHeight;
                    } else {
                        offsets[0][1] = (this.height - offsets[0][1] - iconImage.getHeight() - offsets[1][1]) - iconPadding;
                    }
                }
                // The text block's bottom sits labelPadding above the bottom edge: height 40,
                // padding 4 and two 12 px lines give 40-4-24 = 12.
                offsets[1][1] = (this.height - labelPadding) - textHeight;
                break;
        }
        return offsets;
    }

    /**
     * Picks the icon for the current state, falling back to the normal icon when the selected slot
     * is empty; may return null.
     */
    private Image getIconImage() {
        Image iconImage=null;
        int state = 0;
        if ((this.flags & 8) != 0) {
            state = 1;
        }

        if(stateImages[state][1]!=null) {
            iconImage = stateImages[state][1];
        }else{
            iconImage = stateImages[0][1];
        }
        return iconImage;
    }

    /**
     * Same fallback rule, applied to the background slot.
     */
    private Image getBgImage() {
        Image bgImage =null;
        int state = 0;
        if ((this.flags & 8) != 0) {
            state = 1;
        }
        if(stateImages[state][0]!=null) {
            bgImage  = stateImages[state][0];
        }else{
            bgImage  = stateImages[0][0];
        }
        return bgImage ;
    }

    /**
     * Skipped entirely when the width is fixed. A background image sets the width to its own width
     * and the text is not measured. Otherwise: text 50 plus labelPadding 4 on each side gives 58;
     * a 16 px icon with iconPadding 2 then adds 20 to reach 78 beside the text, while centred
     * layout only takes the larger of 58 and 20.
     */
    public final void updateWidth() {
        Image iconImage = null;
        Image bgImage = null;
        if (!widthFixed) {
            this.width = 0;
            bgImage = getBgImage();
            if (bgImage != null) {
               if (this.width < bgImage.getWidth()) {
                    this.width = bgImage.getWidth();
                }
            } else {
                this.width = getWiderFont().stringWidth(this.text) + (labelPadding << 1);
                iconImage = getIconImage();
                if (iconImage != null) {
                    if (this.align == 2) {
                        if (((iconPadding << 1) + iconImage.getWidth()) > this.width) {
                            this.width = (iconPadding << 1) + iconImage.getWidth();
                        }
                    } else {
                        this.width = (this.width + iconImage.getWidth()) + (iconPadding << 1);
                    }
                }
            }
            if (this.parent != null) {
                parent.flags |= 0x200000;
            }
        }
    }

    /**
     * Mirrors updateWidth for height and needs lines from wrapText, which is why onLoaded wraps
     * first. Two lines of a 12 px tallest font with labelPadding 4 give 32; a 16 px icon with
     * iconPadding 2 adds 20 when centred (52) and otherwise counts only if 20 exceeds 32.
     */
    public final void updateHeight() {
        Image iconImage = null;
        Image bgImage = null;
        if (!heightFixed) {
            this.height = 0;
            bgImage = getBgImage();
            if (bgImage != null) {
                if (height < bgImage.getHeight()) {
                    this.height = bgImage.getHeight();
                }
            } else {
                this.height = (this.getTallerFont().height * this.lines.length) + (labelPadding << 1);
                iconImage = getIconImage();
                if (iconImage != null) {
                    if (this.align == 2) {
                        this.height = (this.height + iconImage.getHeight() + (iconPadding << 1));
                    } else if (iconImage.getHeight() + (iconPadding << 1) > this.height) {
                        this.height = iconImage.getHeight() + (iconPadding << 1);
                    }
                }
            }
            if (this.parent != null) {
                parent.flags |= 0x200000;
            }
        }
    }

    /**
     * Besides painting, stores the state font, lineHeight, icon and bgImage in fields that
     * paintContent reads right after. Background order: tiled image first, then selectedBgColor
     * when selected, then bgColor; -1 means no colour, and with none of these nothing is painted.
     */
    public final void paintStateBackground(Graphics g, int absX, int absY) {
        int state = 0;
        if ((this.flags & 8) != 0) {
            state = 1;
        }
         this.currentFont = getStateFont();
        this.lineHeight = currentFont.height;
        if(stateImages[state][1]!=null) {
             icon = stateImages[state][1];
        }else{
           icon = stateImages[0][1];
        }
        if(stateImages[state][0]!=null) {
             bgImage  = stateImages[state][0];
        }else{
             bgImage  = stateImages[0][0];
        }
        if (bgImage != null) {
            SkComponent.drawTiledImage(g,bgImage, absX, absY,this.width, this.height);
            return;
        } else if(this.selectedBgColor!=-1 && ((this.flags & 8) != 0)){
            g.setColor(selectedBgColor);
            g.fillRect(absX, absY, width, height);
            return;
        } else if (this.bgColor != -1) {
            g.setColor(this.bgColor);
            g.fillRect(absX, absY, this.width, this.height);
        }
    }

    /**
     * Returns the xml tagname which represents this element
     *
     * @return the tag name
     */
    public final String getTagName() {
        return "Button";
    }

}
