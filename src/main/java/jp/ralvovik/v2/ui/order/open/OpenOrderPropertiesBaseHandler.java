/*
 * Receives picker results for the base order-properties layout and passes each one to the matching
 * expiry handler there. A single instance implements both listener interfaces, so the layout can
 * get either a full DateTime or a date-only SimpleDate.
 */
package jp.ralvovik.v2.ui.order.open;

import app.trading.DateTime;
import app.trading.SimpleDate;

import jp.ralvovik.ui.DateViewListener;
import jp.ralvovik.ui.DateTimeResultListener;

public final class OpenOrderPropertiesBaseHandler implements DateViewListener, DateTimeResultListener {

	public final OpenOrderPropertiesBaseLayout layout;

	public OpenOrderPropertiesBaseHandler(OpenOrderPropertiesBaseLayout layout) {
		this.layout = layout;
	}

	@Override
	public final void onDateTimeChanged(DateTime rateTime) {
		OpenOrderPropertiesBaseLayout.onExpireDateTimeChanged(layout, rateTime);
	}

	@Override
	public final void onDateChanged(SimpleDate rateDate) {
		OpenOrderPropertiesBaseLayout.onExpireDateChanged(layout, rateDate);
	}
}
