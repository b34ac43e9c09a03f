/*
 * Routes taps on the OCO layout's second-leg controls to one of two static handlers. Index 0
 * selects the order-type handler; every other index, not just 1, selects the rate-type handler.
 */
package jp.ralvovik.v2.ui.order.open;

import android.view.View;

public final class OpenOrderOCOClickListener implements View.OnClickListener {

	// selects which layout callback this instance forwards to
	public final int index;
	public final OpenOrderOCOPropertiesLayout layout;

	public OpenOrderOCOClickListener(OpenOrderOCOPropertiesLayout layout, int index) {
		this.index = index;
		this.layout = layout;
	}

	@Override
	public final void onClick(View v) {
		switch (index) {
			case 0:
				OpenOrderOCOPropertiesLayout.onOco2OrderTypeTapStatic(layout, v);
				break;
			default:
				OpenOrderOCOPropertiesLayout.onOco2RateTypeTapStatic(layout, v);
				break;
		}
	}
}
