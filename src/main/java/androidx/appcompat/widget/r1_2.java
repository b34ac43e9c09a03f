package androidx.appcompat.widget;

import android.view.MenuItem;

import menu.MenuEntry;
import menu.MenuModel;

/**
 * Hover listener of a popup menu's items: h when the pointer enters an item, e when it leaves.
 */
public interface r1_2 {
    void e(MenuModel menu, MenuItem menuItem);

    void h(MenuModel menu, MenuEntry item);
}
