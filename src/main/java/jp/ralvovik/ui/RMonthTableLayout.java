/*
 * Fills the month picker body, a year header with previous and next arrows and a table of
 * RMonthItem cells, from the dialog's state. bind must come first because both setup steps read
 * state's minMonth, maxMonth and currentMonth. Months outside min..max are disabled and lose their
 * click listener. The cell equal to currentMonth is selected and stored in state.selectedItem.
 */
package jp.ralvovik.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.trading.YearMonth;

import jp.co.okasan_online.activefx.R;

public class RMonthTableLayout extends LinearLayout {
    /**
     * 各種のステートを保持するダイアログ。
     */
    public RMonthPickerDialog state = null;

    private void setupMonth(final int year) {
        final TableLayout monthTable = (TableLayout) findViewById(R.id.table_month);
        // Cells are numbered 1, 2, ... in row order and then column order, skipping children that
        // are not RMonthItem, so the table's layout order decides each cell's month.
        int month = 0;
        for (int i = 0; i < monthTable.getChildCount(); i++) {
            final View trView = monthTable.getChildAt(i);
            if (!(trView instanceof TableRow)) {
                continue;
            }
            final TableRow tr = (TableRow) trView;
            for (int j = 0; j < tr.getChildCount(); j++) {
                final View itemView = tr.getChildAt(j);
                if (!(itemView instanceof RMonthItem)) {
                    continue;
                }
                final RMonthItem item = (RMonthItem) itemView;
                month++;
                final YearMonth cur = new YearMonth(year, month);
                // The tag holds the plain month number, not a YearMonth.
                item.setTag(month);

                final View.OnClickListener listener;
                // The range includes both ends. Example: with minMonth 2020/03, binding year 2020
                // disables months 1 and 2 and enables 3 onward up to maxMonth.
                if (0 <= cur.compareKey(state.minMonth) && cur.compareKey(state.maxMonth) <= 0) {
                    item.setEnabled(true);
                    listener = new MonthItemClickListener(this, item, year);
                } else {
                    item.setEnabled(false);
                    listener = null;
                }
                // Setting null also removes a listener left from an earlier bind of another year.
                item.setOnClickListener(listener);

                // Other cells are deselected, so rebinding to another year clears the highlight.
                // If no cell matches, state.selectedItem keeps its earlier value.
                if (cur.compareKey(state.currentMonth) == 0) {
                    item.setSelected(true);
                    state.selectedItem = item;
                } else {
                    item.setSelected(false);
                }

                // Needed because RMonthItem's setEnabled and setSelected do not trigger a redraw.
                item.invalidate();
            }
        }
    }

    public RMonthTableLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs, 0);
    }

    private void setupYear(final int year) {
        final TextView topCenter = (TextView) findViewById(R.id.tv_top_center);
        topCenter.setTextColor(Color.WHITE);
        topCenter.setBackgroundColor(RMonthPickerDialog.TEAL);
        // %04d pads the year to four digits, for example 987 becomes 0987.
        topCenter.setText(String.format("%04d年", year));

        final TextView topPrev = (TextView) findViewById(R.id.tv_top_prev);
        topPrev.setBackgroundColor(RMonthPickerDialog.TEAL);
        // The previous arrow is active only while the shown year is after minMonth's year.
        // Otherwise it is grayed and loses its listener, for example when min is 2020 and the year
        // shown is 2020.
        if (year > state.minMonth.year) {
            topPrev.setTextColor(Color.WHITE);
            // The listener gets 0 for the previous arrow here and 1 for the next arrow below.
            topPrev.setOnClickListener(new MonthNavClickListener(this, 0));
        } else {
            topPrev.setTextColor(RMonthPickerDialog.GREY);
            topPrev.setOnClickListener(null);
        }

        final TextView topNext = (TextView) findViewById(R.id.tv_top_next);
        topNext.setBackgroundColor(RMonthPickerDialog.TEAL);
        if (year < state.maxMonth.year) {
            topNext.setTextColor(Color.WHITE);
            topNext.setOnClickListener(new MonthNavClickListener(this, 1));
        } else {
            topNext.setTextColor(RMonthPickerDialog.GREY);
            topNext.setOnClickListener(null);
        }
    }

    /**
     * Stores the state before the two setup steps, since both dereference it.
     */
    public final void bind(final RMonthPickerDialog state, final int year) {
        this.state = state;
        setupYear(year);
        setupMonth(year);
    }
}
