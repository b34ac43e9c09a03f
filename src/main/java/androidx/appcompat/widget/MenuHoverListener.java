package androidx.appcompat.widget;

import android.view.MenuItem;

import menu.MenuEntry;
import menu.MenuModel;

/**
 * Hover listener of a popup menu's items: onItemHoverEnter when the pointer enters an item, onItemHoverExit when it leaves.
 */
public interface MenuHoverListener {
    void onItemHoverExit(MenuModel menu, MenuItem menuItem);

    void onItemHoverEnter(MenuModel menu, MenuEntry item);
}
