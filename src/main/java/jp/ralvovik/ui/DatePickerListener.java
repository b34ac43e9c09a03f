/*
 * Receives the date chosen in a DatePickerDialog and turns it into a SimpleDate with a one-based
 * month. Kind 0 stores the date on a DateView, tells that view's DateViewListener and refreshes
 * the view; other kinds hand the date straight to a DateSelectionListener.
 */
package jp.ralvovik.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import app.trading.SimpleDate;

/**
 * For kind 0 the target must be a DateView. For any other kind it must be a
 * DateSelectionListener, or the cast throws ClassCastException.
 */
public final class DatePickerListener implements DatePickerDialog.OnDateSetListener {
    public final int kind;
    public final Object target;

    public DatePickerListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.app.DatePickerDialog.OnDateSetListener
    public final void onDateSet(DatePicker datePicker, int i, int i2, int i3) {
        int i4 = this.kind;
        Object obj = this.target;
        switch (i4) {
            case 0: {
                DateView dateView = (DateView) obj;
                // The picker reports zero-based months
                SimpleDate date = dateView.date = new SimpleDate(i, i2 + 1, i3);
                // The date is stored before the listener runs, so the listener already sees the
                // updated dateView.date.
                DateViewListener listener = dateView.listener;
                if (listener != null) {
                    listener.onDateChanged(date);
                }
                // The view is remeasured and redrawn so it shows the new date.
                dateView.requestLayout();
                dateView.invalidate();
                return;
            }
            default: {
                DateSelectionListener listener = (DateSelectionListener) obj;
                SimpleDate date = new SimpleDate(i, i2 + 1, i3);
                // A null target passes the cast and is skipped here, so the chosen date is simply
                // dropped.
                if (listener != null) {
                    listener.onDateChanged(date);
                }
                return;
            }
        }
    }
}
