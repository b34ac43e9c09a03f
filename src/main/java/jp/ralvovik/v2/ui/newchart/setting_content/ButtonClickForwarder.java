/*
 * Holds a layout, a row index, a button and a kind. On click it casts the layout to the class that
 * matches kind and calls that class's popover method with the index, the button and the clicked
 * view.
 */
package jp.ralvovik.v2.ui.newchart.setting_content;

import android.view.View;
import android.widget.Button;

import jp.ralvovik.v2.base.BaseContentGroupLayout;

// Forwards the click to the handler chosen by kind.
public final class ButtonClickForwarder implements View.OnClickListener {
    /**
     * Fixed at construction, so an instance always opens the same kind of popover.
     */
    public final int kind;
    public final BaseContentGroupLayout layout;
    public final int index;
    public final Button button;

    public ButtonClickForwarder(BaseContentGroupLayout layout, int index, Button button, int kind) {
        this.kind = kind;
        this.layout = layout;
        this.index = index;
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        // Kind 0 expects a BaseChartSetting, 1 expects a ChartDualSettingContentLayout, and any
        // other value expects a ChartQuadSettingContentLayout; a layout of another class throws
        // ClassCastException.
        switch (kind) {
            case 0:
                BaseChartSetting.showLineTypePopover((BaseChartSetting) layout, index, button, view);
                return;
            case 1:
                ChartDualSettingContentLayout.showMakingTypePopover((ChartDualSettingContentLayout) layout, index, button, view);
                return;
            default:
                ((ChartQuadSettingContentLayout) layout).showBidAskPopover(index, button, view);
                return;
        }

    }
}
