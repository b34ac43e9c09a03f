/*
 * Callback invoked when a DateView's date is set from the picker.
 */
package jp.ralvovik.ui;

import app.trading.SimpleDate;

public interface DateViewListener {
    void onDateChanged(SimpleDate simpleDate);
}
