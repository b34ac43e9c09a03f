package jp.ralvovik.v2.ui.newchart.setting_content;

import jp.ralvovik.v2.ui.dialogs.ColorPickerDialogFragment;
import jp.ralvovik.ui.ChooserOption;
import jp.ralvovik.ui.ChooserSelectionListener;

// Forwards color changes and chooser selections to the handler chosen by selector.
public final class ColorSettingForwarder implements ColorPickerDialogFragment.OnColorChangedListener, ChooserSelectionListener {
    /**
     * The two methods have separate case values. onItemSelected only singles out 14, while
     * onColorChanged covers 0 to 13 and 16. Selectors 14 and 15 therefore change the tenkan-ten
     * valley color, and every selector except 14 sets the maximum bar count.
     */
    public final int selector;
    public final ChartCommonSettingContentLayout layout;

    public ColorSettingForwarder(ChartCommonSettingContentLayout layout, int i) {
        selector = i;
        this.layout = layout;
    }

    @Override
    public final void onItemSelected(ChooserOption chooserOption) {
        // Only 14 (bar straddling) has its own handler; every other selector sets the maximum bar count.
        switch (selector) {
            case 14:
                layout.onAshiMatagiChanged(chooserOption);
                return;
            default:
                layout.onMaxAshiCountChanged(chooserOption);
        }

    }

    @Override
    public final void onColorChanged(int color) {
        // There is no case for 14 or 15. They and any selector above 16 set the tenkan-ten valley color.
        switch (selector) {
            case 0:
                layout.setClChartOrderBuyFill(color);
                return;
            case 1:
                layout.setClChartOrderBuyText(color);
                return;
            case 2:
                layout.setClChartOrderSellFill(color);
                return;
            case 3:
                layout.setClChartOrderSellText(color);
                return;
            case 4:
                layout.setClCurrentPriceLine(color);
                return;
            case 5:
                layout.setClCurrentPriceText(color);
                return;
            case 6:
                layout.setClCrossLine(color);
                return;
            case 7:
                layout.setClCrossLineText(color);
                return;
            case 8:
                layout.setClAverageBuyPositionLine(color);
                return;
            case 9:
                layout.setClAverageBuyPositionText(color);
                return;
            case 10:
                layout.setClAverageSellPositionLine(color);
                return;
            case 11:
                layout.setClAverageSellPositionText(color);
                return;
            case 12:
                layout.setClExpandedPriceText(color);
                return;
            case 13:
                layout.setClExpandedDateText(color);
                return;
            case 16:
                layout.setClTenkanTenYama(color);
                return;
            default:
                layout.setClTenkanTenTani(color);
        }
    }
}
