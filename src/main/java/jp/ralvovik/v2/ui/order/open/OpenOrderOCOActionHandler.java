/*
 * Adapts the OCO layout's order-result handling to two callback shapes. onResolve returns whatever
 * the history-aware handler returns, while accept passes the result to the dialog handler and
 * returns nothing.
 */
package jp.ralvovik.v2.ui.order.open;

import app.trading.Listener;
import app.trading.Transformer;

public final class OpenOrderOCOActionHandler implements Transformer, Listener {

	public final OpenOrderOCOPropertiesLayout layout;

	public OpenOrderOCOActionHandler(OpenOrderOCOPropertiesLayout layout) {
		this.layout = layout;
	}

	@Override
	public final Object onResolve(Object o) {
		return OpenOrderOCOPropertiesLayout.showOrderResultWithHistoryStatic(layout, o);
	}

	@Override
	public final void accept(Object o) {
		OpenOrderOCOPropertiesLayout.showOrderResultDialogStatic(layout, o);
	}
}
