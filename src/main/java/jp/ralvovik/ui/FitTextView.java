/*
 * TextView that draws its text on one line at the largest size that fits the padded width. The
 * size steps down one pixel at a time from the current text size and never goes below 10 px.
 * fitText recomputes fittedTextSize after each layout and each text change. onDraw does not call
 * the TextView drawing; it makes a single drawText call at that size, starting at the left padding
 * and centered vertically.
 */
package jp.ralvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class FitTextView extends TextView {
	
	public float fittedTextSize;
	
	//------------------------------------------------------------------------

	public FitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// 10 matches the floor that fitText clamps to, and is used until the first fit.
		fittedTextSize = 10;
	}

	//------------------------------------------------------------------------
	
    public final void fitText() {
    	float textSize = getTextSize();
    	// Before the first layout, getWidth is 0, so any non-empty text shrinks to the 10 px floor
    	// until onLayout refits it.
    	final int w = getWidth() - (getPaddingLeft() + getPaddingRight());
		final String text = getText().toString();
    	
    	TextPaint textPaint = new TextPaint();
    	textPaint.set(getPaint());
    	
    	fittedTextSize = textSize;
    	// Each pass measures the text and lowers the size by 1 px until it fits. Example: a start
    	// of 40.5 tries 39.5, 38.5 and so on. Once the size is at or below 10 and still too wide,
    	// it is set to exactly 10.
    	do {
        	textPaint.setTextSize(fittedTextSize);
        	float textWidth = textPaint.measureText(text);
            if( w < textWidth ) {
        		if( fittedTextSize <= 10 ) {
        			fittedTextSize = 10;
        			break;
        		}
            	--fittedTextSize;
            }
            else {
            	break;
            }
    	} while(true);
    	
    }
    
    @Override
    public final void onLayout(boolean aChanged, int aLeft, int aTop, int aRight, int aBottom) {
    	super.onLayout(aChanged, aLeft, aTop, aRight, aBottom);
    	
    	fitText();
    }
    
    @Override
    public final void onDraw(Canvas canvas) {
    	// Copying the widget's paint lets the size change without altering the TextView's own
    	// paint.
    	TextPaint textPaint = new TextPaint();
    	textPaint.set(getPaint());
    	textPaint.setTextSize(fittedTextSize);
    	textPaint.setColor(getCurrentTextColor());
    	
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        int actualHeight = (int) (metrics.bottom - metrics.top);
        // Same vertical centering as the other views: top -12 and bottom 3 give actualHeight 15;
        // with a height of 45, baseLine = 15 + 15 - 3 = 27.
        int baseLine = actualHeight + (getHeight() - actualHeight) / 2 - (int) metrics.bottom;
		final CharSequence text = getText();
        
    	canvas.drawText(text, 0, text.length(), getPaddingLeft(), baseLine, textPaint);
    }
    
    @Override
    public final void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
    	super.onTextChanged(text, start, before, after);
    	
    	// Refitting here uses the current width, so text set before layout is fitted again when
    	// onLayout runs.
    	fitText();
    }
}
