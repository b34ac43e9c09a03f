/*
 * Routes a toolbar click to ChartToolBarHelper with both the helper and a ChartToolkit, choosing
 * the handler by the kind fixed at construction.
 */
package jp.ralvovik.v2.ui.newchart;

import android.view.View;

public final class ChartToolBarClickListener implements View.OnClickListener {

    public final int kind;
    public final ChartToolBarHelper helper;
    public final ChartToolkit toolkit;
    
    public ChartToolBarClickListener(ChartToolBarHelper helper, ChartToolkit toolkit, int kind) {
        this.kind = kind;
        this.helper = helper;
        this.toolkit = toolkit;
    }
    
    @Override
    public void onClick(View v) {
        // Only kind 0 reaches divNumMenuClick; every other value, negatives included, goes to
        // quickOrderClick.
        switch (kind) {
        case 0:
            ChartToolBarHelper.divNumMenuClick(helper, toolkit, v);
            break;
        default:
            ChartToolBarHelper.quickOrderClick(helper, toolkit, v);
            break;
        }
        
    }
    
}
