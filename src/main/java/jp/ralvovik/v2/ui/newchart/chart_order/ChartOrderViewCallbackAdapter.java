package jp.ralvovik.v2.ui.newchart.chart_order;

import app.trading.Listener;
import app.trading.TextValue;
import app.trading.Transformer;

/**
 * One object serves as both callbacks. onResolve returns onOrderSucceeded's result unchanged, and
 * accept forwards to onOrderResponded.
 */
public final class ChartOrderViewCallbackAdapter
		implements Transformer, Listener {
	public final ChartOrderView view;

	public ChartOrderViewCallbackAdapter(ChartOrderView view) {
		this.view = view;
	}

	@Override
	public final Object onResolve(Object o) {
		return ChartOrderView.onOrderSucceeded(view, (TextValue) o);
	}

	@Override
	public final void accept(Object o) {
		ChartOrderView.onOrderResponded(view, (TextValue) o);
	}
}
