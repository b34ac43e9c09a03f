package menu;

import android.view.MenuItem;

/**
 * An item of a MenuModel; hovering it may open its submenu (HoverAction).
 */
public interface MenuEntry extends MenuItem {
}
