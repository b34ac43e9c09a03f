/*
 * Adapts one CloseOrderNMOPropertiesLayout to four callback interfaces, so a single object can be
 * handed to result pipelines, to rate range selection and to the cancel-other checkbox. Each call
 * passes its arguments straight to a layout method.
 */
package jp.ralvovik.v2.ui.order.close;

import app.trading.FixedDecimal;
import app.trading.Listener;
import app.trading.Rate;
import app.trading.Side;
import app.trading.Transformer;

import jp.ralvovik.ui.CheckableImageView;
import jp.ralvovik.ui.CheckedChangeListener;
import jp.ralvovik.ui.RangeSelectedCallback;

import app.logging.RateController;

/**
 * Forwards four callback interfaces to methods of the layout. Kind affects only transform
 * and accept, and the range and checkbox callbacks ignore it.
 */
public final class CloseOrderNMOListener implements Transformer, Listener, RangeSelectedCallback, CheckedChangeListener {
    public final int kind;
    public final CloseOrderNMOPropertiesLayout layout;

    @Override
    public final Object onResolve(Object obj) {
        // Kind 0 maps to the Nari handler and every other kind maps to the Sasi handler. accept
        // below singles out kind 1 instead, so any kind other than 0 or 1 takes the Sasi path here
        // but the Nari path in accept.
        switch (this.kind) {
            case 0:
                return this.layout.handleNariResultWithHistory(obj);
            default:
                return this.layout.handleSasiResultWithHistory(obj);
        }
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 1:
                this.layout.handleSasiResult(obj);
                return;
            default:
                this.layout.handleNariResultNoBack(obj);
                return;
        }
    }

    public CloseOrderNMOListener(CloseOrderNMOPropertiesLayout closeOrderNMOPropertiesLayout, int kind) {
        this.kind = kind;
        this.layout = closeOrderNMOPropertiesLayout;
    }

    @Override
    public final void onRangeSelected(Side side, Rate rate, FixedDecimal fixedDecimal, RateController shareClickListener) {
        // Rate taps are passed through unchanged whatever the kind.
        this.layout.onRateTap(side, rate, fixedDecimal, shareClickListener);
    }

    @Override
    public final void onCheckedChanged(CheckableImageView checkableImageView, boolean z) {
        this.layout.onCancelOtherChanged(checkableImageView, z);
    }
}
