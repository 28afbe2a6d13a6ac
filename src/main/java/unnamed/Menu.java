package unnamed;

/**
 * The options menu of a page: a container of menu items, which the canvas offers as its commands.
 * It draws nothing itself.
 */
public final class Menu extends Container {

    public Menu() {
        super();
        width = 0;
        height = 0;
        flags &= ~0x400000;
    }

    public final String getTagName() {
        return "Menu";
    }
}
