/*
 * Bridges one CloseOrderOCOPropertiesLayout to an order result pipeline and to the cancel-other
 * checkbox. onResolve returns what finishOrderResultWithHistory gives back, so that value flows
 * onward, while accept only hands the result to finishOrderResult; the checkbox state goes to
 * setCancelOther.
 */
package jp.ralvovik.v2.ui.order.close;

import app.trading.Listener;
import app.trading.Transformer;

import jp.ralvovik.ui.CheckableImageView;
import jp.ralvovik.ui.CheckedChangeListener;

public final class CloseOrderOCOListener implements Transformer, Listener, CheckedChangeListener {
    public final CloseOrderOCOPropertiesLayout layout;

    @Override
    public final Object onResolve(Object obj) {
        return this.layout.finishOrderResultWithHistory(obj);
    }

    @Override
    public final void accept(Object obj) {
        this.layout.finishOrderResult(obj);
    }

    public CloseOrderOCOListener(CloseOrderOCOPropertiesLayout closeOrderOCOPropertiesLayout) {
        this.layout = closeOrderOCOPropertiesLayout;
    }

    @Override
    public final void onCheckedChanged(CheckableImageView checkableImageView, boolean z) {
        this.layout.setCancelOther(checkableImageView, z);
    }
}
