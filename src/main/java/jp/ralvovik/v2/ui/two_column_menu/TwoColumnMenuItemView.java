/*
 * One cell of the two-column menu. It inflates its layout into itself, keeps the icon, label and
 * two separator views, and update redraws them from a TwoColumnMenuItemInfo. When the
 * constructor's activity is null, update leaves the enabled state, icon and label untouched and
 * only sets the separators. update also writes the enabled flag back onto the item's menu, and the
 * label color then follows that flag.
 */
package jp.ralvovik.v2.ui.two_column_menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.jvm.internal.DefaultConstructorMarker;

import app.check.CommonUtils;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;

public final class TwoColumnMenuItemView extends LinearLayout {
    private final MainActivity mainActivity;
    private final ImageView imageView;
    private final TextView textView;
    private final View rightSeparator;
    private final View bottomSeparator;

    /**
     * Each lookup is checked for null, so a layout missing any of the four ids fails at
     * construction.
     */
    public TwoColumnMenuItemView(MainActivity activity, Context context, AttributeSet attributeSet, int i9) {
        super(context, attributeSet, i9);
        CommonUtils.requireNonNullParam(context, "context");
        this.mainActivity = activity;
        View inflate = LayoutInflater.from(context).inflate(R.layout.two_column_menu_item, this);
        View findViewById = inflate.findViewById(R.id.imageView);
        CommonUtils.checkNotNullWithName(findViewById, "rootView.findViewById(R.id.imageView)");
        this.imageView = (ImageView) findViewById;
        View findViewById2 = inflate.findViewById(R.id.textView);
        CommonUtils.checkNotNullWithName(findViewById2, "rootView.findViewById(R.id.textView)");
        this.textView = (TextView) findViewById2;
        View findViewById3 = inflate.findViewById(R.id.rightSeparator);
        CommonUtils.checkNotNullWithName(findViewById3, "rootView.findViewById(R.id.rightSeparator)");
        this.rightSeparator = findViewById3;
        View findViewById4 = inflate.findViewById(R.id.bottomSeparator);
        CommonUtils.checkNotNullWithName(findViewById4, "rootView.findViewById(R.id.bottomSeparator)");
        this.bottomSeparator = findViewById4;
    }

    /**
     * Default-argument bridge: bit 4 of i10 replaces attributeSet with null and bit 8 replaces i9
     * with 0, so i10 = 12 applies both defaults.
     */
    public TwoColumnMenuItemView(MainActivity activity, Context context, AttributeSet attributeSet, int i9, int i10, DefaultConstructorMarker marker) {
        this(activity, context, (i10 & 4) != 0 ? null : attributeSet, (i10 & 8) != 0 ? 0 : i9);
    }

    public final void update(TwoColumnMenuItemInfo twoColumnMenuItemInfo) {
        CommonUtils.requireNonNullParam(twoColumnMenuItemInfo, "item");
        MainActivity mainActivity = this.mainActivity;
        if (mainActivity != null) {
            // The item is enabled unless the menu requires login and the user is logged out. For
            // example, requiring login with loggedIn false disables it, and the label below then
            // takes the disabled text color.
            twoColumnMenuItemInfo.getMenu().setEnabled(!twoColumnMenuItemInfo.getMenu().getIsRequireLoginForEnable() || mainActivity.raptor.settings.loggedIn);
        }
        MainActivity mainActivity2 = this.mainActivity;
        if (mainActivity2 != null) {
            Bitmap createIconBitmap = mainActivity2.shortcutIconCache.createIconBitmap(twoColumnMenuItemInfo.getMenu().getShortcutId());
            // SRC_ATOP paints the theme color only where the icon bitmap already has pixels and
            // keeps its transparency, so the icon shape is recolored rather than filled.
            new Canvas(createIconBitmap).drawColor(mainActivity2.getThemeManager().getColorFromKey("NEW_DESIGN_MENU_ITEM_ICON_COLOR"), PorterDuff.Mode.SRC_ATOP);
            this.imageView.setImageBitmap(createIconBitmap);
        }
        MainActivity mainActivity3 = this.mainActivity;
        if (mainActivity3 != null) {
            this.textView.setText(twoColumnMenuItemInfo.getMenu().getLabel());
            if (twoColumnMenuItemInfo.getMenu().isEnabled()) {
                this.textView.setTextColor(mainActivity3.getThemeManager().getColorFromKey("NEW_DESIGN_MENU_ITEM_TEXT_COLOR"));
            } else {
                this.textView.setTextColor(mainActivity3.getThemeManager().getColorFromKey("NEW_DESIGN_MENU_ITEM_DISABLE_TEXT_COLOR"));
            }
        }
        // Both visibilities are set on every call, so separators from an
        // earlier update don't persist.
        if (twoColumnMenuItemInfo.getSeparators().contains(TwoColumnMenuItemInfo.SeparatorPosition.RIGHT)) {
            this.rightSeparator.setVisibility(View.VISIBLE);
        } else {
            this.rightSeparator.setVisibility(View.GONE);
        }
        if (twoColumnMenuItemInfo.getSeparators().contains(TwoColumnMenuItemInfo.SeparatorPosition.BOTTOM)) {
            this.bottomSeparator.setVisibility(View.VISIBLE);
        } else {
            this.bottomSeparator.setVisibility(View.GONE);
        }
    }
}
