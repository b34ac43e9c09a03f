/*
 * Supplies the picker's ViewPager with one month table for each year in months. Each page inflates
 * a fresh table, binds it to the dialog and year, and serves as its own page key. So
 * isViewFromObject compares by identity, and destroyItem only removes the view.
 */
package jp.ralvovik.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

import jp.co.okasan_online.activefx.R;

/**
 * 
 * 月選択テーブル ViewPager のためのアダプター
 */
public final class MonthPagerAdapter extends PagerAdapter {

	public final RMonthPickerDialog dialog;

	// 表示されている年のコレクション
	public final ArrayList months = new ArrayList<>();

	public MonthPagerAdapter(RMonthPickerDialog dialog) {
		super();

		this.dialog = dialog;
	}

	@Override
	public int getCount() {
		return months.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object obj) {
		container.removeView((View) obj);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		RMonthPickerDialog dialog = this.dialog;

		RMonthTableLayout table = (RMonthTableLayout) dialog.inflater.inflate(R.layout.rmonth_picker_table, null);
		// Example: with months holding 2020, 2021 and 2022, position 1 binds the table to 2021.
		int year = (Integer.valueOf((Integer) months.get(position)));
		table.bind(dialog, year);
		container.addView(table);

		return table;
	}
}
