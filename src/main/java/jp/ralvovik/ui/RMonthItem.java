/*
 * One month cell in the picker: a TextView whose enabled and selected flags live in its own
 * fields, and whose onDraw replaces the TextView drawing with centered text. When selected, that
 * text sits on a filled circle in the dialog's TEAL color. The text is white when selected, dark
 * gray when enabled and light gray when disabled. The two setters only store a flag, so callers
 * invalidate afterwards, as the table layout does.
 */
package jp.ralvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class RMonthItem extends TextView {
    public static final int selectedCircleColor;
    public static final int normalTextColor;
    public static final int disabledTextColor;
    static {
        selectedCircleColor = RMonthPickerDialog.TEAL;
        normalTextColor = Color.rgb(0x21, 0x21, 0x21);
        disabledTextColor = Color.rgb(0xc5, 0xc5, 0xc5);
    }

    public RMonthItem(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean enabledState = true;
    public boolean selectedState = false;

    @Override
    public final boolean isEnabled() {
        // Reports the field set by setEnabled, not the framework's own enabled state, which
        // setEnabled leaves untouched.
        return enabledState;
    }

    @Override
    public final boolean isSelected() {
        return selectedState;
    }

    @Override
    public final void onDraw(final Canvas canvas) {
        // super.onDraw is not called, so the usual TextView text is never drawn; this method draws
        // all of the cell's content.
        if (selectedState) {
            // draw circle
            final Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(selectedCircleColor);
            paint.setAntiAlias(true);
            final float density = getContext().getResources().getDisplayMetrics().density;
            // A 20dp radius around the view's center, for example 40px at density 2, whatever the
            // cell's size.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, 20 * density, paint);
        }

        final TextPaint paint = new TextPaint();
        // Copies the TextView's paint so that the color and alignment changes below do not change
        // the view's own paint.
        paint.set(getPaint());
        paint.setColor(selectedState ? Color.WHITE
                : (enabledState ? normalTextColor : disabledTextColor));

        final Paint.FontMetrics metrics = paint.getFontMetrics();
        final int h = (int) (metrics.bottom - metrics.top);
        // The same baseline centering as MonthView: h is the full font height, and the baseline is
        // placed so the glyphs are centered vertically.
        final int y = h + (getHeight() - h) / 2 - (int) metrics.bottom;

        // draw text
        final CharSequence text = getText();
        paint.setTextAlign(Paint.Align.CENTER);
        // Centered at half the width plus the left padding.
        canvas.drawText(text, 0, text.length(), getWidth() / 2 + getPaddingLeft(), y, paint);
    }

    @Override
    public final void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void setEnabled(final boolean enabled) {
        // Stores the flag only: it does not call super or invalidate, so a redraw needs an
        // explicit invalidate.
        enabledState = enabled;
    }

    @Override
    public void setSelected(final boolean selected) {
        selectedState = selected;
    }
}
