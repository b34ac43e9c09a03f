package menu;

/**
 * One menu that a CascadingPopup has on screen (its shownMenus, outermost first).
 */
public final class ShownMenu {
    public final MenuModel menu;

    public ShownMenu(MenuModel menu) {
        this.menu = menu;
    }
}
