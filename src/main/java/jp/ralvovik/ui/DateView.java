/*
 * Text-box-like view that shows a SimpleDate in slash form, right-aligned on a rounded background.
 * onMeasure produces the ellipsized displayText and onDraw paints it, so setDate requests both a
 * layout and a redraw. Clicks go to a ViewClickDispatcher created on attach. dismissDialog closes
 * and clears the stored DatePickerDialog; it runs on a configuration change, on detach, and
 * whenever the view stops being visible.
 */
package jp.ralvovik.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import app.trading.SimpleDate;

import jp.ralvovik.app.MainActivity;

/**
 * 日付の選択ダイアログのある、テキストボックスのようなもの。
 */
public class DateView extends View {
	
    /**
     * 選択ダイアログのタイトル。
     */
    public String dialogTitle = null;
    
    /**
     * 最小日付。
     */
    public SimpleDate minDate = null;
    
    /**
     * 最大日付。
     */
    public SimpleDate maxDate = null;

    /**
     * 選択結果通知。
     */
    public DateViewListener listener;

    /**
     * 日付。
     */
    public SimpleDate date = null;

    /**
     * 文言サイズ。
     */
    public final int textSize = 14;

    //------------------------------------------------------------------------

    public static final int DEFAULT_INDEX = 0;

    //------------------------------------------------------------------------

    public DateView(Context context) {
        // DateTimeView builds its date part with this context-only constructor; it applies the
        // same 6 dp padding as the XML constructor.
        super(context);
        
        int padding = (int) (6 * getContext().getResources().getDisplayMetrics().density);
        
        setPadding(padding, padding, padding, padding);
    }
    
    public DateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        int padding = (int) (6 * getContext().getResources().getDisplayMetrics().density);
        
        setPadding(padding, padding, padding, padding);
    }

    //------------------------------------------------------------------------

    public void setDate(SimpleDate aDate) {
        // A null date clears the text: onMeasure sets displayText to empty and onDraw skips the
        // text.
        date = aDate;
    	requestLayout();
        invalidate();
    }
    
    /**
     * 日付を取得する。
     */
    public SimpleDate getDate() {
        return date;
    }
    
    public CharSequence getText() {
        // Returns an empty string, never null, when no date is set, so DateTimeView can
        // concatenate it.
        return date != null ? date.toSlashString() : "";
    }
    
    //========================================================================

    public final TextPaint textPaint = new TextPaint();
    public final Paint backgroundPaint = new Paint();

    /**
     * ellipsize された文言。
     */
    public CharSequence displayText = "";

    /**
     * 選択ダイアログ。
     */
    public DatePickerDialog dialog = null;
    
    /**
     * アクティビティ
     */
    public MainActivity getActivity() {
    	return (MainActivity) getContext(); // 値設定エラー時チェック例外発生のこと(あまり意味ないが)
    }
    
    //------------------------------------------------------------------------
    
    @Override
    public final void onConfigurationChanged(Configuration aNewConfig) {
        super.onConfigurationChanged(aNewConfig);
        
        // Closes any open picker and forgets it.
        dismissDialog();
    }
    
    @Override
    public final void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    	
        // Dismissing on detach keeps an open picker from outliving the view's window.
        dismissDialog();
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The click listener and paints are set up again on every attach.
        setOnClickListener(new ViewClickDispatcher(3, this));
        
        this.textPaint.setAntiAlias(true);
        this.textPaint.setColor(Color.BLACK);

        this.backgroundPaint.setAntiAlias(true);
        this.backgroundPaint.setStyle(Paint.Style.FILL);
    }
    
    @Override
    public final void onDraw(Canvas canvas) {
        final float density = getContext().getResources().getDisplayMetrics().density;

        // A disabled view gets the platform dark gray background instead of white.
        backgroundPaint.setColor(isEnabled() ? Color.WHITE : getResources().getColor(android.R.color.darker_gray));
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), 8 * density, 8 * density, backgroundPaint);

        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        int actualHeight = (int) (metrics.bottom - metrics.top);
        // Centers the font box vertically. Example: top -20 and bottom 5 give actualHeight 25;
        // with a height of 70, baseLine = 25 + 22 - 5 = 42.
        int baseLine = actualHeight + (getHeight() - actualHeight) / 2 - (int) metrics.bottom;

        final int innerWidth = getWidth() - (getPaddingLeft() + getPaddingRight());
        
        // テキスト
        if (date != null) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            // Right alignment anchors the text at the inner right edge: left padding plus inner
            // width.
            final int x = getPaddingLeft() + innerWidth;
            canvas.drawText(displayText, 0, displayText.length(), x, baseLine, textPaint);
        }
        
    }

    @Override
    public final void onMeasure(int aWidthMeasureSpec, int aHeightMeasureSpec) {
        final float density = getContext().getResources().getDisplayMetrics().density;
        final float scaledDensity = getContext().getResources().getDisplayMetrics().scaledDensity;

        int measuredWidth;
        int mode = MeasureSpec.getMode(aWidthMeasureSpec);
        int specSize = MeasureSpec.getSize(aWidthMeasureSpec);

        switch (mode) {
        case MeasureSpec.EXACTLY:
            measuredWidth = specSize;
            break;
        default:
	    	// Without an exact width, the view uses 60 dp, capped by the AT_MOST limit. The height
	    	// is always 35 dp.
	    	measuredWidth = (int) ((60) * density); // this[default] = wrap_content.
	        if (mode == MeasureSpec.AT_MOST) measuredWidth = Math.min(measuredWidth, specSize);
        }

        int measuredHeight = (int) ((35) * density);
        setMeasuredDimension(measuredWidth, measuredHeight);

        final int innerWidth = measuredWidth - (getPaddingLeft() + getPaddingRight());

        if (date != null) {
        	// textSize is in sp and final; at scaledDensity 3.0, the 14 sp size becomes 42 px.
        	textPaint.setTextSize(textSize * scaledDensity);
        	
            // A slash-form date wider than innerWidth is cut and ends with an ellipsis. onDraw
            // shows only this result, so it lags a date change until the layout pass that setDate
            // requests.
            displayText = TextUtils.ellipsize(date.toSlashString(), textPaint, innerWidth, TextUtils.TruncateAt.END);
        } else {
            textPaint.setTextSize(textSize * scaledDensity);
        	
            displayText = "";
        }
    }
    
    //========================================================================
    
    /**
     * 開いているダイアログを終了する。
     */
    public final void dismissDialog() {
        // With no dialog stored, this only sets the field to null, so repeated calls have no
        // further effect.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = null;
    }
    
    @Override
    public final void onVisibilityChanged(View aChangedView, int aVisibility) {
        super.onVisibilityChanged(aChangedView, aVisibility);

        // Hiding the view, whether INVISIBLE or GONE, closes the picker.
        if (aVisibility != VISIBLE) dismissDialog();
    }
}
