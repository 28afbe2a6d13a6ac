package unnamed;

/**
 * An item of a menu: its label and onclick script are offered as a command of the canvas while the
 * page is shown.
 */
public final class MenuItem extends Softkey {

    public String getTagName() {
        return "MenuItem";
    }
}
