package jp.ralvovik.v2.ui.newchart.setting_content;

import android.widget.CompoundButton;

// Forwards the check change to the handler chosen by selector.
public final class CheckChangeForwarder implements CompoundButton.OnCheckedChangeListener {
    /**
     * Selectors 0 to 6 each have their own handler.
     */
    public final int selector;
    public final ChartCommonSettingContentLayout layout;

    public CheckChangeForwarder(ChartCommonSettingContentLayout layout, int i) {
        selector = i;
        this.layout = layout;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Any value other than 0 to 6, including negatives and anything above 7, goes to
        // onCheckChanged7.
        switch (selector) {
            case 0:
                ChartCommonSettingContentLayout.onCheckChanged0(layout, compoundButton, b);
                return;
            case 1:
                ChartCommonSettingContentLayout.onCheckChanged1(layout, compoundButton, b);
                return;
            case 2:
                ChartCommonSettingContentLayout.onCheckChanged2(layout, compoundButton, b);
                return;
            case 3:
                ChartCommonSettingContentLayout.onCheckChanged3(layout, compoundButton, b);
                return;
            case 4:
                ChartCommonSettingContentLayout.onCheckChanged4(layout, compoundButton, b);
                return;
            case 5:
                ChartCommonSettingContentLayout.onCheckChanged5(layout, compoundButton, b);
                return;
            case 6:
                ChartCommonSettingContentLayout.onCheckChanged6(layout, compoundButton, b);
                return;
            default:
                ChartCommonSettingContentLayout.onCheckChanged7(layout, compoundButton, b);
        }
    }
}
