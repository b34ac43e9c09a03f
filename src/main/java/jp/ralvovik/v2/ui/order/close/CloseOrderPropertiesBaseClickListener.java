package jp.ralvovik.v2.ui.order.close;

import android.view.View;

/**
 * One class serves five click targets, and kind picks the handler.
 */
public final class CloseOrderPropertiesBaseClickListener implements View.OnClickListener {
    public final int kind;
    public final CloseOrderPropertiesBaseLayout layout;

    public CloseOrderPropertiesBaseClickListener(CloseOrderPropertiesBaseLayout closeOrderPropertiesBaseLayout, int kind) {
        this.kind = kind;
        this.layout = closeOrderPropertiesBaseLayout;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 0 to 3 map to order lock, confirm, order type and rate type. Any other value, not
        // only 4, reaches the expire-type handler.
        switch (this.kind) {
            case 0:
                CloseOrderPropertiesBaseLayout.onOrderLockClick(this.layout, view);
                return;
            case 1:
                CloseOrderPropertiesBaseLayout.onConfirmClick(this.layout, view);
                return;
            case 2:
                CloseOrderPropertiesBaseLayout.onOrderTypeClick(this.layout, view);
                return;
            case 3:
                CloseOrderPropertiesBaseLayout.onRateTypeClick(this.layout, view);
                return;
            default:
                CloseOrderPropertiesBaseLayout.onExpireTypeClick(this.layout, view);
                return;
        }
    }
}
