/*
 * Sends a click to the OpenOrderLayout's order-method handler when the index is 0, and to its
 * settings-popover handler for any other index fixed at construction.
 */
package jp.ralvovik.v2.ui.order.open;

import android.view.View;

public final class OpenOrderLayoutClickListener implements View.OnClickListener {
    public final int index;
    public final OpenOrderLayout layout;

    public OpenOrderLayoutClickListener(OpenOrderLayout layout, int index) {
        this.index = index;
        this.layout = layout;
    }

    @Override
    public final void onClick(View view) {
        switch (index) {
            case 0:
                layout.onOrderMethodClicked(view);
                break;
            default:
                layout.onSettingsPopoverClick(view);
                break;
        }
    }
}
