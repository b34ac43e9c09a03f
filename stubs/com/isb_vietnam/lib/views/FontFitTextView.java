/*
 * Stand-in for com.isb_vietnam.lib.views.FontFitTextView (a view library no registry serves):
 * a one-line TextView whose text size shrinks until the text fits its width. The size set from
 * outside (setTextSize, or the layout's textSize) is the largest size it uses.
 */
package com.isb_vietnam.lib.views;

import android.content.Context;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

public class FontFitTextView extends TextView {
    /** The size, in px, the text takes when it fits; 0 until the constructor has run. */
    private float maxTextSize;

    public FontFitTextView(Context context) {
        super(context);
        maxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        maxTextSize = getTextSize();
        fit(getWidth());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fit(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            fit(w);
        }
    }

    /** Picks the largest size, up to maxTextSize, at which the whole text fits in width. */
    private void fit(int width) {
        // Called from TextView's own constructor before maxTextSize is set, and before layout.
        if (maxTextSize <= 0 || width <= 0) {
            return;
        }
        int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (available <= 0) {
            return;
        }
        String text = getText().toString();
        TextPaint paint = new TextPaint(getPaint());
        paint.setTextSize(maxTextSize);
        float size = maxTextSize;
        if (paint.measureText(text) > available) {
            // Binary search between 1 px and the largest size, to a tenth of a pixel.
            float low = 1f;
            float high = maxTextSize;
            while (high - low > 0.1f) {
                float mid = (low + high) / 2f;
                paint.setTextSize(mid);
                if (paint.measureText(text) > available) {
                    high = mid;
                } else {
                    low = mid;
                }
            }
            size = low;
        }
        if (size != getTextSize()) {
            // TextView's own setter, so maxTextSize stays the size set from outside.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
