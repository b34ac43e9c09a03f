package app.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import jp.co.okasan_online.activefx.R;

/**
 * On/off switch drawn as a text: it shows its "on" text while checked and its "off" text while
 * not, and a tap toggles it (CompoundButton), telling its OnCheckedChangeListener. While checked
 * it is filled with the colour given to setOnOffBackground.
 */
public class CheckableText extends CompoundButton {

	private CharSequence mTextOn;
	private CharSequence mTextOff;
	private boolean mHasOnBackground;
	private int mOnBackgroundColor;

	public CheckableText(Context context) {
		this(context, null);
	}

	public CheckableText(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CheckableText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// As a toggle button: clickable unless told otherwise (so a touch toggles it),
		// android:textOn / android:textOff, else ON / OFF. The ids stand in ascending order.
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.clickable, android.R.attr.textOn, android.R.attr.textOff}, defStyleAttr, 0);
		setClickable(a.getBoolean(0, true));
		mTextOn = a.hasValue(1) ? a.getText(1) : context.getString(R.string.switcher_on);
		mTextOff = a.hasValue(2) ? a.getText(2) : context.getString(R.string.switcher_off);
		a.recycle();
		updateOnOff();
	}

	public CharSequence getTextOn() {
		return mTextOn;
	}

	public CharSequence getTextOff() {
		return mTextOff;
	}

	public void setTextOn(CharSequence textOn) {
		mTextOn = textOn;
		updateOnOff();
	}

	public void setTextOff(CharSequence textOff) {
		mTextOff = textOff;
		updateOnOff();
	}

	/** Colour of the on/off text. */
	public void setOnOffTextColor(ColorStateList colors) {
		setTextColor(colors);
	}

	/** Fill colour shown while checked; unchecked, the text stands on a clear background. */
	public void setOnOffBackground(int color) {
		mHasOnBackground = true;
		mOnBackgroundColor = color;
		updateOnOff();
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		updateOnOff();
	}

	private void updateOnOff() {
		boolean checked = isChecked();
		setText(checked ? mTextOn : mTextOff);
		if (mHasOnBackground) {
			setBackgroundColor(checked ? mOnBackgroundColor : Color.TRANSPARENT);
		}
	}
}
