package menu;

import android.view.MenuItem;

/**
 * Told about a MenuModel: an item was chosen (true when handled), or the menu changed its display
 * mode.
 */
public interface MenuCallback {
    boolean onItemSelected(MenuModel menu, MenuItem menuItem);

    void onModeChange(MenuModel menu);
}
