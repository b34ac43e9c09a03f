/*
 * Routes taps on the technical-selection windows of the two-tier technical settings screen to one
 * of three static popover methods of ChartDualSettingContentLayout. Each call passes the layout,
 * names and kinds captured at construction along with the tapped view.
 */
package jp.ralvovik.v2.ui.newchart.setting_content;

import android.view.View;

import jp.ralvovik.v2.ui.newchart.technical.TechnicalKind;

/**
 * 2段テクニカル設定画面の各テクニカル系ウィンドウのonClickリスナー。
 */
public final class DualSettingClickListener implements View.OnClickListener {
    /**
     * Chooses the popover: 0 opens the shared one, 1 the second one, and any other value,
     * negatives included, the first one.
     */
    public final int action;
    public final ChartDualSettingContentLayout layout;
    public final String[] names;
    public final TechnicalKind[] kinds;

    public DualSettingClickListener(ChartDualSettingContentLayout layout, String[] names, TechnicalKind[] kinds, int action) {
        this.action = action;
        this.layout = layout;
        this.names = names;
        this.kinds = kinds;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        ChartDualSettingContentLayout layout = this.layout;
        TechnicalKind[] kinds = this.kinds;
        String[] names = this.names;
        switch (action) {
            case 0:
                ChartDualSettingContentLayout.showSharedTechPopover(layout, names, kinds, view);
                return;
            case 1:
                ChartDualSettingContentLayout.showSecondTechPopover(layout, names, kinds, view);
                return;
            default:
                ChartDualSettingContentLayout.showFirstTechPopover(layout, names, kinds, view);
                return;
        }
    }
}
