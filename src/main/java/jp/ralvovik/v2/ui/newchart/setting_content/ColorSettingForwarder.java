package jp.ralvovik.v2.ui.newchart.setting_content;

import jp.ralvovik.v2.ui.dialogs.ColorPickerDialogFragment;
import jp.ralvovik.ui.ChooserOption;
import jp.ralvovik.ui.ChooserSelectionListener;

// Forwards color changes and chooser selections to the handler chosen by selector.
public final class ColorSettingForwarder implements ColorPickerDialogFragment.OnColorChangedListener, ChooserSelectionListener {
    /**
     * The two methods have separate case values. onItemSelected only singles out 14, while
     * onColorChanged covers 0 to 13 and 16. Selectors 14 and 15 therefore change color through
     * changeColorOther, and every selector except 14 selects through selectOptionOther.
     */
    public final int selector;
    public final ChartCommonSettingContentLayout layout;

    public ColorSettingForwarder(ChartCommonSettingContentLayout layout, int i) {
        selector = i;
        this.layout = layout;
    }

    @Override
    public final void onItemSelected(ChooserOption chooserOption) {
        // Only 14 has its own handler; every other selector falls through to selectOptionOther.
        switch (selector) {
            case 14:
                ChartCommonSettingContentLayout.selectOption14(layout, chooserOption);
                return;
            default:
                ChartCommonSettingContentLayout.selectOptionOther(layout, chooserOption);
        }

    }

    @Override
    public final void onColorChanged(int color) {
        // There is no case for 14 or 15. They and any selector above 16 go to changeColorOther.
        switch (selector) {
            case 0:
                ChartCommonSettingContentLayout.changeColor0(layout, color);
                return;
            case 1:
                ChartCommonSettingContentLayout.changeColor1(layout, color);
                return;
            case 2:
                ChartCommonSettingContentLayout.changeColor2(layout, color);
                return;
            case 3:
                ChartCommonSettingContentLayout.changeColor3(layout, color);
                return;
            case 4:
                ChartCommonSettingContentLayout.changeColor4(layout, color);
                return;
            case 5:
                ChartCommonSettingContentLayout.changeColor5(layout, color);
                return;
            case 6:
                ChartCommonSettingContentLayout.changeColor6(layout, color);
                return;
            case 7:
                ChartCommonSettingContentLayout.changeColor7(layout, color);
                return;
            case 8:
                ChartCommonSettingContentLayout.changeColor8(layout, color);
                return;
            case 9:
                ChartCommonSettingContentLayout.changeColor9(layout, color);
                return;
            case 10:
                ChartCommonSettingContentLayout.changeColor10(layout, color);
                return;
            case 11:
                ChartCommonSettingContentLayout.changeColor11(layout, color);
                return;
            case 12:
                ChartCommonSettingContentLayout.changeColor12(layout, color);
                return;
            case 13:
                ChartCommonSettingContentLayout.changeColor13(layout, color);
                return;
            case 16:
                ChartCommonSettingContentLayout.changeColor16(layout, color);
                return;
            default:
                ChartCommonSettingContentLayout.changeColorOther(layout, color);
        }
    }
}
