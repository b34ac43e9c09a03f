/*
 * Implements three callbacks for OpenOrderNMOPropertiesLayout: range selection always goes to
 * onOrderTap, while the Transformer and Listener targets are picked by the constructor's index.
 */
package jp.ralvovik.v2.ui.order.open;

import app.logging.RateController;
import app.trading.FixedDecimal;
import app.trading.Listener;
import app.trading.Rate;
import app.trading.Side;
import app.trading.Transformer;

import jp.ralvovik.ui.RangeSelectedCallback;

public final class NmoCallbackHandler implements RangeSelectedCallback, Transformer, Listener {
    public final int index;
    public final OpenOrderNMOPropertiesLayout layout;

    public NmoCallbackHandler(OpenOrderNMOPropertiesLayout layout, int index) {
        this.index = index;
        this.layout = layout;
    }

    @Override // RangeSelectedCallback
    public final void onRangeSelected(Side side, Rate rate, FixedDecimal fixedDecimal, RateController rateController) {
        // The index is ignored here; side, rate, decimal and controller pass through unchanged.
        OpenOrderNMOPropertiesLayout.onOrderTap(layout, side, rate, fixedDecimal, rateController);
    }

    @Override // Transformer
    public final Object onResolve(Object obj) {
        // Only index 1 resolves through handleNariOrderResultOrToast; every other index uses
        // handleSasiOrderResultWithHistory.
        switch (index) {
            case 1:
                return OpenOrderNMOPropertiesLayout.handleNariOrderResultOrToast(layout, obj);
            default:
                return OpenOrderNMOPropertiesLayout.handleSasiOrderResultWithHistory(layout, obj);
        }
    }

    @Override // Listener
    public final void accept(Object obj) {
        // Here index 2, not 1, selects handleNariOrderResultWithHistory; every other index, 1
        // included, shows the sasi result dialog.
        switch (index) {
            case 2:
                OpenOrderNMOPropertiesLayout.handleNariOrderResultWithHistory(layout, obj);
                break;
            default:
                OpenOrderNMOPropertiesLayout.handleSasiOrderResultDialog(layout, obj);
                break;
        }
    }
}
