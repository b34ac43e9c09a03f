/*
 * Lets one click listener class serve two views of an OCO properties layout. Each instance keeps
 * its kind for life, so the view it is attached to always triggers the same logging method, and
 * that method receives the tapped view.
 */
package jp.ralvovik.v2.ui.order.close;

import android.view.View;

/**
 * Click forwarder for the layout. Kind 0 calls logOco2OrderTypeTap and any other value calls
 * logOco2RateTypeTap.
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
                this.layout.logOco2OrderTypeTap(view);
                return;
            default:
                this.layout.logOco2RateTypeTap(view);
                return;
        }
    }
}
