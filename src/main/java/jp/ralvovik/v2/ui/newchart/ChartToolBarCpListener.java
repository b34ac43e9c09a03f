/*
 * Serves both a grid popover item click and a CPSelector change, forwarding each to static
 * handlers on ChartToolBarHelper along with the helper given at construction.
 */
package jp.ralvovik.v2.ui.newchart;

import android.view.View;

import app.popover.OnGridItemClickListener;
import app.trading.SymbolInfo;

import jp.ralvovik.v2.orderform.CPSelector;

public final class ChartToolBarCpListener
        implements CPSelector.OnCPChangeListener, OnGridItemClickListener {
    public final int kind;
    public final ChartToolBarHelper helper;

    public ChartToolBarCpListener(ChartToolBarHelper helper, int kind) {
        this.kind = kind;
        this.helper = helper;
    }

    @Override
    public void onItemClick(View itemView, int position, long itemId,
                            boolean hasSetting) {
        // Kind 1 selects menuItemClick; every other value, including 0, goes to ashiClick with the
        // same arguments.
        switch (kind) {
            case 1:
                ChartToolBarHelper.menuItemClick(helper, itemView, position, itemId, hasSetting);
                break;
            default:
                ChartToolBarHelper.ashiClick(helper, itemView, position, itemId, hasSetting);
                break;
        }
    }

    @Override
    public void onCPChanged(CPSelector target, SymbolInfo cp) {
        // A change of the selected symbol is forwarded whatever the kind.
        ChartToolBarHelper.cpPicked(helper, target, cp);
    }
}
