package jp.ralvovik.v2.ui.newchart.setting_content;

import jp.ralvovik.v2.ui.dialogs.ColorPickerDialogFragment;

// Forwards color reads and changes to the handler chosen by selector.
public final class ColorValueForwarder implements ChartCommonSettingContentLayout.ColorGetter, ColorPickerDialogFragment.OnColorChangedListener {
    /**
     * getColor has cases 0 to 21 and onColorChanged has cases 23 to 28, so both methods keep their
     * own numbering. For example, selector 5 reads the negative fill but writes the concurrent
     * line. Selector 22 and anything above 28 use both default branches.
     */
    public final int selector;
    public final ChartCommonSettingContentLayout layout;

    /**
     * Argument order is layout, then selector.
     */
    public ColorValueForwarder(ChartCommonSettingContentLayout layout, int i) {
        selector = i;
        this.layout = layout;
    }

    /**
     * Selectors outside 0 to 21, including 23 to 28 and negatives, read the tenkan-ten valley color.
     */
    @Override
    public final int getColor() {
        switch (selector) {
            case 0:
                return layout.getClBackground();
            case 1:
                return layout.getClRuleLine();
            case 2:
                return layout.getClPositiveFrame();
            case 3:
                return layout.getClPositiveFill();
            case 4:
                return layout.getClNegativeFrame();
            case 5:
                return layout.getClNegativeFill();
            case 6:
                return layout.getClConcurrentLine();
            case 7:
                return layout.getClChartOrderBuyFill();
            case 8:
                return layout.getClChartOrderBuyText();
            case 9:
                return layout.getClChartOrderSellFill();
            case 10:
                return layout.getClChartOrderSellText();
            case 11:
                return layout.getClCurrentPriceLine();
            case 12:
                return layout.getClCurrentPriceText();
            case 13:
                return layout.getClCrossLine();
            case 14:
                return layout.getClCrossLineText();
            case 15:
                return layout.getClAverageBuyPositionLine();
            case 16:
                return layout.getClAverageBuyPositionText();
            case 17:
                return layout.getClAverageSellPositionLine();
            case 18:
                return layout.getClAverageSellPositionText();
            case 19:
                return layout.getClExpandedPriceText();
            case 20:
                return layout.getClExpandedDateText();
            case 21:
                return layout.getClTenkanTenYama();
            default:
                return layout.getClTenkanTenTani();
        }
    }

    /**
     * Selectors outside 23 to 28, including all of 0 to 21, write the concurrent line color.
     */
    @Override
    public final void onColorChanged(int color) {
        switch (selector) {
            case 23:
                layout.setClBackground(color);
                return;
            case 24:
                layout.setClRuleLine(color);
                return;
            case 25:
                layout.setClPositiveFrame(color);
                return;
            case 26:
                layout.setClPositiveFill(color);
                return;
            case 27:
                layout.setClNegativeFrame(color);
                return;
            case 28:
                layout.setClNegativeFill(color);
                return;
            default:
                layout.setClConcurrentLine(color);
                return;
        }

    }
}
