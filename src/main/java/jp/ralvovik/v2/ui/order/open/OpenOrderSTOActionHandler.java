/*
 * Adapts the STO layout's order-result handling to two callback shapes. onResolve returns the
 * value from the history-aware handler, and accept passes the result to the plain result handler.
 */
package jp.ralvovik.v2.ui.order.open;

import app.trading.Listener;
import app.trading.Transformer;

public final class OpenOrderSTOActionHandler implements Transformer, Listener {

	public final OpenOrderSTOPropertiesLayout layout;

	public OpenOrderSTOActionHandler(OpenOrderSTOPropertiesLayout layout) {
		this.layout = layout;
	}

	@Override
	public final Object onResolve(Object o) {
		return OpenOrderSTOPropertiesLayout.invokeOrderResultWithHistory(layout, o);
	}

	@Override
	public final void accept(Object o) {
		OpenOrderSTOPropertiesLayout.invokeOrderResult(layout, o);
	}
}
