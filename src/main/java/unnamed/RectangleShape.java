/*
 * Paints a rectangle element with an optional fill and outline, and rounds the corners when the
 * script sets cornersize. A color of 0xFFFFFFFF skips the fill or the outline.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RectangleShape extends ColorElement {
  public int cornerSize = 0;

  public final void paintContent(Graphics g, int x, int y) {
    int cs = cornerSize;

    if (bgColor != 0xFFFFFFFF) {
      g.setColor(bgColor);
      if (cs > 0) {
        // The rounded fill uses width-1 and height-1 to match the outline's extent, while plain
        // fillRect covers exactly width by height pixels.
        g.fillRoundRect(x, y, width - 1, height - 1, cs, cs);
      }
      else {
        g.fillRect(x, y, width, height);
      }
    }

    if (shapeBorderColor != 0xFFFFFFFF) {
      g.setColor(shapeBorderColor);
      if (cs > 0) {
        g.drawRoundRect(x, y, width - 1, height - 1, cs, cs);
      } else {
        g.drawRect(x, y, width - 1, height - 1);
      }
    }
  }

  public final boolean trySetAttribute(String name, ScriptVariant value) {
    if ("cornersize".equals(name)) {
      int cno;
      // Arc sizes are diameters, so the script value is doubled: cornersize 4 gives arcs 8 pixels
      // wide.
      cornerSize = (cno = value.toInt()) << 1;
      return true;
    }

    return super.trySetAttribute(name, value);
  }
  
  public final ScriptVariant tryGetAttribute(String name) {
    return super.tryGetAttribute(name);
  }

  public final String getTagName() {
    return "Rectangle";
  }

}
