/*
 * Moves the month picker's pager one page left for direction 0 and one page right for any other
 * value; each page shows one year.
 */
package jp.ralvovik.ui;

import android.view.View;

public final class MonthNavClickListener implements android.view.View.OnClickListener {

	public final RMonthTableLayout table;
	public final int direction;

	public MonthNavClickListener(RMonthTableLayout table, int direction) {
		super();
		this.direction = direction;
		this.table = table;
	}

	@Override
	public void onClick(View v) {
		RMonthTableLayout that = table;

		switch (direction) {
			case 0: {
				that.state.viewPager.arrowScroll(View.FOCUS_LEFT);
				break;
			}
			default: {
				that.state.viewPager.arrowScroll(View.FOCUS_RIGHT);
				break;
			}
		}
	}
}
