/*
 * Callback that receives the combined date and time after a date change.
 */
package jp.ralvovik.ui;

import app.trading.DateTime;

public interface DateTimeResultListener {
    void onDateTimeChanged(DateTime dateTime);
}
