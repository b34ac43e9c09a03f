package jp.ralvovik.v2.ui.order.open;

import app.trading.Listener;
import app.trading.Transformer;

/**
 * One instance serves both roles: onResolve returns the with-history result, and accept shows the
 * result dialog and returns nothing.
 */
public final class IfdResponseHandler implements Transformer, Listener {
    public final OpenOrderIFDPropertiesLayout layout;

    @Override // Transformer
    public final Object onResolve(Object obj) {
        return layout.handleOrderResultWithHistory(obj);
    }

    @Override // Listener
    public final void accept(Object obj) {
        layout.handleOrderResultDialog(obj);
    }

    public IfdResponseHandler(OpenOrderIFDPropertiesLayout layout) {
        this.layout = layout;
    }
}
