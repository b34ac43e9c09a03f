/*
 * Section header of the two-column menu: it takes its theme colors once at construction, and
 * update sets its title from the item's header string resource.
 */
package jp.ralvovik.v2.ui.two_column_menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.jvm.internal.DefaultConstructorMarker;

import app.check.CommonUtils;

import app.trading.AppConfig;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;

public final class TwoColumnMenuSectionView extends LinearLayout {
    private final LinearLayout backgroundView;
    private final TextView textView;

    public TwoColumnMenuSectionView(MainActivity activity, Context context, AttributeSet attributeSet, int i9) {
        super(context, attributeSet, i9);
        CommonUtils.requireNonNullParam(context, "context");
        // With this view as the attached root, inflate returns this view, so the lookups below
        // search its own children.
        View inflate = LayoutInflater.from(context).inflate(R.layout.two_column_menu_section, this);
        View findViewById = inflate.findViewById(R.id.backgroundView);
        CommonUtils.checkNotNullWithName(findViewById, "rootView.findViewById(R.id.backgroundView)");
        this.backgroundView = (LinearLayout) findViewById;
        View findViewById2 = inflate.findViewById(R.id.textView);
        CommonUtils.checkNotNullWithName(findViewById2, "rootView.findViewById(R.id.textView)");
        this.textView = (TextView) findViewById2;
        // Colors are applied only here. With a null activity the header keeps the layout's colors,
        // and update never changes them.
        if (activity != null) {
            this.backgroundView.setBackgroundColor(activity.getThemeManager().getColorFromKey("NEW_DESIGN_MENU_SECTION_BACKGROUND_COLOR"));
            this.textView.setTextColor(activity.getThemeManager().getColorFromKey("NEW_DESIGN_MENU_SECTION_TEXT_COLOR"));
        }
    }

    /**
     * Same default bridge as the item view: bit 4 nulls attributeSet and bit 8 zeroes i9.
     */
    public TwoColumnMenuSectionView(MainActivity activity, Context context, AttributeSet attributeSet, int i9, int i10, DefaultConstructorMarker marker) {
        this(activity, context, (i10 & 4) != 0 ? null : attributeSet, (i10 & 8) != 0 ? 0 : i9);
    }

    public final void update(TwoColumnMenuItemInfo twoColumnMenuItemInfo) {
        CommonUtils.requireNonNullParam(twoColumnMenuItemInfo, "item");
        // The about section's string takes a format argument, filled with the applicationName from
        // AppConfig; other headers are used as plain strings.
        if (twoColumnMenuItemInfo.getMenu().getHeaderLabel() == R.string.MENUSECTION_ABOUT) {
            String string = getResources().getString(twoColumnMenuItemInfo.getMenu().getHeaderLabel(), AppConfig.getStringOrDefault("applicationName", ""));
            this.textView.setText(string);
            return;
        }
        this.textView.setText(getResources().getString(twoColumnMenuItemInfo.getMenu().getHeaderLabel()));
    }
}
