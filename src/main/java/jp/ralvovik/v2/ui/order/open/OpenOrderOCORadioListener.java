/*
 * Routes radio-group selection changes on the OCO layout to one of two static handlers, passing
 * the group and the checked button id. Index 0 selects the rate segment handler; any other index
 * selects the second-leg segment handler.
 */
package jp.ralvovik.v2.ui.order.open;

import android.widget.RadioGroup;

public final class OpenOrderOCORadioListener implements RadioGroup.OnCheckedChangeListener {

	// selects which layout callback this instance forwards to
	public final int index;
	public final OpenOrderOCOPropertiesLayout layout;

	public OpenOrderOCORadioListener(OpenOrderOCOPropertiesLayout layout, int index) {
		this.index = index;
		this.layout = layout;
	}

	@Override
	public final void onCheckedChanged(RadioGroup v, int i) {
		switch (index) {
			case 0:
				OpenOrderOCOPropertiesLayout.onRateSegmentCheckedStatic(layout, v, i);
				break;
			default:
				OpenOrderOCOPropertiesLayout.onOco2RateSegmentCheckedStatic(layout, v, i);
				break;
		}
	}
}
