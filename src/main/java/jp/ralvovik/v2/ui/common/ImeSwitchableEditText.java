/*
 * Numeric EditText that either passes taps to a listener or accepts keyboard input, depending on
 * the IME type set in setup. Gaining focus installs a decimal or max-length input filter,
 * remembers the current text and lets the listener supply the text to edit. Losing focus removes
 * the filter, truncates the value to the scale and lets the listener format it before the keyboard
 * is hidden.
 */
package jp.ralvovik.v2.ui.common;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.trading.FixedDecimal;

import java.math.BigDecimal;

import jp.ralvovik.v2.ui.login.FocusChangeDispatcher;
import jp.ralvovik.v2.ui.order.common.OrderUtils;
import jp.ralvovik.v2.util.NumberUtil;

public class ImeSwitchableEditText extends EditText {
    private ImeSwitchableEditTextListener mListener;

    private int mScale;

    private int maxLength = 0;

    private String valueBeforeEdit;

    public ImeSwitchableEditText(Context context) {
        super(context);
    }

    /**
     * Filter used when the scale is above 0: it builds the text as it would look after the edit
     * and rejects the edit (returns "") unless the result is up to integerLimit digits, optionally
     * followed by a point and up to mScale digits. For example, mScale 2 gives a limit of 4, so
     * "1234.5" plus "6" passes and "12345" fails.
     */
    private CharSequence checkDecimalInput(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        //整数部は6-小数桁数まで許可、入力済みの場合は、既入力済みの小数点以上の桁数も許可
        int integerLimit = 6 - this.mScale;
        if (!androidx.activity.SharedHelpers.textEquals(this, "")) {
            // indexOf returns -1 when there is no point, so the default limit stays; an existing
            // value with more integer digits than 6 - mScale raises the limit so it can still be
            // edited.
            int integerLength = this.getText().toString().indexOf(".");
            integerLimit = integerLength > integerLimit ? integerLength : integerLimit;
        }

        String entered = (dest.toString().substring(0, dstart) + source + dest.toString().substring(dend));
        if (!entered.matches(String.format("^\\d{0,%d}(\\.\\d{0,%d})?$", integerLimit, this.mScale))) {
            return "";
        }
        return source;
    }

    private CharSequence checkMaxLengthInput(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        //桁数はmaxLengthまで許可、既入力値の方が長い場合はその桁数まで許可
        int integerLimit = this.maxLength;
        if (!androidx.activity.SharedHelpers.textEquals(this, "")) {
            String integerOnly = this.getText().toString().replace("-", "");
            integerLimit = integerOnly.length() > integerLimit ? integerOnly.length() : integerLimit;
        }

        String entered = (dest.toString().substring(0, dstart) + source + dest.toString().substring(dend));
        // Allows one optional leading minus, then up to integerLimit digits; with maxLength 4,
        // "-123" plus "4" passes and "12345" fails.
        if (!entered.matches(String.format("^[-]?\\d{0,%d}$", integerLimit))) {
            return "";
        }
        return source;
    }

    public void handleHiddenKeyBoard() {
        // Empty text, a lone point or a lone minus become 0, and the value is then truncated to
        // mScale places; for example, scale 2 turns "1.239" into 1.23 and "-" into 0.00.
        BigDecimal num = (this.getText().toString().length() > 0 && !androidx.activity.SharedHelpers.textEquals(this, ".") && !androidx.activity.SharedHelpers.textEquals(this, "-")
                ? new BigDecimal(this.getText().toString()) : new BigDecimal(0)).setScale(this.mScale, BigDecimal.ROUND_DOWN);

        // mListener must have been set through setup before focus is lost.
        this.setText(mListener.completeEditText(this, num.toString()));

        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    public void setup(ImeSwitchableEditTextListener listener, int ImeType) {
        setup(listener, ImeType, 0, false);
    }

    public ImeSwitchableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(ImeSwitchableEditTextListener listener, int ImeType, int scale) {
        setup(listener, ImeType, scale, false);
    }

    public ImeSwitchableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setup(ImeSwitchableEditTextListener listener, int ImeType, int scale, boolean allowNegativeValue) {
        mListener = listener;
        // mListener is assigned first because setImeType with type 0 installs it as the click
        // listener.
        setImeType(ImeType);

        mScale = scale;
        int inputType = scale > 0 ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_NUMBER;
        // Keyboard type: digits, plus a decimal point when scale > 0 and a sign when negative
        // values are allowed.
        setInputType(allowNegativeValue ? inputType | InputType.TYPE_NUMBER_FLAG_SIGNED : inputType);

        setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);

        // Any editor action, including Done, clears focus; returning false leaves the default
        // handling in place.
        setOnEditorActionListener((v, actionId, event) -> {
            clearFocus();
            return false;
        });
        setOnFocusChangeListener(new FocusChangeDispatcher(3, this));
    }

    public void setup(ImeSwitchableEditTextListener listener, int ImeType, boolean allowNegativeValue) {
        setup(listener, ImeType, 0, allowNegativeValue);
    }

    /**
     * These static methods give other classes access to the private filter and focus handlers.
     */
    public static CharSequence filterMaxLength(ImeSwitchableEditText editText, CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        return editText.checkMaxLengthInput(source, start, end, dest, dstart, dend);
    }

    public static void forwardFocusChange(ImeSwitchableEditText editText, View v, boolean hasFocus) {
        editText.applyFocusChange(v, hasFocus);
    }

    public static CharSequence filterDecimal(ImeSwitchableEditText editText, CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        return editText.checkDecimalInput(source, start, end, dest, dstart, dend);
    }

    private void applyFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            SwitchingInputFilter filter = null;
            // The decimal filter takes precedence when both scale and maxLength are set; with
            // neither, no filter is installed.
            if (mScale > 0) {
                filter = new SwitchingInputFilter(this, 0);
            } else if (maxLength > 0) {
                filter = new SwitchingInputFilter(this, 1);
            }
            if (filter != null) {
                setFilters(new InputFilter[]{filter});
            }
            // The snapshot is taken before handleShowKeyBoard replaces the text, so
            // getValueAsDecimal keeps reporting the committed value while the user types.
            valueBeforeEdit = getText().toString();
            handleShowKeyBoard();
        } else {
            if (mScale > 0 || maxLength > 0) {
                // Filters are removed before handleHiddenKeyBoard calls setText, so the listener's
                // formatted text is not run through them.
                setFilters(new InputFilter[]{});
            }
            valueBeforeEdit = null;
            handleHiddenKeyBoard();
        }
    }

    public int getScale() {
        return mScale;
    }

    @Deprecated
    public String getValue() {
        String strVal = getText().toString().trim();

        if (mScale > 0) {
            if (!NumberUtil.tryParseFloat(strVal)) {
                strVal = OrderUtils.pipsToRate(0, mScale);
            }
        } else {
            if (!NumberUtil.tryParseInt(strVal)) {
                strVal = "0";
            }
        }

        return strVal;
    }

    public FixedDecimal getValueAsDecimal() {
        String strVal = (valueBeforeEdit != null ? valueBeforeEdit : getText().toString()).trim();

        // Drops everything except digits, points and minus signs; for example, "1,234.5" becomes
        // "1234.5".
        strVal = strVal.replaceAll("[^\\-\\.\\d]", "");

        if (mScale > 0) {
            if (!NumberUtil.tryParseFloat(strVal)) {
                strVal = OrderUtils.pipsToRate(0, mScale);
            }
        }

        FixedDecimal num = FixedDecimal.parse(strVal);
        if (num != null)
            return num;

        // 入力値が正しくない場合は、有効桁数に合わせた0.0を返す
        return new FixedDecimal(mScale, 0L);
    }

    public void handleShowKeyBoard() {
        this.setText(mListener.getSourceText(this));
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) { //戻るボタン
            clearFocus();
        }
        // Cleared on every pre-IME key event, not only back, so getValueAsDecimal reads the live
        // text afterwards.
        valueBeforeEdit = null;
        return super.dispatchKeyEvent(event);
    }

    /**
     * Values other than 0 and 1 leave the click listener and focusability unchanged.
     */
    public void setImeType(int ImeType) {
        // 0: クリックをリスナーに渡しフォーカス不可、1: キーボード入力
        if (ImeType == 0) {
            this.setOnClickListener(mListener);
            setFocusable(false);
        } else if (ImeType == 1) {
            setOnClickListener(null);
            setFocusable(true);
        }
    }

    public void setMaxLength(int maxLength) {
        // Only read when focus is next gained; 0 turns the length filter off.
        this.maxLength = maxLength;
    }

    public void setScale(int scale) {
        mScale = scale;
        int inputType = getInputType();
        // The decimal flag is only ever added; lowering the scale to 0 leaves an existing flag in
        // place.
        setInputType(scale > 0
                ? inputType | InputType.TYPE_NUMBER_FLAG_DECIMAL
                : inputType);
    }
}
