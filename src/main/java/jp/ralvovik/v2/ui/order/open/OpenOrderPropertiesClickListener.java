/*
 * Routes taps on the base order-properties layout to one of six static handlers, chosen by the
 * index fixed at construction. Each handler receives the layout and the tapped view.
 */
package jp.ralvovik.v2.ui.order.open;

import android.view.View;

public final class OpenOrderPropertiesClickListener implements View.OnClickListener {

	// selects which layout callback this instance forwards to
	public final int index;
	public final OpenOrderPropertiesBaseLayout layout;

	public OpenOrderPropertiesClickListener(OpenOrderPropertiesBaseLayout layout, int index) {
		this.index = index;
		this.layout = layout;
	}

	@Override
	public final void onClick(View v) {
		switch (index) {
			case 0:
				OpenOrderPropertiesBaseLayout.onOrderTypeClick(layout, v);
				break;
			case 1:
				OpenOrderPropertiesBaseLayout.onSideClick(layout, v);
				break;
			case 2:
				OpenOrderPropertiesBaseLayout.onRateTypeClick(layout, v);
				break;
			case 3:
				OpenOrderPropertiesBaseLayout.onExpireTypeClick(layout, v);
				break;
			case 4:
				OpenOrderPropertiesBaseLayout.onOrderLockClick(layout, v);
				break;
			// Any index outside 0 to 4, such as 5 or a negative value, reaches the confirm handler
			// instead of being ignored.
			default:
				OpenOrderPropertiesBaseLayout.onConfirmClick(layout, v);
				break;
		}
	}
}
