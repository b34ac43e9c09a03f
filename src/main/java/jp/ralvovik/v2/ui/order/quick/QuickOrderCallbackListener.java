/*
 * Forwards logging events to the quick order layout. Depending on its index, each instance sends
 * an Event to the rate, connection-state, position or orderable-lots handler. Index 3, and any
 * value above 3 or below 0, lands on the orderable-lots handler.
 */
package jp.ralvovik.v2.ui.order.quick;

import app.logging.Event;
import app.logging.EventListener;

public final class QuickOrderCallbackListener implements EventListener {

	// selects which layout callback this instance forwards to
	public final int index;
	public final QuickOrderLayout layout;

	public QuickOrderCallbackListener(QuickOrderLayout layout, int index) {
		this.index = index;
		this.layout = layout;
	}

	@Override
	public final void onEvent(Event ev) {
		switch (index) {
			case 0:
				QuickOrderLayout.onRateUpdate(layout, ev);
				break;
			case 1:
				QuickOrderLayout.onConnectionStateChanged(layout, ev);
				break;
			case 2:
				QuickOrderLayout.onPositionUpdate(layout, ev);
				break;
			default:
				QuickOrderLayout.onOrderableLotsUpdate(layout, ev);
				break;
		}
	}
}
