/*
 * Routes clicks from the shortcut settings screen to one of two static handlers, chosen by the
 * action code fixed at construction. Code 0 treats the target as the menu ImageView and opens the
 * popup below it. Any other code treats the target as the PopupWindow and resets the list from
 * defaults.
 */
package jp.ralvovik.v2.ui.shortcut_setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

public final class ShortcutClickListener implements View.OnClickListener {
    public final int action;
    public final ShortcutSettingContentLayout layout;
    public final Object target;

    public ShortcutClickListener(ShortcutSettingContentLayout shortcutSettingContentLayout, Object obj, int i) {
        this.action = i;
        this.layout = shortcutSettingContentLayout;
        this.target = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        Object obj = this.target;
        ShortcutSettingContentLayout shortcutSettingContentLayout = this.layout;
        switch (this.action) {
            case 0:
                ShortcutSettingContentLayout.showPopupMenu(shortcutSettingContentLayout, (ImageView) obj, v);
                return;
            default:
                ShortcutSettingContentLayout.resetFromPopup(shortcutSettingContentLayout, (PopupWindow) obj, v);
                return;
        }
    }
}
