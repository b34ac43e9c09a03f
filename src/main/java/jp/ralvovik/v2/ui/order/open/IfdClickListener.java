/*
 * Routes a click to one of two OpenOrderIFDPropertiesLayout handlers, chosen by the index fixed at
 * construction.
 */
package jp.ralvovik.v2.ui.order.open;

import android.view.View;

public final class IfdClickListener implements View.OnClickListener {
    public final int index;
    public final OpenOrderIFDPropertiesLayout layout;

    public IfdClickListener(OpenOrderIFDPropertiesLayout layout, int index) {
        this.index = index;
        this.layout = layout;
    }

    @Override
    public final void onClick(View view) {
        switch (index) {
            case 0:
                layout.handleDoneOrderTypeTapped(view);
                break;
            // Any index other than 0, not only 1, goes to the rate segment handler.
            default:
                layout.handleRateDoneSegmentTapped(view);
                break;
        }
    }
}
