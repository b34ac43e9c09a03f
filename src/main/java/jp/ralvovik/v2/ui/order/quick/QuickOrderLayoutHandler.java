/*
 * Connects the quick order layout to order results, rate range selection, a popover grid and a
 * currency-pair selector through a single handler class. Order results arrive either through
 * onResolve, which returns a value, or through accept, which does not. Each of the other three
 * callbacks forwards straight to one layout method.
 */
package jp.ralvovik.v2.ui.order.quick;

import android.view.View;

import app.trading.FixedDecimal;
import app.trading.Listener;
import app.trading.Rate;
import app.trading.Side;
import app.trading.SymbolInfo;
import app.trading.Transformer;

import app.logging.RateController;

import app.popover.OnGridItemClickListener;

import jp.ralvovik.v2.orderform.CPSelector;
import jp.ralvovik.ui.RangeSelectedCallback;

/**
 * One handler type implements five interfaces. Index matters only for onResolve and accept; the
 * other three callbacks ignore it.
 */
public final class QuickOrderLayoutHandler implements CPSelector.OnCPChangeListener, RangeSelectedCallback, Transformer, Listener, OnGridItemClickListener {

	// selects which layout callback this instance forwards to
	public final int index;
	public final QuickOrderLayout layout;

	public QuickOrderLayoutHandler(QuickOrderLayout layout, int index) {
		this.index = index;
		this.layout = layout;
	}

	@Override
	public final Object onResolve(Object o) {
		// The default branch is written first, but it still catches only indexes other than 2 and
		// 4; index 0 or 3, for example, returns the close-by-side result.
		switch (index) {
			default:
				return QuickOrderLayout.onCloseBySideResult(layout, o);
			case 2:
				return QuickOrderLayout.onOrderResultWithToast(layout, o);
			case 4:
				return QuickOrderLayout.onAllCloseResult(layout, o);
		}
	}

	@Override
	public final void accept(Object o) {
		// Indexes other than 3 and 5, such as 0, 2 or 4, reach the sell-result handler, so the
		// same index can lead to different handlers here and in onResolve.
		switch (index) {
			case 3:
				QuickOrderLayout.onOrderResult(layout, o);
				break;
			case 5:
				QuickOrderLayout.onCloseOrderResult(layout, o);
				break;
			default:
				QuickOrderLayout.onSellOrderResult(layout, o);
				break;
		}
	}

	@Override
	public final void onRangeSelected(Side side, Rate rate, FixedDecimal fixedDecimal, RateController rateController) {
		QuickOrderLayout.executeOrderFromRate(layout, side, rate, fixedDecimal, rateController);
	}

	@Override
	public final void onItemClick(View view, int position, long id, boolean state) {
		QuickOrderLayout.onTopBarItemSelected(layout, view, position, id, state);
	}

	@Override
	public final void onCPChanged(CPSelector view, SymbolInfo symbolInfo) {
		QuickOrderLayout.onCurrencyPairChanged(layout, view, symbolInfo);
	}
}
