package jp.ralvovik.v2.ui.order.common;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line text of the order screens that, once told to fit its box, shrinks its text size
 * (from the size it was given, down to a floor of 8 scaled pixels) until the text fits its width.
 */
public class TextFitTextView extends TextView {

    private boolean mFitTextToBox = false;
    private float mMaxTextSize;

    public TextFitTextView(Context context) {
        super(context);
        mMaxTextSize = getTextSize();
    }

    public TextFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaxTextSize = getTextSize();
    }

    /** Turns fitting on or off; off, the text has its full size again. */
    public void setFitTextToBox(boolean fitTextToBox) {
        mFitTextToBox = fitTextToBox;
        if (fitTextToBox) {
            fitText();
        } else {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, mMaxTextSize);
        }
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        mMaxTextSize = getTextSize();
        if (mFitTextToBox) {
            fitText();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mFitTextToBox) {
            fitText();
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (mFitTextToBox) {
            fitText();
        }
    }

    private void fitText() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (width <= 0 || mMaxTextSize <= 0) {
            return;
        }
        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());
        String text = getText().toString();
        TextPaint paint = new TextPaint(getPaint());
        float size = mMaxTextSize;
        paint.setTextSize(size);
        while (size > minSize && paint.measureText(text) > width) {
            size = Math.max(minSize, size - 1);
            paint.setTextSize(size);
        }
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
