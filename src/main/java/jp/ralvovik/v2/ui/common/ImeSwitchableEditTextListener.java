/*
 * Callbacks an ImeSwitchableEditText uses: clicks in tap mode, the text to show when editing
 * starts, and the final text after editing ends.
 */
package jp.ralvovik.v2.ui.common;

import android.view.View;

import app.trading.InputMode;

public interface ImeSwitchableEditTextListener extends View.OnClickListener {
    @Override
    void onClick(View v);

    void setImeType(ImeSwitchableEditText editText, InputMode ImeType);

    String getSourceText(ImeSwitchableEditText editText);

    String completeEditText(ImeSwitchableEditText editText, String number);
}
