/*
 * A custom view that draws a rounded box with a right-aligned time and manages a time picker
 * dialog. onMeasure fixes the size and stores the ellipsized time string in text, and onDraw
 * paints that stored string. For that reason any change to time must be followed by requestLayout,
 * as setTime does, or the old text stays on screen. The dialog is dismissed and dropped on
 * configuration change, on detach and whenever the view is not visible.
 */
package jp.ralvovik.ui;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import app.trading.ExpireTime;

import jp.ralvovik.app.MainActivity;

public final class TimeSelectorView extends View
{
    /**
     * A null time means no time is chosen. Both measuring and drawing then leave the text empty.
     */
    public ExpireTime time = null;
    public DateTimeViewListener timeHolder;
    public CharSequence text = "";
    public final TextPaint textPaint = new TextPaint();
    public final int textSize = 14;
    public final Paint paint = new Paint();
    /**
     * The reference is cleared by dismissDialog so that a stale dialog is not dismissed twice.
     */
    public TimePickerDialog timeDialog = null;

    public TimeSelectorView(Context context)
    {
        super(context);
        int padding = (int)(6 * this.getContext().getResources().getDisplayMetrics().density);
        this.setPadding(padding, padding, padding,padding);
    }

    public void dismissDialog()
    {
        if(timeDialog != null && timeDialog.isShowing())
            timeDialog.dismiss();
        timeDialog = null;
    }

    public MainActivity getActivity()
    {
        return (MainActivity)this.getContext();
    }

    /**
     * Empty text while no time is set.
     */
    public CharSequence getText() { return time != null ? time.toTimeString() : ""; }

    public ExpireTime getTime() { return time; }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // The click listener and the paint settings are applied on each attach rather than in the
        // constructor.
        this.setOnClickListener(new ViewClickDispatcher(5, this));

        textPaint.setAntiAlias(true);
        textPaint.setColor(0xFF000000);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        this.dismissDialog();
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        this.dismissDialog();
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        Context context = this.getContext();
        float f = context.getResources().getDisplayMetrics().density;

        // The box is white while enabled and the platform's darker gray while disabled.
        this.paint.setColor(this.isEnabled() ? 0xFFFFFFFF : getResources().getColor(android.R.color.darker_gray));

        float cornerRadius = 8 * f;
        RectF rect = new RectF();
        rect.left = rect.top = 0;
        rect.right = getWidth();
        rect.bottom = getHeight();
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        int ascent;
        int baseline;
        {
            Paint.FontMetrics fontMetrics = this.textPaint.getFontMetrics();
            // This centers the font's top-to-bottom box vertically. For example, with height 105,
            // top -40 and bottom 10, the box is 50 tall, (105 - 50) / 2 is 27, and the baseline is
            // 27 + 50 - 10 = 67.
            ascent = (getHeight() - (int)(fontMetrics.bottom - fontMetrics.top)) / 2 + (int)(fontMetrics.bottom - fontMetrics.top) - (int)fontMetrics.bottom;
            baseline = ascent;
        }

        int rectRight = getWidth();
        int rectLeft = getPaddingLeft();
        int validWidth = rectRight - (rectLeft + getPaddingRight());
        if (this.time != null)
        {
            this.textPaint.setTextAlign(Paint.Align.RIGHT);
            // validWidth plus the left padding equals the width minus the right padding, so the
            // right-aligned text ends at the inner right edge.
            canvas.drawText(this.text, 0, this.text.length(), validWidth + getPaddingLeft(), baseline, this.textPaint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        float denseness = getContext().getResources().getDisplayMetrics().density;

        float scaledDenseness = getContext().getResources().getDisplayMetrics().scaledDensity;

        int widthSize;
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int rectWidth = (int)(60 * denseness);
        int heightValue = (int)(35*denseness);

        widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // EXACTLY keeps the given width, AT_MOST caps it at 60dp, and any other mode uses 60dp. At
        // density 2 with AT_MOST 100, the result is min(120, 100), which is 100.
        if (mode != MeasureSpec.EXACTLY)
        {
            switch (mode)
            {
            case MeasureSpec.AT_MOST:
                widthSize = Math.min(rectWidth, widthSize);
                break;
            default:
                widthSize = rectWidth;
                break;
            }
        }
        int heightMode = widthSize;
        // The height is always 35dp, whatever heightMeasureSpec asks for.
        this.setMeasuredDimension(heightMode, heightValue);

        CharSequence text;
        int validWidth = widthSize - (getPaddingLeft() + getPaddingRight());
        if (this.time != null)
        {
            textPaint.setTextSize(this.textSize * scaledDenseness);
            // The time string is cut with an ellipsis to the width inside the 6dp padding on each
            // side, at 14sp through scaledDensity.
            text = TextUtils.ellipsize(this.time.toTimeString(), this.textPaint, validWidth, TextUtils.TruncateAt.END);
        }
        else
        {
            textPaint.setTextSize(this.textSize * scaledDenseness);
            text = "";
        }
        this.text = text;
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility)
    {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility != View.VISIBLE)
            this.dismissDialog();
    }

    /**
     * requestLayout re-runs onMeasure, which rebuilds the cached text, and invalidate then redraws
     * it.
     */
    public void setTime(ExpireTime time)
    {
        this.time = time;
        this.requestLayout();
        this.invalidate();
    }
}
