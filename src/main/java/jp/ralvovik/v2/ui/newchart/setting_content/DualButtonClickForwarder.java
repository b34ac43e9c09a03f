package jp.ralvovik.v2.ui.newchart.setting_content;

import android.view.View;
import android.widget.Button;

// Forwards the click to the handler chosen by selector.
public final class DualButtonClickForwarder implements View.OnClickListener {
    public final int selector;
    public final ChartDualSettingContentLayout layout;
    /**
     * The button given at construction is passed along with the clicked view, and the two need not
     * be the same view.
     */
    public final Button button;

    public DualButtonClickForwarder(ChartDualSettingContentLayout layout, Button button, int i) {
        selector = i;
        this.layout = layout;
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        // Only 0 (shared making type) has its own handler; any other value opens the time-frame popover.
        switch (selector) {
            case 0:
                ChartDualSettingContentLayout.showSharedMakingTypePopover(layout, button, view);
                return;
            default:
                ChartDualSettingContentLayout.showAshiTypePopover(layout, button, view);
        }
    }
}
