package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * A font with its own colour. create returns shared instances, so a colour set on one is seen by
 * every user of that face, size and style.
 */
public final class Font {
    /** Draw and measure Arabic text right to left. */
    public static boolean supportArabic = false;

    private static final Hashtable fonts = new Hashtable();

    public int color;
    public int height;
    /** The widest character: the room an input field keeps to the right of its cursor. */
    public int margin;
    private final javax.microedition.lcdui.Font font;

    private Font(javax.microedition.lcdui.Font font) {
        this.font = font;
        this.height = font.getHeight();
        this.margin = font.charWidth('W');
    }

    /**
     * The font of a face ("system", "monospace", "proportional"; null for the default), an lcdui
     * size and an lcdui style.
     */
    public static synchronized Font create(String face, int size, int style) {
        String key = face + "/" + size + "/" + style;
        Font created = (Font) fonts.get(key);
        if (created == null) {
            int faceCode = javax.microedition.lcdui.Font.FACE_SYSTEM;
            if ("monospace".equals(face)) {
                faceCode = javax.microedition.lcdui.Font.FACE_MONOSPACE;
            } else if ("proportional".equals(face)) {
                faceCode = javax.microedition.lcdui.Font.FACE_PROPORTIONAL;
            }
            created = new Font(javax.microedition.lcdui.Font.getFont(faceCode, style, size));
            fonts.put(key, created);
        }
        return created;
    }

    public int stringWidth(String s) {
        return s == null ? 0 : font.stringWidth(s);
    }

    /** Draws the string in this font's colour; anchor 0 is TOP|LEFT. */
    public void drawString(Graphics g, String s, int x, int y, int anchor) {
        if (s == null) {
            return;
        }
        g.setFont(font);
        g.setColor(color);
        g.drawString(visualOrder(s), x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }

    /** With supportArabic, text holding Arabic letters is reversed into display order. */
    private static String visualOrder(String s) {
        if (supportArabic) {
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) >= 0x600 && s.charAt(i) <= 0x6FF) {
                    return new StringBuffer(s).reverse().toString();
                }
            }
        }
        return s;
    }
}
