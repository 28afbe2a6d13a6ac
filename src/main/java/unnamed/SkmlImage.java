/*
 * Displays one image inside a component box, optionally filling the box with a background colour.
 * The box is sized to the image unless its width or height is fixed. Setting src asks the settings
 * loader for the image, with this component as listener. When a load completes, onMessage with tag
 * 3 stores the image, resizes through onLoaded and fires events 119 and 121. computeAlignment
 * turns the align and valign choices into a Graphics anchor plus a pixel offset that paintContent
 * adds to the drawing position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SkmlImage extends SkComponent implements MessageListener {

    private String source = null;
    private Image image = null;
    /**
     * 0 left, 1 right, 2 center; this numbering differs from verticalAlign's.
     */
    public byte horizontalAlign = 0;
    /**
     * 0 top, 1 middle, 2 bottom.
     */
    public byte verticalAlign = 0;
    private int imageFlags = Graphics.LEFT | Graphics.TOP;
    private int offsetX = 0;
    private int offsetY = 0;


    public SkmlImage() {
        flags &= ~0x10;
    }

    public void paintContent(Graphics g2D, int x, int y) {
        // A bgColor of -1 leaves the box unfilled.
        if (bgColor != -1) {
            g2D.setColor(bgColor);
            g2D.fillRect(x, y, width, height);
        }

        if (image != null)
            g2D.drawImage(image, x + offsetX, y + offsetY, imageFlags);

    }

    /**
     * The anchor and the offset are chosen together so the image lands on the chosen edge or
     * centre of the box. For example, a 40-pixel-wide box with right alignment uses Graphics.RIGHT
     * at offset 40, putting the image's right edge on the box's right edge.
     */
    private void computeAlignment() {
        int cFlags = Graphics.TOP;
        int hFlags = Graphics.LEFT;
        offsetX = 0;
        offsetY = 0;

        switch (verticalAlign) {
            case 1:
                cFlags = Graphics.VCENTER;
                offsetY = height >> 1;
                break;
            case 2:
                cFlags = Graphics.BOTTOM;
                offsetY = height;
                break;
        }

        switch (horizontalAlign) {
            case 1:
                hFlags = Graphics.RIGHT;
                offsetX = width;
                break;
            case 2:
                hFlags = Graphics.HCENTER;
                offsetX = width >> 1;
                break;
        }

        imageFlags = hFlags | cFlags;
    }


    public synchronized void onLoaded() {
        // While deferred, neither size nor alignment is updated.
        if (deferred) return;

        if (image != null) {
            if (!heightFixed) height = image.getHeight();
            if (!widthFixed) width = image.getWidth();
        }

        // Alignment is recomputed after sizing because its offsets come from the current width and
        // height.
        computeAlignment();
    }

    public boolean trySetAttribute(String attrName, ScriptVariant value) {
        if ("src".equals(attrName)) {
            source = value.toString();
            if (source != null) {
                try {
                    // Flag 1 is set only while loadImage runs with asynchronous images enabled,
                    // and the finally block clears it in every case.
                    if (AppController.instance.asyncImages) setFlags(1);
                    image = AppController.instance.settings.loadImage(source, this, 1);
                }
                finally {
                    clearFlags(1);
                }
            }
            return true;
        }
        else if ("align".equals(attrName)) {
            if ("center".equals(value.toString()))
                horizontalAlign = 2;
            else
            if ("right".equals(value.toString()))
                horizontalAlign = 1;
            else
                horizontalAlign = 0;

            return true;
        }
        else if ("valign".equals(attrName)) {
            // An unrecognised valign leaves verticalAlign at its previous value, whereas align
            // resets to 0.
            if ("middle".equals(value.toString()))
                verticalAlign = 1;
            else
            if ("bottom".equals(value.toString()))
                verticalAlign = 2;

            return true;
        }
        else
            return false;
    }

    public ScriptVariant tryGetAttribute(String attrName) {
        return null;
    }

    /**
     * Never consumes a key.
     */
    public boolean handleKey(int keyCode) {
        return false;
    }

    public void onMessage(byte iTag, String src, Object image) {
        switch (iTag) {
        case 3:
            // Only a message for the current source replaces the image; for any other source, size
            // and alignment are still refreshed below.
            if (src.equals(source)) {
                // wait up to about a second for a pending load to finish
                for (int i = 0; i < 100 && (stateFlags & 1) != 0; i++)
                    try {
                        Thread.sleep(10);
                    } catch (Exception ex) {}

                // Flag 1 is cleared whether or not the wait loop ran out.
                clearFlags(1);
                this.image = (Image)image;
            }
            int oldWidth = width;
            int oldHeight = height;
            onLoaded();
            // Event 119 fires only on an actual size change; event 121 fires after every tag-3
            // message.
            if (oldWidth != width || oldHeight != height)
                fireEvent((byte) 119, this);
            fireEvent((byte) 121, this);
            break;
        default:
            break;
        }
    }


    public String getTagName() { return "Image"; }
}
