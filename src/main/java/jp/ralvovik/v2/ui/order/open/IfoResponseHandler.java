package jp.ralvovik.v2.ui.order.open;

import app.trading.Listener;
import app.trading.Transformer;

/**
 * One instance serves both roles: onResolve returns the with-history result, and accept shows the
 * result dialog.
 */
public final class IfoResponseHandler implements Transformer, Listener {
    public final OpenOrderIFOPropertiesLayout layout;

    @Override // Transformer
    public final Object onResolve(Object obj) {
        return OpenOrderIFOPropertiesLayout.invokeOrderResultWithHistory(layout, obj);
    }

    @Override // Listener
    public final void accept(Object obj) {
        OpenOrderIFOPropertiesLayout.invokeOrderResult(layout, obj);
    }

    public IfoResponseHandler(OpenOrderIFOPropertiesLayout layout) {
        this.layout = layout;
    }
}
