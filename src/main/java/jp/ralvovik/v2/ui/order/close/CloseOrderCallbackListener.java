/*
 * Forwards date and date-time picker callbacks to the close-order layout: a changed date-time goes
 * to its expire-time handler and a changed date to its expire-date handler, with no logic of its
 * own.
 */
package jp.ralvovik.v2.ui.order.close;

import app.trading.SimpleDate;
import app.trading.DateTime;

import jp.ralvovik.ui.DateTimeResultListener;
import jp.ralvovik.ui.DateViewListener;

public final class CloseOrderCallbackListener implements DateViewListener, DateTimeResultListener {

    public final CloseOrderPropertiesBaseLayout layout;

    public CloseOrderCallbackListener( final CloseOrderPropertiesBaseLayout layout ) {
        this.layout = layout;
    }

    @Override
    public void onDateTimeChanged( final DateTime dateTime ) {
        layout.onExpireTimeChanged(dateTime);
    }

    @Override
    public void onDateChanged( SimpleDate date ) {
        layout.onExpireDateChanged(date);
    }
}
