package menu;

import android.view.Menu;

/**
 * A menu of a cascading popup (CascadingPopup): the popup opens an item's submenu through
 * performIdentifierAction and closes a menu that is no longer hovered.
 */
public interface MenuModel extends Menu {
}
