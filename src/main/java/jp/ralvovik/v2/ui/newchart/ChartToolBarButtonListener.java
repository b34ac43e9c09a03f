/*
 * Routes a toolbar button click to one of four static handlers on ChartToolBarHelper, chosen by
 * the kind fixed at construction, passing the helper and the clicked view.
 */
package jp.ralvovik.v2.ui.newchart;

import android.view.View;

public final class ChartToolBarButtonListener implements View.OnClickListener {
    public final int kind;
    public final ChartToolBarHelper helper;

    public ChartToolBarButtonListener(ChartToolBarHelper helper, int kind) {
        this.kind = kind;
        this.helper = helper;
    }

    @Override
    public void onClick(View view) {
        // Kind 0 is the ashi menu, 1 making type and 2 mode; any other value is handled as the
        // close button.
        switch (kind) {
            case 0:
                ChartToolBarHelper.ashiMenuClick(helper, view);
                break;
            case 1:
                ChartToolBarHelper.showMakingTypeMenu(helper, view);
                break;
            case 2:
                ChartToolBarHelper.modeMenuClick(helper, view);
                break;
            default:
                ChartToolBarHelper.closeButtonClick(helper, view);
                break;
        }
    }
}
