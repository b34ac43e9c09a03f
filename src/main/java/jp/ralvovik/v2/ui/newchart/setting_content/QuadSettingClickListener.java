/*
 * Routes taps on the four-price selection window to ChartQuadSettingContentLayout, handing it the
 * stored button and the tapped view so the chosen popover can be shown.
 */
package jp.ralvovik.v2.ui.newchart.setting_content;

import android.view.View;
import android.widget.Button;

/**
 * 4本値選択ウィンドウのonClickリスナー。
 */
public final class QuadSettingClickListener implements View.OnClickListener {
    /**
     * 0 selects showAshiTypePopover and any other value selects showSharedBidAskPopover; both
     * receive the same button instance.
     */
    public final int action;
    public final ChartQuadSettingContentLayout layout;
    public final Button button;

    public QuadSettingClickListener(ChartQuadSettingContentLayout layout, Button button, int action) {
        this.action = action;
        this.layout = layout;
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        Button button = this.button;
        ChartQuadSettingContentLayout layout = this.layout;
        switch (action) {
            case 0:
                layout.showAshiTypePopover(button, view);
                return;
            default:
                layout.showSharedBidAskPopover(button, view);
                return;
        }
    }
}
