/*
 * Bridges a DateView date change into its DateTimeView: it merges the new date with the time
 * view's current time, stores the result on the view and forwards it to the result listener.
 */
package jp.ralvovik.ui;

import app.trading.DateUtil;
import app.trading.SimpleDate;
import app.trading.DateTime;

public final class DateTimeViewListener implements DateViewListener {
    public final DateTimeView view;

    public DateTimeViewListener(DateTimeView view) {
        this.view = view;
    }

    @Override // jp.ralvovik.ui.DateViewListener
    public final void onDateChanged(SimpleDate it) {
        DateTimeView dateTimeView = this.view;
        // When no time is set, nothing happens: dateTime keeps its old value and no callback
        // fires.
        if (dateTimeView.timeView.getTime() != null) {
            DateTime dateTime = dateTimeView.dateTime = DateUtil.combineDateTime(it, dateTimeView.timeView.getTime());
            DateTimeResultListener dateTimeResultListener = dateTimeView.dateTimeListener;
            if (dateTimeResultListener != null) {
                dateTimeResultListener.onDateTimeChanged(dateTime);
            }
        }
    }
}
