package androidx.appcompat.widget;

import android.app.DatePickerDialog;

import jp.ralvovik.ui.DecorationMarker;

/**
 * Handle on a date picker dialog that CommonUtils.showDatePicker has opened; the screen keeps it
 * to dismiss the dialog when it closes or opens another one.
 */
public final class DatePickerHandle implements DecorationMarker {
    public final DatePickerDialog dialog;

    public DatePickerHandle(DatePickerDialog dialog) {
        this.dialog = dialog;
    }
}
