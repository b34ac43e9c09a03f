/*
 * Orders shortcut items by where their activity name appears in a given list of names, so sorting
 * with it follows that list. The list is kept by reference, not copied, and each comparison is
 * handed to ShortcutSettingAdapter.compareByActivityOrder.
 */
package jp.ralvovik.v2.ui.shortcut_setting;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class ActivityOrderComparator implements Comparator {
    public final List order;

    public ActivityOrderComparator(ArrayList arrayList) {
        this.order = arrayList;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        ShortcutSettingContentLayout.ShortcutSettingAdapter.ShortcutItem shortcutItem = (ShortcutSettingContentLayout.ShortcutSettingAdapter.ShortcutItem) obj;
        ShortcutSettingContentLayout.ShortcutSettingAdapter.ShortcutItem shortcutItem2 = (ShortcutSettingContentLayout.ShortcutSettingAdapter.ShortcutItem) obj2;
        return ShortcutSettingContentLayout.ShortcutSettingAdapter.compareByActivityOrder(this.order, shortcutItem, shortcutItem2);
    }
}
