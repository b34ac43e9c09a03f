package jp.ralvovik.v2.ui.newchart.setting_content;

import android.view.View;
import android.view.ViewGroup;

// Forwards the click to the handler chosen by selector.
public final class ViewClickForwarder implements View.OnClickListener {
    /**
     * For selectors 0 to 4, group must be a ChartCommonSettingContentLayout.
     */
    public final int selector;
    public final ViewGroup group;

    public ViewClickForwarder(ViewGroup group, int i) {
        selector = i;
        this.group = group;
    }

    @Override
    public final void onClick(View view) {
        // Every other selector casts group to ChartDmiSetting$1, so a mismatched group throws
        // ClassCastException.
        switch (selector) {
            case 0:
                ChartCommonSettingContentLayout.onViewClick0((ChartCommonSettingContentLayout) group, view);
                return;
            case 1:
                ChartCommonSettingContentLayout.onViewClick1((ChartCommonSettingContentLayout) group, view);
                return;
            case 2:
                ChartCommonSettingContentLayout.onViewClick2((ChartCommonSettingContentLayout) group, view);
                return;
            case 3:
                ChartCommonSettingContentLayout.onViewClick3((ChartCommonSettingContentLayout) group, view);
                return;
            case 4:
                ChartCommonSettingContentLayout.onViewClick4((ChartCommonSettingContentLayout) group, view);
                return;
            default:
                ChartDmiSetting$1.handleSwitchClick((ChartDmiSetting$1) group, view);
        }
    }
}
