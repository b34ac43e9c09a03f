/*
 * Routes a click to one of five theme button handlers on a ChartCommonSettingContentLayout, or to
 * the switch handler of an OldDmiRowView, picked by selector. It casts the captured group to the
 * class that matches.
 */
package jp.ralvovik.v2.ui.newchart.setting_content;

import android.view.View;
import android.view.ViewGroup;

// Forwards the click to the handler chosen by selector.
public final class ViewClickForwarder implements View.OnClickListener {
    public final int selector;
    /**
     * Stored as ViewGroup so one class can serve both layouts; its real class must match the
     * selector.
     */
    public final ViewGroup group;

    public ViewClickForwarder(ViewGroup group, int i) {
        selector = i;
        this.group = group;
    }

    @Override
    public final void onClick(View view) {
        // Every other selector casts group to OldDmiRowView, so a mismatched group throws
        // ClassCastException.
        switch (selector) {
            // Selectors 0 to 4 map in order to theme buttons 1 to 5, so selector 2 calls
            // onThemeButton3Click.
            case 0:
                ((ChartCommonSettingContentLayout) group).onThemeButton1Click(view);
                return;
            case 1:
                ((ChartCommonSettingContentLayout) group).onThemeButton2Click(view);
                return;
            case 2:
                ((ChartCommonSettingContentLayout) group).onThemeButton3Click(view);
                return;
            case 3:
                ((ChartCommonSettingContentLayout) group).onThemeButton4Click(view);
                return;
            case 4:
                ((ChartCommonSettingContentLayout) group).onThemeButton5Click(view);
                return;
            default:
                ((OldDmiRowView) group).onSwitchClick(view);
        }
    }
}
