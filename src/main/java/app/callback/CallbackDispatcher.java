package app.callback;

import app.trading.Listener;
import app.trading.OrderBuilder;
import app.trading.Transformer;

import jp.ralvovik.v2.ui.order.common.OrderListener;
import jp.ralvovik.v2.ui.order.open.OpenOrderNMOPropertiesLayout;

/**
 * The confirm screen's answer for a market order of the new order screen (kind 6): sends the
 * order with its result handlers once the user confirms.
 */
public final class CallbackDispatcher implements OrderListener {
    public final OpenOrderNMOPropertiesLayout layout;
    public final OrderBuilder builder;
    public final Transformer onResult;
    public final Listener onError;
    public final int kind;

    public CallbackDispatcher(OpenOrderNMOPropertiesLayout layout, OrderBuilder builder, Transformer onResult, Listener onError, int kind) {
        this.layout = layout;
        this.builder = builder;
        this.onResult = onResult;
        this.onError = onError;
        this.kind = kind;
    }

    @Override
    public void doAction(ACTION_TYPES action, Object value) {
        OpenOrderNMOPropertiesLayout.sendNormalOrder(this.layout, this.builder, this.onResult, this.onError, action, value);
    }
}
