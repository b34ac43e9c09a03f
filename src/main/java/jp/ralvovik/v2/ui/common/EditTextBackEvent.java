/*
 * EditText that reports a released back key to an optional listener before the input method
 * handles it, and that can hide the soft keyboard for its window.
 */
package jp.ralvovik.v2.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class EditTextBackEvent extends EditText {

	private EditTextImeBackListener mOnImeBack;

	public EditTextBackEvent(Context context) {
		super(context);
	}
	
	public EditTextBackEvent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditTextBackEvent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getContext()
        		.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
        	imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
	}
	
	@Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only ACTION_UP matches, so one back press notifies the listener once; other keys pass
        // straight through.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
        	if (mOnImeBack != null) {
                mOnImeBack.onImeBack();
        	}
        }
        // The result comes from the view's normal key dispatch, whether or not the listener ran.
        return super.dispatchKeyEvent(event);
    }

	public void setOnEditTextImeBackListener(EditTextImeBackListener listener) {
		mOnImeBack = listener;
    }

}
