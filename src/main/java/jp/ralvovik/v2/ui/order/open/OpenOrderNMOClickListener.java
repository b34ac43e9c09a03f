/*
 * Routes a tap on the NMO order layout to one of three static handlers and passes the tapped view.
 * Indexes 0 and 1 are matched explicitly; any other value reaches the auto-done streaming handler.
 */
package jp.ralvovik.v2.ui.order.open;

import android.view.View;

public final class OpenOrderNMOClickListener implements View.OnClickListener {

	// selects which layout callback this instance forwards to
	public final int index;
	public final OpenOrderNMOPropertiesLayout layout;

	public OpenOrderNMOClickListener(OpenOrderNMOPropertiesLayout layout, int index) {
		this.index = index;
		this.layout = layout;
	}

	@Override
	public final void onClick(View v) {
		switch (index) {
			case 0:
				OpenOrderNMOPropertiesLayout.logConfirmTap(layout, v);
				break;
			case 1:
				OpenOrderNMOPropertiesLayout.logAutoDoneMarketTap(layout, v);
				break;
			default:
				OpenOrderNMOPropertiesLayout.logAutoDoneStreamingTap(layout, v);
				break;
		}
	}
}
