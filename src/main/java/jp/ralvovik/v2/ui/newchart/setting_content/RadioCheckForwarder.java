/*
 * Routes a radio-group change either to a static display-type handler that takes AppSettings, or
 * to the quick panel position handler on a ChartCommonSettingContentLayout, picked by selector.
 */
package jp.ralvovik.v2.ui.newchart.setting_content;

import android.widget.RadioGroup;

import app.settings.AppSettings;

// Forwards the check change to the handler chosen by selector.
public final class RadioCheckForwarder implements RadioGroup.OnCheckedChangeListener {
    public final int selector;
    /**
     * Its type depends on selector: AppSettings for 0 and ChartCommonSettingContentLayout
     * otherwise; a mismatch throws ClassCastException.
     */
    public final Object target;

    public RadioCheckForwarder(int selector, Object target) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        // The checked button id i is passed on unchanged.
        switch (selector) {
            case 0:
                ChartCommonSettingContentLayout.onDisplayTypeChanged((AppSettings) target, radioGroup, i);
                return;

            default:
                ((ChartCommonSettingContentLayout) target).onQuickPanelPositionChanged(radioGroup, i);
                return;
        }
    }
}
