/*
 * Forwards list clicks, currency-pair choices and order-result callbacks to one
 * AllCloseOrderLayout, so a single object can be registered as all four listener types. It keeps
 * no state beyond the layout reference, and every method just delegates.
 */
package jp.ralvovik.v2.ui.order.all_close;

import android.view.View;

import app.trading.Listener;
import app.trading.SymbolInfo;
import app.trading.Transformer;

import jp.ralvovik.v2.ui.common.CurrencyPairPopoverHelper;

public final class AllCloseEventHandler implements AllCloseOrderAdapter.OnItemClickListener,
        CurrencyPairPopoverHelper.OnSelectedCurrencyPairListener, Transformer, Listener {

    public final AllCloseOrderLayout layout;

    public AllCloseEventHandler(AllCloseOrderLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onItemClick(View v, int position, CustomAllCloseData item) {
        AllCloseOrderLayout.invokeItemClick(layout, v, position, item);
    }

    @Override
    public final void onSelectedCurrencyPair(SymbolInfo info) {
        layout.onCurrencyPairSelected(info);
    }

    /**
     * The value returned here comes unchanged from the layout's order-result callback, while
     * accept hands a later output to the layout for notification.
     */
    @Override
    public final Object onResolve(Object input) {
        return layout.onOrderResultCallback(input);
    }

    @Override
    public final void accept(Object output) {
        layout.onOrderResultNotify(output);
    }

}
