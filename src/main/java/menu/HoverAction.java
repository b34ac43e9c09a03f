package menu;

import android.view.Menu;

import crashlytics.bridge.CallbackAdapter;

/**
 * Runs a while after the pointer has entered an item of a cascading menu: the menu shown after
 * the hovered one (if any) closes, and the item's submenu opens when it has an enabled one.
 */
public final class HoverAction implements Runnable {
    public final CallbackAdapter owner;
    public final ShownMenu next;
    public final MenuEntry item;
    public final MenuModel menu;
    public final int kind;

    public HoverAction(CallbackAdapter owner, ShownMenu next, MenuEntry item, MenuModel menu, int kind) {
        this.owner = owner;
        this.next = next;
        this.item = item;
        this.menu = menu;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (next != null) {
            next.menu.close();
        }
        if (item.isEnabled() && item.hasSubMenu()) {
            menu.performIdentifierAction(item.getItemId(), Menu.FLAG_PERFORM_NO_CLOSE);
        }
    }
}
