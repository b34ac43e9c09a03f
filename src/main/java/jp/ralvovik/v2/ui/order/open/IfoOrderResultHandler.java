package jp.ralvovik.v2.ui.order.open;

import app.trading.Listener;
import app.trading.Transformer;

/**
 * The outcome of the IF-OCO order sent from OpenOrderIFOPropertiesLayout: the result (its message) is shown with the
 * way to the order history, a failure is shown as it is.
 */
public final class IfoOrderResultHandler implements Transformer, Listener {
    public final OpenOrderIFOPropertiesLayout layout;

    public IfoOrderResultHandler(OpenOrderIFOPropertiesLayout layout) {
        this.layout = layout;
    }

    @Override
    public final Object onResolve(Object result) {
        return OpenOrderIFOPropertiesLayout.invokeOrderResultWithHistory(this.layout, result);
    }

    @Override
    public final void accept(Object failure) {
        OpenOrderIFOPropertiesLayout.invokeOrderResult(this.layout, failure);
    }
}
