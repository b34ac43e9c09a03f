/*
 * Routes radio-group changes on the base order-properties layout to the order-type, side,
 * rate-type or expiry-type handler, passing the group and the checked button id.
 */
package jp.ralvovik.v2.ui.order.open;

import android.widget.RadioGroup;

public final class OpenOrderPropertiesRadioListener implements RadioGroup.OnCheckedChangeListener {

	// selects which layout callback this instance forwards to
	public final int index;
	public final OpenOrderPropertiesBaseLayout layout;

	public OpenOrderPropertiesRadioListener(OpenOrderPropertiesBaseLayout layout, int index) {
		this.index = index;
		this.layout = layout;
	}

	@Override
	public final void onCheckedChanged(RadioGroup v, int i) {
		switch (index) {
			case 0:
				OpenOrderPropertiesBaseLayout.onOrderTypeChecked(layout, v, i);
				break;
			case 1:
				OpenOrderPropertiesBaseLayout.onSideChecked(layout, v, i);
				break;
			case 2:
				OpenOrderPropertiesBaseLayout.onRateTypeChecked(layout, v, i);
				break;
			// Every index other than 0, 1 and 2 reaches the expiry-type handler.
			default:
				OpenOrderPropertiesBaseLayout.onExpireTypeChecked(layout, v, i);
				break;
		}
	}
}
