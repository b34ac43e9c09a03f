/*
 * Routes each InputFilter call to one of two static filters of ImeSwitchableEditText, passing the
 * owning field and every argument through and returning that filter's result unchanged.
 */
package jp.ralvovik.v2.ui.common;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * An input filter that delegates to one of the filters of an ImeSwitchableEditText,
 * chosen by the given mode.
 */
public final class SwitchingInputFilter implements InputFilter {
    public final int mode;
    public final ImeSwitchableEditText editText;

    public SwitchingInputFilter(ImeSwitchableEditText editText, int mode) {
        this.mode = mode;
        this.editText = editText;
    }

    @Override
    public final CharSequence filter(
            CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Mode 0 picks the decimal filter; every other value, negatives included, falls through to
        // the max-length filter.
        switch (mode) {
            case 0:
                return ImeSwitchableEditText.filterDecimal(
                        editText, source, start, end, dest, dstart, dend);
            default:
                return ImeSwitchableEditText.filterMaxLength(
                        editText, source, start, end, dest, dstart, dend);
        }
    }
}
