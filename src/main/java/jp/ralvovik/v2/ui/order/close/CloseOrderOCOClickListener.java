package jp.ralvovik.v2.ui.order.close;

import android.view.View;

/**
 * Click forwarder for the layout. Kind 0 calls onPrimaryClick and any other value calls
 * onSecondaryClick.
 */
public final class CloseOrderOCOClickListener implements View.OnClickListener {
    public final int kind;
    public final CloseOrderOCOPropertiesLayout layout;

    public CloseOrderOCOClickListener(CloseOrderOCOPropertiesLayout closeOrderOCOPropertiesLayout, int kind) {
        this.kind = kind;
        this.layout = closeOrderOCOPropertiesLayout;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                CloseOrderOCOPropertiesLayout.onPrimaryClick(this.layout, view);
                return;
            default:
                CloseOrderOCOPropertiesLayout.onSecondaryClick(this.layout, view);
                return;
        }
    }
}
