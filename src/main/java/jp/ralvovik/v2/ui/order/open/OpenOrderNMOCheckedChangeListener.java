/*
 * Routes a button's checked-state change to one of three static handlers on the NMO order layout,
 * passing the button and its new state. Indexes 0 and 1 are matched explicitly; any other value,
 * such as 2, reaches the streaming auto-done handler.
 */
package jp.ralvovik.v2.ui.order.open;

import android.widget.CompoundButton;

public final class OpenOrderNMOCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

	// selects which layout callback this instance forwards to
	public final int index;
	public final OpenOrderNMOPropertiesLayout layout;

	public OpenOrderNMOCheckedChangeListener(OpenOrderNMOPropertiesLayout layout, int index) {
		this.index = index;
		this.layout = layout;
	}

	@Override
	public final void onCheckedChanged(CompoundButton v, boolean b) {
		switch (index) {
			case 0:
				OpenOrderNMOPropertiesLayout.setMarketOrderConfirmChanged(layout, v, b);
				break;
			case 1:
				OpenOrderNMOPropertiesLayout.clearFocusOnAutoDoneMarketChanged(layout, v, b);
				break;
			default:
				OpenOrderNMOPropertiesLayout.clearFocusOnAutoDoneStreamingChanged(layout, v, b);
				break;
		}
	}
}
