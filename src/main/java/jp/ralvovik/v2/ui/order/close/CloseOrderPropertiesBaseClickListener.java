/*
 * Routes clicks from the base close order form to five layout handlers: order lock, confirm, order
 * type, rate type and expire type.
 */
package jp.ralvovik.v2.ui.order.close;

import android.view.View;

public final class CloseOrderPropertiesBaseClickListener implements View.OnClickListener {
    public final int kind;
    public final CloseOrderPropertiesBaseLayout layout;

    public CloseOrderPropertiesBaseClickListener(CloseOrderPropertiesBaseLayout closeOrderPropertiesBaseLayout, int kind) {
        this.kind = kind;
        this.layout = closeOrderPropertiesBaseLayout;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 0 to 3 each pick a fixed handler, while 4 and every other value, including
        // negatives, reach onExpireTypeClick.
        switch (this.kind) {
            case 0:
                this.layout.onOrderLockClick(view);
                return;
            case 1:
                this.layout.onConfirmClick(view);
                return;
            case 2:
                this.layout.onOrderTypeClick(view);
                return;
            case 3:
                this.layout.onRateTypeClick(view);
                return;
            default:
                this.layout.onExpireTypeClick(view);
                return;
        }
    }
}
