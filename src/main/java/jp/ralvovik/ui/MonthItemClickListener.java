/*
 * Click handler for one month cell in the picker table. It moves the selected highlight from the
 * dialog's previously selected item to this one, and records the clicked year and month as the
 * dialog's current month, which OK later reports. Clicking the already selected cell deselects it
 * and then selects it again.
 */
package jp.ralvovik.ui;

import android.view.View;

import app.trading.YearMonth;

/**
 * 
 * 月を選択したときにクリックされたRMonthItemを保持する
 */
public final class MonthItemClickListener implements android.view.View.OnClickListener {

	public final RMonthTableLayout table;
	public final RMonthItem item;
	public final int year;

	public MonthItemClickListener(RMonthTableLayout table, RMonthItem item, int year) {
		super();
		this.table = table;
		this.item = item;
		this.year = year;
	}

	@Override
	public void onClick(View v) {
		// 選択項目を更新したのでredraw
		RMonthTableLayout that = table;

		RMonthItem prevSelectedItem = that.state.selectedItem;
		if (prevSelectedItem != null) {
			prevSelectedItem.setSelected(false);
			prevSelectedItem.invalidate();
		}

		RMonthItem selectedItem = item;
		selectedItem.setSelected(true);
		selectedItem.invalidate();

		// 現在選択中の月
		RMonthPickerDialog state = that.state;
		state.selectedItem = selectedItem;
		// The item's tag must hold an Integer month, or the unboxing cast throws.
		int month = (int) (selectedItem.getTag());
		state.currentMonth = new YearMonth(year, month);
	}
}
