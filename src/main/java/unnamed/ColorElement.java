package unnamed;

/**
 * Base of the shapes (line, rectangle, ellipse). The fill is the component's bgcolor; the shape's
 * own border colour is borderColor2, set by "bordercolor" (-1: no border), so the base draws no
 * rectangular border around it.
 */
public abstract class ColorElement extends SkComponent {
    public int borderColor2 = -1;

    public boolean trySetAttribute(String name, ScriptVariant value) {
        if ("bordercolor".equals(name)) {
            borderColor2 = SkComponent.parseColor(value);
            borderColor = borderColor2;
            return true;
        }
        return false;
    }

    public ScriptVariant getAttribute2(String name) {
        return null;
    }

    /** Shapes take no keys. */
    public boolean handleKey(int keyCode) {
        return false;
    }
}
