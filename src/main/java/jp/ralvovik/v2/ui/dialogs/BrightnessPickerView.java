/*
 * A horizontal brightness slider. For the current hue and saturation, its gradient runs from full
 * HSV value at the left to black at the right, and a rounded cursor marks the current brightness.
 * Touches move the cursor and report the new brightness, from 0 to 1, to OnColorChangedListener;
 * setColor and setHueAndSaturation change state without notifying and only request a redraw.
 * onLayout sizes the gradient and border rectangles, and both the touch mapping and onDraw rely on
 * those sizes, so positions mean something only after the first layout.
 */
package jp.ralvovik.v2.ui.dialogs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public final class BrightnessPickerView extends View {
    /**
     * Hue and saturation only tint the gradient; brightness alone places the cursor and is what
     * the listener receives.
     */
    private float hue;
    private float saturation;
    private float brightness;

    private final RectF cursorRect;
    private final Paint cursorPaint;

    private final RectF borderRect;
    private final Paint borderPaint;

    private final RectF gradientRect;
    private final Paint gradientPaint;

    /**
     * Scratch arrays overwritten at the start of every onDraw, holding the current hue and
     * saturation with value 1 and value 0.
     */
    private float[] startColorHSV;
    private float[] endColorHSV;

    private final float density;
    /**
     * Inset of the gradient from every edge, 10dp in pixels; it is also the cursor's width.
     */
    private final float margin;
    private final float borderWidth;

    private BrightnessPickerView.OnColorChangedListener listener;

    /**
     * Inverse of the cursor placement in onDraw: the left edge maps to 1 and the right edge to 0.
     * With margin 20 and a gradient from 20 to 200, x = 110 gives 1 - 90/180 = 0.5.
     */
    private final float centerX2Brightness(float value) {
        return 1.0F - (value - this.margin) / (this.gradientRect.right - this.gradientRect.left);
    }

    private final void moveCursor(PointF pos) {
        // Clamping to the gradient's ends keeps the result within 0 to 1 even when the finger
        // leaves the view; only x is used.
        float x = Math.max(this.gradientRect.left, Math.min(this.gradientRect.right, pos.x));
        this.brightness = this.centerX2Brightness(x);
        BrightnessPickerView.OnColorChangedListener listener = this.listener;
        if (listener != null) {
            // Fires on every handled touch event, even when the value did not change.
            listener.onColorChanged(this.brightness);
        }

    }

    /**
     * Takes all three HSV parts from the color but does not call the listener.
     */
    public final void setColor(int color) {
        float[] hsb = ColorPickerUtil.Companion.getHSB(color);
        this.hue = hsb[0];
        this.saturation = hsb[1];
        this.brightness = hsb[2];
        this.invalidate();
    }

    public final void setHueAndSaturation(float hue, float saturation) {
        this.hue = hue;
        this.saturation = saturation;
        this.invalidate();
    }

    public final void setOnColorChangedListener(BrightnessPickerView.OnColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Actions 0 to 3 are DOWN, UP, MOVE and CANCEL; each moves the cursor, redraws and
        // consumes the event. Returning true on DOWN is what keeps later MOVE and UP events coming
        // to this view.
        switch(event.getActionMasked()) {
            case 0:
                this.moveCursor(new PointF(event.getX(), event.getY()));
                this.invalidate();
                return true;
            case 1:
                this.moveCursor(new PointF(event.getX(), event.getY()));
                this.invalidate();
                return true;
            case 2:
                this.moveCursor(new PointF(event.getX(), event.getY()));
                this.invalidate();
                return true;
            case 3:
                this.moveCursor(new PointF(event.getX(), event.getY()));
                this.invalidate();
                return true;
            // Other actions, such as extra pointers, get the default View handling.
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn first so the gradient covers all of it except an outer band borderWidth wide,
        // leaving a thin frame.
        canvas.drawRect(this.borderRect, this.borderPaint);
        this.startColorHSV[0] = this.hue;
        this.startColorHSV[1] = this.saturation;
        this.startColorHSV[2] = 1.0F;
        int startColor = Color.HSVToColor(this.startColorHSV);
        this.endColorHSV[0] = this.hue;
        this.endColorHSV[1] = this.saturation;
        this.endColorHSV[2] = 0.0F;
        int endColor = Color.HSVToColor(this.endColorHSV);
        // Both end points share the top y, so the gradient is purely horizontal; CLAMP extends the
        // end colors past the rectangle.
        LinearGradient gradient = new LinearGradient(this.gradientRect.left, this.gradientRect.top, this.gradientRect.right, this.gradientRect.top, startColor, endColor, Shader.TileMode.CLAMP);
        this.gradientPaint.setShader((Shader)gradient);
        canvas.drawRect(this.gradientRect, this.gradientPaint);
        // Same mapping as centerX2Brightness, run the other way: brightness 0.5 on a 180-pixel
        // gradient with margin 20 puts the center at 0.5 × 180 + 20 = 110.
        float cursorCenterX = (1.0F - this.brightness) * (this.gradientRect.right - this.gradientRect.left) + this.margin;
        // The cursor is margin wide and spans the view's own height less 3dp at top and bottom,
        // not the gradient's height.
        this.cursorRect.left = cursorCenterX - this.margin / (float)2;
        this.cursorRect.top = this.density * (float)3;
        this.cursorRect.right = cursorCenterX + this.margin / (float)2;
        this.cursorRect.bottom = (float)(this.getBottom() - this.getTop()) - this.density * (float)3;
        canvas.drawRoundRect(this.cursorRect, this.density * (float)5, this.density * (float)5, this.cursorPaint);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Sizes come from this view's width and height, inset by margin; a width of 220 with
        // margin 20 gives a gradient from 20 to 200.
        this.gradientRect.left = this.margin;
        this.gradientRect.top = this.margin;
        this.gradientRect.right = (float)(right - left) - this.margin;
        this.gradientRect.bottom = (float)(bottom - top) - this.margin;
        // The border is the gradient grown by borderWidth on each side.
        this.borderRect.left = this.margin - this.borderWidth;
        this.borderRect.top = this.margin - this.borderWidth;
        this.borderRect.right = this.gradientRect.right + this.borderWidth;
        this.borderRect.bottom = this.gradientRect.bottom + this.borderWidth;
    }

    public interface OnColorChangedListener {
        void onColorChanged(float brightness);
    }


    public BrightnessPickerView(Context context) {
        super(context);
        this.cursorRect = new RectF();
        this.cursorPaint = new Paint();
        this.borderRect = new RectF();
        this.borderPaint = new Paint();
        this.gradientRect = new RectF();
        this.gradientPaint = new Paint();
        this.startColorHSV = new float[3];
        this.endColorHSV = new float[3];
        // density turns dp into pixels for the margin, border and cursor sizes; the other two
        // constructors repeat this set-up line for line.
        this.density = this.getContext().getResources().getDisplayMetrics().density;
        this.margin = 10.0F * this.density;
        this.borderWidth = this.density * (float)1;
        this.cursorPaint.setColor(Color.GRAY);
        this.cursorPaint.setStyle(Paint.Style.STROKE);
        this.cursorPaint.setStrokeWidth(this.density * (float)1);
        this.cursorPaint.setAntiAlias(true);
        this.borderPaint.setColor(Color.BLACK);
    }


    public BrightnessPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.cursorRect = new RectF();
        this.cursorPaint = new Paint();
        this.borderRect = new RectF();
        this.borderPaint = new Paint();
        this.gradientRect = new RectF();
        this.gradientPaint = new Paint();
        this.startColorHSV = new float[3];
        this.endColorHSV = new float[3];
        this.density = this.getContext().getResources().getDisplayMetrics().density;
        this.margin = 10.0F * this.density;
        this.borderWidth = this.density * (float)1;
        this.cursorPaint.setColor(Color.GRAY);
        this.cursorPaint.setStyle(Paint.Style.STROKE);
        this.cursorPaint.setStrokeWidth(this.density * (float)1);
        this.cursorPaint.setAntiAlias(true);
        this.borderPaint.setColor(Color.BLACK);
    }

    public BrightnessPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.cursorRect = new RectF();
        this.cursorPaint = new Paint();
        this.borderRect = new RectF();
        this.borderPaint = new Paint();
        this.gradientRect = new RectF();
        this.gradientPaint = new Paint();
        this.startColorHSV = new float[3];
        this.endColorHSV = new float[3];
        this.density = this.getContext().getResources().getDisplayMetrics().density;
        this.margin = 10.0F * this.density;
        this.borderWidth = this.density * (float)1;
        this.cursorPaint.setColor(Color.GRAY);
        this.cursorPaint.setStyle(Paint.Style.STROKE);
        this.cursorPaint.setStrokeWidth(this.density * (float)1);
        this.cursorPaint.setAntiAlias(true);
        this.borderPaint.setColor(Color.BLACK);
    }
}
