/*
 * Routes a compound-button check change to one of eight handlers on the captured
 * ChartCommonSettingContentLayout, picked by the selector fixed at construction.
 */
package jp.ralvovik.v2.ui.newchart.setting_content;

import android.widget.CompoundButton;

// Forwards the check change to the handler chosen by selector.
public final class CheckChangeForwarder implements CompoundButton.OnCheckedChangeListener {
    public final int selector;
    public final ChartCommonSettingContentLayout layout;

    public CheckChangeForwarder(ChartCommonSettingContentLayout layout, int i) {
        // The selector is final, so a given instance always calls the same handler.
        selector = i;
        this.layout = layout;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Any value other than 0 to 6, including negatives and anything above 7, goes to the
        // tenkan-ten switch handler.
        switch (selector) {
            // Both arguments are passed on unchanged; b is the button's new checked state.
            case 0:
                layout.onShowChartOrderButtonChanged(compoundButton, b);
                return;
            case 1:
                layout.onShowQuickOrderButtonChanged(compoundButton, b);
                return;
            case 2:
                layout.onShowTechnicalDetailChanged(compoundButton, b);
                return;
            case 3:
                layout.onShowAveragePriceChanged(compoundButton, b);
                return;
            case 4:
                layout.onShowTechnicalDetailButtonChanged(compoundButton, b);
                return;
            case 5:
                layout.onExpandChartChanged(compoundButton, b);
                return;
            case 6:
                layout.onShowTrendLineMagnifierChanged(compoundButton, b);
                return;
            default:
                // Selector 7 reaches this branch too, since it has no case of its own.
                layout.onShowTenkanTenChanged(compoundButton, b);
        }
    }
}
