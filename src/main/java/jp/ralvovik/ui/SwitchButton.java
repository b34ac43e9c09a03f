/*
 * Replaces SwitchCompat's drawing with a fixed-size painted switch: a 36×16dp rounded track and a
 * 24dp thumb, centered in the padded area. initColors sets fixed colors, one shared Paint and a
 * gray filter, and clears the background. onDraw picks the track and thumb colors from the checked
 * state and dims them through the filter while disabled. onMeasure gives 36dp to any side that is
 * not set exactly.
 */
package jp.ralvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

import jp.co.okasan_online.activefx.R;

public class SwitchButton extends SwitchCompat {

    public Paint paint;

    public int checkedColor;
    public int uncheckedColor;
    public int onColor;
    public int offColor;

    public LightingColorFilter disabledFilter;

    public SwitchButton(Context context) {
        this(context, null);
        initColors();
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        // The switchStyle theme attribute is the default style, so theme values apply unless the
        // XML overrides them.
        super(context, attrs, R.attr.switchStyle);
        initColors();
    }

    public final void initColors() {
        this.checkedColor = Color.parseColor("#DEE8FA");
        this.uncheckedColor = Color.parseColor("#A3AFB8");
        this.onColor = Color.parseColor("#21B53F");
        this.offColor = Color.parseColor("#444444");
        Color.parseColor("#80444444");

        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.FILL);

        // The filter multiplies each channel by the gray factor and adds nothing, which darkens
        // everything drawn while disabled.
        this.disabledFilter = new LightingColorFilter(Color.parseColor("#808080"), Color.parseColor("#000000"));
        setBackground(null);

        if (getTextOn() == null)
            setTextOn("");
        if (getTextOff() == null)
            setTextOff("");
    }

    @Override
    public final void onDraw(Canvas canvas) {
        float density = getContext().getResources().getDisplayMetrics().density;

        int w = getWidth() - (getPaddingLeft() + getPaddingRight());
        int h = getHeight() - (getPaddingTop() + getPaddingBottom());

        int xPos = w / 2 + getPaddingLeft();
        int yPos = h / 2 + getPaddingTop();

        // The Paint is shared between draws, so the filter is set again each time to match the
        // current enabled state.
        if (isEnabled()) {
            this.paint.setColorFilter(null);
        } else {
            this.paint.setColorFilter(this.disabledFilter);
        }

        float radius = 8 * density;
        float switchHeight = 16 * density;
        float switchWidth = 36 * density;
        float thumbSize = 24 * density;

        // The track is centered on the padded center; at density 2 it is 72×32 px with 16 px
        // corner radius.
        float left = xPos - switchWidth / 2;
        float top = yPos - switchHeight / 2;
        RectF switchRect = new RectF(left, top, left + switchWidth, top + switchHeight);
        int switchColor = (isChecked() ? this.onColor : this.offColor);
        this.paint.setColor(switchColor);
        canvas.drawRoundRect(switchRect, radius, radius, this.paint);

        radius = 12 * density;
        left = xPos - switchWidth / 2;
        top = yPos - thumbSize / 2;
        // The thumb sits at the track's left edge when unchecked and moves right by 12dp when
        // checked, so its right edge meets the track's right edge. It is 4dp taller than the track
        // on each side.
        if (isChecked()) {
            left += switchWidth - thumbSize;
        }
        float right = left + thumbSize;
        float bottom = top + thumbSize;

        int color = (isChecked() ? this.checkedColor : this.uncheckedColor);
        // A half-alpha rounded square is drawn first, then the full color inset by 1 px, which
        // leaves a one-pixel translucent rim; a 12dp radius on a 24dp square makes it a circle.
        this.paint.setColor(app.graphics.ColorHelper.withAlpha(color, 128));
        RectF thumbRect = new RectF(left, top, right, bottom);
        canvas.drawRoundRect(thumbRect, radius, radius, this.paint);
        this.paint.setColor(color);
        thumbRect = new RectF(left + 1, top + 1, right - 1, bottom - 1);
        canvas.drawRoundRect(thumbRect, radius, radius, this.paint);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getContext().getResources().getDisplayMetrics().density;
        int w = 0;
        int h = 0;

        // EXACTLY uses the given size; AT_MOST and UNSPECIFIED both give 36dp even when AT_MOST is
        // smaller, for example 108 px at density 3.
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY) {
            h = MeasureSpec.getSize(heightMeasureSpec);
        } else if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            h = (int) (36 * density);
        }
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY) {
            w = MeasureSpec.getSize(widthMeasureSpec);
        } else if (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.UNSPECIFIED) {
            w = (int) (36 * density);
        }

        // super.onMeasure is not called, so this is the only size set; a 36dp default just fits
        // the 36dp track width and the 24dp thumb height.
        setMeasuredDimension(w, h);
    }
}
