package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The label component: its text in a font, wrapped into lines at the available width and aligned
 * left, right or centre. Its size follows the text unless it is fixed. Attributes: text, font
 * (system, monospace, proportional), fontsize (small, medium, large), fontstyle (plain, bold,
 * italic, underlined, combined with commas) and align (left, right, center).
 */
public class Label extends SkComponent {
    public String fontFace;
    public int fontSize = javax.microedition.lcdui.Font.SIZE_MEDIUM;
    public int fontStyle = javax.microedition.lcdui.Font.STYLE_PLAIN;
    /** Set by a font attribute; the font is rebuilt before the next measuring. */
    public boolean fontDirty = false;
    public String[] lines = new String[0];
    public int lineHeight;
    /** 0 left, 1 right, 2 centre. */
    public int align;
    /** The width the text is wrapped at. */
    public int textWidth;

    public Label() {
        super();
        updateFont();
    }

    /** Builds the font from its face, size and style, in the label colour. */
    public void updateFont() {
        style = Font.create(fontFace, fontSize, fontStyle);
        style.color = labelColor;
        lineHeight = style.height;
    }

    /** Recomputes the font, the width, the wrapping and the height, in that order. */
    public void onLoaded() {
        if (deferred) {
            return;
        }
        if (fontDirty) {
            updateFont();
            fontDirty = false;
        }
        updateWidth();
        textWidth = width;
        wrapText(style);
        updateHeight();
    }

    /** Unless the width is fixed, it is the width of the longest line of the text. */
    public void updateWidth() {
        if (!widthFixed) {
            width = 0;
            String[] paragraphs = split(text, '\n');
            for (int i = 0; i < paragraphs.length; i++) {
                width = Math.max(width, style.stringWidth(paragraphs[i]));
            }
            if (parent != null) {
                parent.flags |= 0x200000;
            }
        }
    }

    /** Unless the height is fixed, it is the lines times the font height. */
    public void updateHeight() {
        if (!heightFixed) {
            height = lines.length * style.height;
            if (parent != null) {
                parent.flags |= 0x200000;
            }
        }
    }

    /** Splits the text into lines at its line breaks and between words, to fit textWidth. */
    void wrapText(Font font) {
        Vector wrapped = new Vector();
        String[] paragraphs = split(text, '\n');
        for (int p = 0; p < paragraphs.length; p++) {
            String rest = paragraphs[p];
            while (textWidth > 0 && font.stringWidth(rest) > textWidth) {
                int end = rest.length();
                while (end > 1 && font.stringWidth(rest.substring(0, end)) > textWidth) {
                    end--;
                }
                int space = rest.lastIndexOf(' ', end);
                if (space > 0) {
                    end = space;
                }
                wrapped.addElement(rest.substring(0, end));
                rest = rest.substring(end).trim();
            }
            wrapped.addElement(rest);
        }
        lines = new String[wrapped.size()];
        wrapped.copyInto(lines);
    }

    private static String[] split(String text, char separator) {
        if (text == null) {
            return new String[0];
        }
        Vector parts = new Vector();
        int start = 0;
        for (int i = text.indexOf(separator); i >= 0; i = text.indexOf(separator, start)) {
            parts.addElement(text.substring(start, i));
            start = i + 1;
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    public void paintContent(Graphics g, int x, int y) {
        paintBackground(g, x, y);
        style.color = (flags & 8) != 0 ? selectedLabelColor : labelColor;
        int anchor = align == 2 ? Graphics.HCENTER : align == 1 ? Graphics.RIGHT : Graphics.LEFT;
        int textX = align == 2 ? x + width / 2 : align == 1 ? x + width : x;
        for (int i = 0; i < lines.length; i++) {
            style.drawString(g, lines[i], textX, y + i * lineHeight, anchor | Graphics.TOP);
        }
    }

    public boolean handleKey(int keyCode) {
        return delegateKey(keyCode);
    }

    public boolean trySetAttribute(String name, ScriptVariant value) {
        String v = value.toString();
        if ("text".equals(name)) {
            text = v;
        } else if ("font".equals(name)) {
            fontFace = v;
            fontDirty = true;
        } else if ("fontsize".equals(name)) {
            fontSize = "small".equals(v) ? javax.microedition.lcdui.Font.SIZE_SMALL
                    : "large".equals(v) ? javax.microedition.lcdui.Font.SIZE_LARGE : javax.microedition.lcdui.Font.SIZE_MEDIUM;
            fontDirty = true;
        } else if ("fontstyle".equals(name)) {
            fontStyle = javax.microedition.lcdui.Font.STYLE_PLAIN;
            if (v != null && v.indexOf("bold") >= 0) fontStyle |= javax.microedition.lcdui.Font.STYLE_BOLD;
            if (v != null && v.indexOf("italic") >= 0) fontStyle |= javax.microedition.lcdui.Font.STYLE_ITALIC;
            if (v != null && v.indexOf("underlined") >= 0) fontStyle |= javax.microedition.lcdui.Font.STYLE_UNDERLINED;
            fontDirty = true;
        } else if ("align".equals(name)) {
            align = "center".equals(v) ? 2 : "right".equals(v) ? 1 : 0;
        } else {
            return false;
        }
        return true;
    }

    public ScriptVariant tryGetAttribute(String name) {
        if ("text".equals(name)) return new ScriptVariant(text);
        if ("font".equals(name)) return new ScriptVariant(fontFace);
        if ("align".equals(name)) return new ScriptVariant(align == 2 ? "center" : align == 1 ? "right" : "left");
        return null;
    }

    public String getTagName() {
        return "Label";
    }
}
