package jp.ralvovik.v2.ui.order.open;

import app.trading.Listener;
import app.trading.Transformer;

/**
 * The outcome of the time-specified order sent from OpenOrderSTOPropertiesLayout: the result (its message) is shown with the
 * way to the order history, a failure is shown as it is.
 */
public final class StoResponseHandler implements Transformer, Listener {
    public final OpenOrderSTOPropertiesLayout layout;

    public StoResponseHandler(OpenOrderSTOPropertiesLayout layout) {
        this.layout = layout;
    }

    @Override
    public final Object onResolve(Object result) {
        return OpenOrderSTOPropertiesLayout.invokeOrderResultWithHistory(this.layout, result);
    }

    @Override
    public final void accept(Object failure) {
        OpenOrderSTOPropertiesLayout.invokeOrderResult(this.layout, failure);
    }
}
