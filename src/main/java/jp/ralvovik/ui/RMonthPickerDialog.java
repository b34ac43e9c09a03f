/*
 * Month picker dialog built on AlertDialog. The constructor inflates the layout and wires OK to
 * this class. onCreate fills a ViewPager with one page per year from minMonth to maxMonth and
 * opens the current year. onStart fixes the window size. Month cells update currentMonth through
 * MonthItemClickListener, and OK hands it to the listener.
 */
package jp.ralvovik.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.trading.YearMonth;

import java.util.ArrayList;

import jp.co.okasan_online.activefx.R;

public final class RMonthPickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	public static final int TEAL = 0xFF009688; // Color.rgb(0, 150, 136);
	public static final int GREY = 0xFF5F5F5F; // Color.rgb(95, 95, 95);

	/**
	 * 選択可能な開始月
	 */
	public YearMonth minMonth = null;

	/**
	 * 選択可能な終了月
	 */
	public YearMonth maxMonth = null;

	/**
	 * 現在選択中の月
	 */
	public YearMonth currentMonth;

	/**
	 * 選択中の月
	 */
	public RMonthItem selectedItem = null;

	/**
	 * ビューのルート要素
	 */
	public View contentView = null;

	/**
	 * タイトル
	 */
	public TextView titleView = null;

	/**
	 * 年ごとのテーブル
	 */
	public ViewPager viewPager = null;

	/**
	 * コールバック
	 */
	public MonthPickedListener listener = null;

	/**
	 * Kept so that MonthPagerAdapter can inflate each year's table with the same inflater.
	 */
	public LayoutInflater inflater = null;

	public RMonthPickerDialog(ContextThemeWrapper context, YearMonth calendar, MonthPickedListener listener) {
		super(context);
		// minMonth and maxMonth must be set before the dialog is shown
		this.currentMonth = calendar;
		this.listener = listener;
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
		// Cancel has no listener, so it only closes the dialog without reporting a month.
		setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.inflater = inflater;
		this.contentView = inflater.inflate(R.layout.rmonth_picker_dialog, null);
		setView(contentView);
		this.titleView = (TextView) contentView.findViewById(R.id.tv_title);

		titleView.setTextColor(Color.BLACK);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// minMonth and maxMonth are read here, so null bounds throw. Years run inclusive: a min
		// year of 2019 and a max of 2021 give three pages, and a min year above the max gives
		// none.
		MonthPagerAdapter adapter = new MonthPagerAdapter(this);

		// ピッカーが表示する年を取得してコレクションに追加
		for (int y = minMonth.year; y <= maxMonth.year; y++) {
			adapter.months.add(y);
		}

		ViewPager viewPager = contentView.findViewById(R.id.view_pager);
		viewPager.setAdapter(adapter);
		this.viewPager = viewPager;

		// 選択されている年
		int current = currentMonth.year;
		// indexOf boxes the year and matches by equality; a year outside the range yields -1,
		// which ViewPager clamps to the first page.
		int index = adapter.months.indexOf(current);
		viewPager.setCurrentItem(index);
	}

	@Override
	public void onStart() {
		super.onStart();

		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		float density = getContext().getResources().getDisplayMetrics().density;
		// Sizes are in dp scaled by density; a density of 2.0 gives 600 by 720 pixels.
		params.width = (int) (300 * density);
		params.height = (int) (360 * density);
		getWindow().setAttributes(params);
	}

	@Override
	public void setTitle(CharSequence title) {
		TextView titleView = this.titleView;

		// Writes to the title view from the inflated layout, not to the AlertDialog's own title
		// area.
		titleView.setText(title);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (listener != null) {
			listener.onMonthPicked(this, currentMonth);
		}
	}
}
