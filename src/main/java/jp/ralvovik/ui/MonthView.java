/*
 * A box-like view that shows a YearMonth as slash-formatted text, right-aligned, on a rounded
 * background that is white when enabled and gray when disabled. onMeasure fixes the size and
 * caches the month text, ellipsized to the inner width, in displayText; onDraw only paints that
 * cached text. For that reason setMonth requests a layout before invalidating. The view also holds
 * a month picker dialog reference, which is dismissed and cleared on a configuration change, on
 * detach, and whenever the view stops being visible.
 */
package jp.ralvovik.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import app.trading.YearMonth;

import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.ui.profit_loss_summary_search.ProfitLossMonthlySettingHolder;

public class MonthView extends View {
    public static final int DEFAULT_FLAG;
    static {
        DEFAULT_FLAG = 0;
    }

    public ProfitLossMonthlySettingHolder settingHolder;
    /**
     * In sp: onMeasure multiplies it by scaledDensity, so 14 becomes 28px at a scaled density of
     * 2.
     */
    public final int textSize = 14;
    public String label = null;
    public YearMonth monthStart = null;
    public YearMonth monthEnd = null;
    public YearMonth month = null;
    public final TextPaint textPaint = new TextPaint();
    public final Paint fillPaint = new Paint();
    /**
     * Filled by onMeasure and only read by onDraw; it stays empty until the first measure.
     */
    public CharSequence displayText = "";
    /**
     * Managed by dismissDialog, which is the only code here that closes it or sets it back to
     * null.
     */
    public RMonthPickerDialog dialog = null;

    /**
     * 表示月付きのボタンを配置するためのクラス。
     */
    public MonthView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // パディングとフォーカスを設定
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        // 6dp padding on every side, for example 18px at density 3; it narrows the text area in
        // onMeasure and onDraw.
        final int p = (int) (6 * density);
        setPadding(p, p, p, p);
        setFocusable(true);
    }

    /**
     * Can be called repeatedly: it dismisses only a dialog that is showing, and always drops the
     * reference.
     */
    public final void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The click listener and the paint settings are applied on each attach, so before the
        // first attach textPaint still has its default color and no antialiasing.
        setOnClickListener(new ViewClickDispatcher(4, this));
        final TextPaint text = textPaint;
        text.setAntiAlias(true);
        text.setColor(Color.BLACK);
        final Paint fill = fillPaint;
        fill.setAntiAlias(true);
        fill.setStyle(Paint.Style.FILL);
    }

    @Override
    public final void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        dismissDialog();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        dismissDialog();
    }

    /**
     * <p>Draws some text in the box.</p>
     *
     * @param canvas the canvas on which the background will be drawn
     */
    @Override
    public final void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        final float density = getContext().getResources().getDisplayMetrics().density;
        // background
        final boolean isEnabled = isEnabled();

        // Disabled views keep the platform's darker gray; enabled views switch to white.
        int paintColor = getResources().getColor(android.R.color.darker_gray);
        if (isEnabled) {
            paintColor = Color.WHITE;
        }

        Paint paint = fillPaint;
        paint.setColor(paintColor);

        float cornerRadius = 8;
        // An 8dp radius, for example 24px at density 3.
        float nativeCornerRadius = cornerRadius * density;
        RectF rcFrame = new RectF();
        rcFrame.left = 0;
        rcFrame.top = 0;
        rcFrame.right = getWidth();
        rcFrame.bottom = getHeight();

        canvas.drawRoundRect(rcFrame, nativeCornerRadius, nativeCornerRadius, paint);

        TextPaint tp = textPaint;
        Paint.FontMetrics metrics = tp.getFontMetrics();
        int h = (int) (metrics.bottom - metrics.top);
        // Vertical centering of the baseline. Example: font top -20 and bottom 5 give h = 25. In a
        // 60px view, y = 25 + 17 - 5 = 37, so the glyphs span 17 to 42.
        int y = h + (getHeight() - h) / 2 - (int) metrics.bottom;

        int leftTextWidth = 0;
        // The inner width between the paddings, matching the width used for ellipsizing in
        // onMeasure.
        int rightTextWidth = getWidth() - (0 + getPaddingLeft()) - getPaddingRight();

        // month
        if (month != null) {
            tp.setTextAlign(Paint.Align.RIGHT);
            // With right alignment, x is the inner right edge. Example: width 180 and padding 18
            // give 0 + 144 + 18 = 162, which is 180 - 18.
            int x = leftTextWidth + rightTextWidth + getPaddingLeft();
            // Draws nothing when month is null, even if displayText still holds an earlier month.
            canvas.drawText(displayText, 0, displayText.length(), x, y, tp);
        }
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        final float density = displayMetrics.density;
        final float sp = displayMetrics.scaledDensity;

        final int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // EXACTLY keeps the parent's width. Otherwise the width is 60dp, capped by the parent's
        // size under AT_MOST; UNSPECIFIED gets a full 60dp.
        if (wMode != MeasureSpec.EXACTLY) {
            width = (int) (60 * density);
            if (wMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
            }
        }

        // The height is always 35dp and ignores heightMeasureSpec.
        final int height = (int) (35 * density);

        setMeasuredDimension(width, height);

        int leftTextWidth = 0;
        // Example: width 120px with 12px padding on each side leaves 96px for the text.
        final int rightTextWidth = width - (leftTextWidth + getPaddingLeft()) - getPaddingRight();

        CharSequence text;

        // month
        if (month != null) {
            textPaint.setTextSize(textSize * sp);
            // Text that does not fit the inner width is cut at the end with an ellipsis.
            text = TextUtils.ellipsize(month.toSlashString(), textPaint, rightTextWidth, TextUtils.TruncateAt.END);
        } else {
            // The size is set in both branches, so textPaint is sized before any draw that follows
            // a measure.
            textPaint.setTextSize(textSize * sp);
            text = "";
        }

        displayText = text;
    }

    @Override
    public final void onVisibilityChanged(final View changedView, final int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Covers both INVISIBLE and GONE, including when an ancestor changes visibility.
        if (visibility != View.VISIBLE) {
            dismissDialog();
        }
    }

    public void setMonth(final YearMonth month) {
        this.month = month;
        requestLayout();
        invalidate();
    }

    public YearMonth getMonth() {
        return month;
    }

    /**
     * Throws ClassCastException if the view's context is not a MainActivity itself, for example if
     * it is a wrapper.
     */
    public MainActivity getActivity() {
        return (MainActivity) getContext();
    }
}
