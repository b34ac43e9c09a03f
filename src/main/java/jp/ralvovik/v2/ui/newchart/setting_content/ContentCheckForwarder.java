/*
 * Routes a check change to the sync-cross-line handler of either the dual or the quad chart
 * layout, picked by selector.
 */
package jp.ralvovik.v2.ui.newchart.setting_content;

import android.widget.CompoundButton;

import jp.ralvovik.v2.base.BaseContentGroupLayout;

// Forwards the check change to the handler chosen by selector.
public final class ContentCheckForwarder implements CompoundButton.OnCheckedChangeListener {
    public final int selector;
    public final BaseContentGroupLayout layout;

    public ContentCheckForwarder(BaseContentGroupLayout layout, int i) {
        selector = i;
        this.layout = layout;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Selector 0 expects a ChartDualSettingContentLayout and reaches it through a static
        // method; any other value casts to ChartQuadSettingContentLayout, so a layout of the wrong
        // class throws ClassCastException.
        switch (selector) {
            case 0:
                ChartDualSettingContentLayout.onSyncCrossLineChecked((ChartDualSettingContentLayout) layout, compoundButton, b);
                return;
            default:
                ((ChartQuadSettingContentLayout) layout).applySyncCrossLine(compoundButton, b);
        }
    }
}
