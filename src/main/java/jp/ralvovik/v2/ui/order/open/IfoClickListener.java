/*
 * Forwards a click to one of three static entry points on OpenOrderIFOPropertiesLayout, passing
 * the stored layout and the view, with the target fixed by the constructor's index.
 */
package jp.ralvovik.v2.ui.order.open;

import android.view.View;

public final class IfoClickListener implements View.OnClickListener {
    public final int index;
    public final OpenOrderIFOPropertiesLayout layout;

    public IfoClickListener(OpenOrderIFOPropertiesLayout layout, int index) {
        this.index = index;
        this.layout = layout;
    }

    @Override
    public final void onClick(View view) {
        switch (index) {
            case 0:
                OpenOrderIFOPropertiesLayout.invokeOco1RateTap(layout, view);
                break;
            case 1:
                OpenOrderIFOPropertiesLayout.invokeOco2OrderTypeTap(layout, view);
                break;
            // Any index other than 0 or 1 lands here.
            default:
                OpenOrderIFOPropertiesLayout.invokeOco2RateTypeTap(layout, view);
                break;
        }
    }
}
