package jp.ralvovik.v2.ui.order.close;

import app.trading.FixedDecimal;
import app.trading.Listener;
import app.trading.Rate;
import app.trading.Side;
import app.trading.Transformer;

import jp.ralvovik.ui.CheckableImageView;
import jp.ralvovik.ui.CheckedChangeListener;
import jp.ralvovik.ui.RangeSelectedCallback;

import events.ShareClickListener;

/**
 * Forwards four callback interfaces to static methods of the layout. Kind affects only transform
 * and accept, and the range and checkbox callbacks ignore it.
 */
public final class CloseOrderNMOListener implements Transformer, Listener, RangeSelectedCallback, CheckedChangeListener {
    public final int kind;
    public final CloseOrderNMOPropertiesLayout layout;

    @Override
    public final Object transform(Object obj) {
        // Kind 0 uses the primary transform, and every other value falls through to the secondary
        // one.
        switch (this.kind) {
            case 0:
                return CloseOrderNMOPropertiesLayout.transformPrimaryResult(this.layout, obj);
            default:
                return CloseOrderNMOPropertiesLayout.transformSecondaryResult(this.layout, obj);
        }
    }

    @Override
    public final void accept(Object obj) {
        // This switch tests for 1, not 0. Kind 1 goes to the secondary handler, and every other
        // value, 0 included, goes to the primary one.
        switch (this.kind) {
            case 1:
                CloseOrderNMOPropertiesLayout.acceptSecondaryResult(this.layout, obj);
                return;
            default:
                CloseOrderNMOPropertiesLayout.acceptPrimaryResult(this.layout, obj);
                return;
        }
    }

    public CloseOrderNMOListener(CloseOrderNMOPropertiesLayout closeOrderNMOPropertiesLayout, int kind) {
        this.kind = kind;
        this.layout = closeOrderNMOPropertiesLayout;
    }

    @Override
    public final void onRangeSelected(Side side, Rate rate, FixedDecimal fixedDecimal, ShareClickListener shareClickListener) {
        CloseOrderNMOPropertiesLayout.onRangeSelected(this.layout, side, rate, fixedDecimal, shareClickListener);
    }

    @Override
    public final void onCheckedChanged(CheckableImageView checkableImageView, boolean z) {
        CloseOrderNMOPropertiesLayout.onCheckBoxChanged(this.layout, checkableImageView, z);
    }
}
