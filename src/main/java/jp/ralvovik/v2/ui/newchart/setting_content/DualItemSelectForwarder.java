/*
 * Routes a grid item click from a popover to one of three static technical-selection handlers on
 * ChartDualSettingContentLayout. It passes along the names and kinds arrays captured at
 * construction together with the click details.
 */
package jp.ralvovik.v2.ui.newchart.setting_content;

import android.view.View;

import jp.ralvovik.v2.ui.newchart.technical.TechnicalKind;
import app.popover.OnGridItemClickListener;

// Forwards the item click to the handler chosen by selector.
public final class DualItemSelectForwarder implements OnGridItemClickListener {
    public final int selector;
    public final ChartDualSettingContentLayout layout;
    public final String[] names;
    public final TechnicalKind[] kinds;

    public DualItemSelectForwarder(ChartDualSettingContentLayout layout, String[] names, TechnicalKind[] kinds, int i) {
        selector = i;
        this.layout = layout;
        // The arrays are stored by reference, so later changes to their contents are seen by the
        // handlers.
        this.names = names;
        this.kinds = kinds;
    }

    @Override
    public final void onItemClick(View view, int position, long id, boolean selected) {
        // 0 and 1 have their own handlers. Any other value, including negatives, goes to the
        // shared technical handler.
        switch (selector) {
            // The handlers are static, so the layout is passed explicitly; view, position, id and
            // selected go through unchanged.
            case 0:
                ChartDualSettingContentLayout.onFirstTechSelected(layout, names, kinds, view, position, id, selected);
                return;
            case 1:
                ChartDualSettingContentLayout.onSecondTechSelected(layout, names, kinds, view, position, id, selected);
                return;
            default:
                ChartDualSettingContentLayout.onSharedTechSelected(layout, names, kinds, view, position, id, selected);
        }
    }
}
