package jp.ralvovik.ui;

import app.trading.SimpleDate;

/**
 * Receives a date whose months are counted from 1.
 */
public interface DateSelectionListener2 {
    void onDateChanged(SimpleDate simpleDate);
}
