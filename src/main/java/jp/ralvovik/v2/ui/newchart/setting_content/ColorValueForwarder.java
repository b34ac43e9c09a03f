package jp.ralvovik.v2.ui.newchart.setting_content;

import jp.ralvovik.v2.ui.dialogs.ColorPickerDialogFragment;

// Forwards color reads and changes to the handler chosen by selector.
public final class ColorValueForwarder implements ChartCommonSettingContentLayout.ColorGetter, ColorPickerDialogFragment.OnColorChangedListener {
    /**
     * getColor has cases 0 to 21 and onColorChanged has cases 23 to 28, so both methods keep their
     * own numbering. For example, selector 5 reads through getColor5 but writes through
     * setColorOther. Selector 22 and anything above 28 use both Other handlers.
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
     * Selectors outside 0 to 21, including 23 to 28 and negatives, read through getColorOther.
     */
    @Override
    public final int getColor() {
        switch (selector) {
            case 0:
                return ChartCommonSettingContentLayout.getColor0(layout);
            case 1:
                return ChartCommonSettingContentLayout.getColor1(layout);
            case 2:
                return ChartCommonSettingContentLayout.getColor2(layout);
            case 3:
                return ChartCommonSettingContentLayout.getColor3(layout);
            case 4:
                return ChartCommonSettingContentLayout.getColor4(layout);
            case 5:
                return ChartCommonSettingContentLayout.getColor5(layout);
            case 6:
                return ChartCommonSettingContentLayout.getColor6(layout);
            case 7:
                return ChartCommonSettingContentLayout.getColor7(layout);
            case 8:
                return ChartCommonSettingContentLayout.getColor8(layout);
            case 9:
                return ChartCommonSettingContentLayout.getColor9(layout);
            case 10:
                return ChartCommonSettingContentLayout.getColor10(layout);
            case 11:
                return ChartCommonSettingContentLayout.getColor11(layout);
            case 12:
                return ChartCommonSettingContentLayout.getColor12(layout);
            case 13:
                return ChartCommonSettingContentLayout.getColor13(layout);
            case 14:
                return ChartCommonSettingContentLayout.getColor14(layout);
            case 15:
                return ChartCommonSettingContentLayout.getColor15(layout);
            case 16:
                return ChartCommonSettingContentLayout.getColor16(layout);
            case 17:
                return ChartCommonSettingContentLayout.getColor17(layout);
            case 18:
                return ChartCommonSettingContentLayout.getColor18(layout);
            case 19:
                return ChartCommonSettingContentLayout.getColor19(layout);
            case 20:
                return ChartCommonSettingContentLayout.getColor20(layout);
            case 21:
                return ChartCommonSettingContentLayout.getColor21(layout);
            default:
                return ChartCommonSettingContentLayout.getColorOther(layout);
        }
    }

    /**
     * Selectors outside 23 to 28, including all of 0 to 21, write through setColorOther.
     */
    @Override
    public final void onColorChanged(int color) {
        switch (selector) {
            case 23:
                ChartCommonSettingContentLayout.setColor23(layout, color);
                return;
            case 24:
                ChartCommonSettingContentLayout.setColor24(layout, color);
                return;
            case 25:
                ChartCommonSettingContentLayout.setColor25(layout, color);
                return;
            case 26:
                ChartCommonSettingContentLayout.setColor26(layout, color);
                return;
            case 27:
                ChartCommonSettingContentLayout.setColor27(layout, color);
                return;
            case 28:
                ChartCommonSettingContentLayout.setColor28(layout, color);
                return;
            default:
                ChartCommonSettingContentLayout.setColorOther(layout, color);
                return;
        }

    }
}
