/*
 * Horizontal layout that combines a DateView and a TimeSelectorView, with width weights of 1.0 and
 * 0.6 and a 20 px gap between them. setDateTime splits a DateTime into its date and time-of-day
 * parts and pushes each part to its child. Both children receive a DateTimeViewListener bound to
 * this view. Enabled state and the dialog title are forwarded to the children.
 */
package jp.ralvovik.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Space;

import app.trading.SimpleDate;
import app.trading.DateTime;
import app.trading.ExpireTime;

import jp.ralvovik.app.MainActivity;

/**
 * 日付・時刻の選択ダイアログのある、コントロール。
 * 
 * Facade
 */
public class DateTimeView extends LinearLayout {

    /**
     * Stays null until setDateTime runs; getDateTime returns it as stored.
     */
    public DateTime dateTime = null;
    
    public DateView dateView;
    public TimeSelectorView timeView;
    public DateTimeResultListener dateTimeListener;
    
    //------------------------------------------------------------------------

    public DateTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);

        // 日付部
        dateView = new DateView(context);
        dateView.listener = new DateTimeViewListener(this);
        
        // 時間部
        timeView = new TimeSelectorView(context);
        timeView.timeHolder = new DateTimeViewListener(this);
        
        addView(dateView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        // The gap is 20 raw pixels, not dp.
        addView(new Space(context), new LayoutParams(20, 1));
        addView(timeView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.6f));
    }

    //------------------------------------------------------------------------

    @Override
    public void setEnabled(boolean aEnabled) {
    	super.setEnabled(aEnabled);
        dateView.setEnabled(aEnabled);
        timeView.setEnabled(aEnabled);
    }
    
    //------------------------------------------------------------------------
    
    /**
     * ダイアログのタイトルを設定する。
     * 日付部にセットする。
     */
    public void setDialogTitle(String aTitle) {
    	dateView.dialogTitle = aTitle;
    }
    
    /**
     * 選択された選択肢を取得する。
     */
    public DateTime getDateTime() {
        return dateTime;
    }
    
    public void setDateTime(DateTime aDateTime) {
        dateTime = aDateTime;
        // A null DateTime clears both children.
        SimpleDate ld = aDateTime != null ? aDateTime.toLocalDate() : null;
        ExpireTime tod = aDateTime != null ? aDateTime.toTimeOfDay() : null;
        dateView.setDate(ld);
        timeView.setTime(tod);
    }
    
    public CharSequence getText() {
        // Joins the two child texts with a space; with no date, the result starts with a space.
        return dateView.getText() + " " + timeView.getText();
    }

    /**
     * アクティビティ
     */
    public MainActivity getActivity() {
        return (MainActivity) getContext(); // 値設定エラー時チェック例外発生のこと(あまり意味ないが)
    }
}
