package unnamed;

/**
 * Base of the shapes (line, rectangle, ellipse). The fill is the component's bgcolor; the shape's
 * own border colour is shapeBorderColor, set by "bordercolor" (-1: no border), so the base draws no
 * rectangular border around it.
 */
public abstract class ColorElement extends SkComponent {
    public int shapeBorderColor = -1;

    public boolean trySetAttribute(String name, ScriptVariant value) {
        if ("bordercolor".equals(name)) {
            shapeBorderColor = SkComponent.parseColor(value);
            borderColor = shapeBorderColor;
            return true;
        }
        return false;
    }

    public ScriptVariant tryGetAttribute(String name) {
        return null;
    }

    /** Shapes take no keys. */
    public boolean handleKey(int keyCode) {
        return false;
    }
}
