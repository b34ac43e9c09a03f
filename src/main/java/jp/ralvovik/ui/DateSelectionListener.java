/*
 * Callback receiving the SimpleDate chosen when a date selection changes.
 */
package jp.ralvovik.ui;

import app.trading.SimpleDate;

public interface DateSelectionListener {

	public void onDateChanged(SimpleDate selected);
}
