package jp.ralvovik.ui;

import app.trading.YearMonth;

/**
 * @see RMonthPickerDialog
 */
public interface MonthPickedListener {

	/**
	 * Called only from the OK button, with the dialog's current month.
	 */
	public void onMonthPicked(RMonthPickerDialog dialog, YearMonth selected);
}
