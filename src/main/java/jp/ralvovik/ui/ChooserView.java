/*
 * Text-box-like view that shows the text of the option whose value equals selectedCode, and opens
 * a single-choice dialog of all options. onMeasure computes the ellipsized text for the measured
 * width, and onDraw paints a rounded background plus that text. That is why setSelectedItemByCode
 * requests both a layout and a redraw. The static showDialog builds the dialog with the current
 * index checked and keeps it in dialog. Configuration changes and hiding the view dismiss the
 * dialog and drop it; selectionListener is not called by any method here.
 */
package jp.ralvovik.ui;

import android.app.AlertDialog;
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

import jp.ralvovik.app.MainActivity;

/**
 * 選択ダイアログのある、テキストボックスのようなもの。
 */
public class ChooserView extends View {
    
    /**
     * 選択肢配列。
     * {value:int 対応するコード値, text:String 文言} 
     */
    public ChooserOption[] items;
	
    /**
     * 選択ダイアログのタイトル。
     */
    public String dialogTitle;

    /**
     * 選択結果通知。
     */
    public ChooserSelectionListener selectionListener;

    /**
     * 選択ダイアログ。
     */
    public AlertDialog dialog = null;

    /**
     * 選択されたアイテムのコード。
     */
    public int selectedCode = 0;

    /**
     * テキスト配置。0:RIGHT, 1:CENTER
     */
    public int textAlign = 0;

    /**
     * 文言サイズ。
     */
    public int textSize = 14;

    //------------------------------------------------------------------------

    public static final int DEFAULT_INDEX = 0;

    //------------------------------------------------------------------------

    public ChooserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // Applies 6 dp of padding on every side; at density 2.0 that is 12 px.
        int padding = (int) (6 * getContext().getResources().getDisplayMetrics().density);
        
        setPadding(padding, padding, padding, padding);
    }

    //------------------------------------------------------------------------

    /**
     * ダイアログの選択肢を設定する。
     * 
     * @param aItems {value:int 対応するコード値, text:String 文言} 
     */
    public void setItems(ChooserOption[] aItems) {
    	items = aItems;
    }

    /**
     * 選択肢から表示アイテムを指定する。
     * 
     * @param aCode 選択肢の{@code value}
     */
    public void setSelectedItemByCode(int aCode) {
    	// The text shown is decided during measuring, so a redraw alone would keep the old
    	// ellipsized text.
    	selectedCode = aCode;
    	requestLayout();
        invalidate();
    }

    /**
     * ダイアログのタイトルを設定する。
     */
    public void setDialogTitle(String aTitle) {
    	dialogTitle = aTitle;
    }

    /**
     * 選択肢で選択された選択肢を取得する。
     */
    public ChooserOption getSelectedItem() {
    	// Matches by value, not by position; with duplicate values the first match wins. Returns
    	// null when items is unset or no option has selectedCode.
    	if (null == items) return null;

        for (ChooserOption opt : items) {
        	if (opt.value == selectedCode) return opt;
        }
    	
    	return null;
    }
    
    private int getSelectedIndex() {
    	// -1 is the value setSingleChoiceItems treats as "no row checked".
    	if (null == items) return -1;
    	
        for (int i = 0; i < items.length; ++i) {
        	if (items[i].value == selectedCode) return i;
        }
    	
    	return -1;
    }
    
    //========================================================================

    public final TextPaint textPaint = new TextPaint();
    public final Paint backgroundPaint = new Paint();

    /**
     * ellipsize された文言。
     */
    public CharSequence ellipsizedText = "";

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

        // The dialog is discarded after a configuration change, so the next showDialog builds a
        // fresh one.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = null;
    }

    @Override
    public final void onVisibilityChanged(View aChangedView, int aVisibility) {
        super.onVisibilityChanged(aChangedView, aVisibility);

        // Any non-visible state, INVISIBLE or GONE, closes the dialog.
        if (aVisibility != VISIBLE) {
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The click listener and paints are set up on every attach, not in the constructor.
        setOnClickListener(new ViewClickDispatcher(1, this));
        
        this.textPaint.setAntiAlias(true);
        this.textPaint.setColor(Color.BLACK);

        this.backgroundPaint.setAntiAlias(true);
        this.backgroundPaint.setStyle(Paint.Style.FILL);
    }
    
    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        final float density = getContext().getResources().getDisplayMetrics().density;

        // A disabled view gets the platform dark gray background instead of white.
        backgroundPaint.setColor(isEnabled() ? Color.WHITE : getResources().getColor(android.R.color.darker_gray));
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), 8 * density, 8 * density, backgroundPaint);

        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        int actualHeight = (int) (metrics.bottom - metrics.top);
        // Centers the font box vertically. Example: top -15 and bottom 4 give actualHeight 19;
        // with a height of 70, baseLine = 19 + 25 - 4 = 40.
        int baseLine = actualHeight + (getHeight() - actualHeight) / 2 - (int) metrics.bottom;

        final int innerWidth = getWidth() - (getPaddingLeft() + getPaddingRight());
        
        // テキスト
        if (getSelectedItem() != null) {
            // A textAlign other than 0 or 1 draws no text.
            switch (textAlign) {
            case 0: // RIGHT
            	textPaint.setTextAlign(Paint.Align.RIGHT);
            	// With RIGHT alignment, the x value is the inner right edge: left padding plus
            	// inner width.
            	canvas.drawText(ellipsizedText, 0, ellipsizedText.length(), getPaddingLeft() + innerWidth, baseLine, textPaint);
            	break;
            case 1: // CENTER
            	textPaint.setTextAlign(Paint.Align.CENTER);
            	canvas.drawText(ellipsizedText, 0, ellipsizedText.length(), getPaddingLeft() + innerWidth / 2, baseLine, textPaint);
            	break;
            }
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
	    	// is always 35 dp, whatever the height spec says.
	    	measuredWidth = (int) ((60) * density); // this[default] = wrap_content.
	        if (mode == MeasureSpec.AT_MOST) measuredWidth = Math.min(measuredWidth, specSize);
        }

        int measuredHeight = (int) ((35) * density);
        setMeasuredDimension(measuredWidth, measuredHeight);

        final int innerWidth = measuredWidth - (getPaddingLeft() + getPaddingRight());

        ChooserOption item = getSelectedItem();
        if (item != null) {
        	// textSize is in sp; at scaledDensity 2.0, a size of 14 becomes 28 px.
        	textPaint.setTextSize(textSize * scaledDensity);
        	
            // Text wider than innerWidth is cut and ends with an ellipsis. ellipsizedText is the
            // only text onDraw paints.
            ellipsizedText = TextUtils.ellipsize(item.text, textPaint, innerWidth, TextUtils.TruncateAt.END);
        } else {
            textPaint.setTextSize(textSize * scaledDensity);
        	
            ellipsizedText = "";
        }
    }
    
    //========================================================================
    
    /**
     * ダイアログを開き、選択肢を表示する。
     */
    public static void showDialog(ChooserView aView) {
        // An index of -1 opens the dialog with no row checked.
        int index = aView.getSelectedIndex();

        AlertDialog.Builder b = new AlertDialog.Builder(
                aView.getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog);

        b.setTitle(aView.dialogTitle).setSingleChoiceItems(aView.items, index, new DialogClickDispatcher(0, aView));

        // show() returns the displayed dialog; keeping it lets the lifecycle callbacks dismiss it.
        aView.dialog = b.show();
    }
}
