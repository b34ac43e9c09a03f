package jp.ralvovik.ui;

import app.trading.SimpleDate;

/**
 * Receives the date picked in a date picker dialog.
 */
public interface StaffSelectionListener {
    void onDateSelected(SimpleDate date);
}
