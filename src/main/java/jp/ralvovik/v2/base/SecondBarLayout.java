/*
 * Builds a secondary toolbar strip from the second_bar_layout resource. The strip holds a refresh
 * button with a progress bar sized to match it, a last-update time label, page up and page down
 * buttons, and two slots where callers insert their own views. The constructor inflates the layout
 * and caches the child views, so every public method except the two visibility setters relies on
 * those ids being present in the resource. Page button clicks go to whichever OnPageMoveListener
 * was set last. Refresh clicks go to the listener passed to setOnClickUpdateListener.
 */
package jp.ralvovik.v2.base;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import effects.ButtonEffects;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.okasan_online.activefx.R;

public class SecondBarLayout extends LinearLayout  {
	private TextView mTextUpdateTime;
	private ImageView mBtnRefresh;
	private FrameLayout mLayoutLeft;
	private LinearLayout mLayoutRight;
	private ProgressBar mProgressBar;
	private ImageView mBtnPageUp;
	private ImageView mBtnPageDown;
	/**
	 * Created once in the constructor and reused; updateTimeStamp resets its time zone on every
	 * call before formatting.
	 */
	private final SimpleDateFormat mSimpleFormat;
	/**
	 * Null until setPageUpDownListener is called; the page button handlers check for null, so
	 * clicks before then are ignored.
	 */
	private OnPageMoveListener mPageUpDownListener;

	public SecondBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// setupLayout only inflates and wires views, so it can run before the formatter is
		// assigned.
		setupLayout();
		mSimpleFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
	}
	
	private void setupLayout() {
		
		// attachToRoot is true, so the resource's children become children of this LinearLayout
		// and the findViewById calls below can reach them.
		LayoutInflater.from(getContext()).inflate(R.layout.second_bar_layout, this, true);
		
		mTextUpdateTime = (TextView) findViewById(R.id.text_update_time);
		mBtnRefresh = (ImageView) findViewById(R.id.btn_refresh);
  		
  		ButtonEffects.apply(mBtnRefresh);
  		
  		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
  		mProgressBar.setBackgroundColor(Color.TRANSPARENT);
  		
  		mLayoutRight = (LinearLayout) findViewById(R.id.layout_right);
  		
  		mLayoutLeft = (FrameLayout) findViewById(R.id.layout_left);
  		
		mBtnPageUp = (ImageView ) findViewById(R.id.btn_up);
		
		ButtonEffects.apply(mBtnPageUp);
		
  		mBtnPageUp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mPageUpDownListener != null) {
					mPageUpDownListener.onPageUp();
				}
			}
		});
  		
  		mBtnPageDown = (ImageView ) findViewById(R.id.btn_down);
		ButtonEffects.apply(mBtnPageDown);
  		mBtnPageDown.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mPageUpDownListener != null) {
					mPageUpDownListener.onPageDown();
				}
			}
		});
	}
	
	public void addLayoutToLeftSecondBar(View v) {
		// Appends without clearing, so repeated calls stack views inside the FrameLayout, drawn
		// over one another.
		mLayoutLeft.addView(v);
	}
	
	public void addLayoutToRightSecondBar(View v) {
		// Clears first, so the right slot only ever holds the most recent view.
		mLayoutRight.removeAllViews();
		mLayoutRight.addView(v);
	}
	
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Runs only when size or position changed; super.onLayout has already positioned the
		// children, so the refresh button's width and height are current.
		if (changed) {
			// Size the progress bar to match the refresh button
			ViewGroup.LayoutParams p = mProgressBar.getLayoutParams();
			int w = mBtnRefresh.getWidth();
			int h = mBtnRefresh.getHeight();
			
			if (p == null) {
				p = new LayoutParams(w, h);
				mProgressBar.setLayoutParams(p);
			} else {
				// Existing params are changed in place with no setLayoutParams call, so the new
				// size is picked up when the bar is next measured.
				p.width = w;
				p.height = h;
			}
		}
	}
	
	public void setEnabledPageUpDown(boolean enabledUp, boolean enabledDown) {
		mBtnPageUp.setEnabled(enabledUp);
		mBtnPageDown.setEnabled(enabledDown);
	}
	
	public void setOnClickUpdateListener(View.OnClickListener l) {
		mBtnRefresh.setOnClickListener(l);
	}
	
	public void setPageUpDownListener(OnPageMoveListener pageUpDownListener) {
		mPageUpDownListener = pageUpDownListener;
	}
	
	public void setVisiblePageUpDownLayout(boolean isVisible) {
		// Looked up on each call rather than cached; if the layout lacks this id the call does
		// nothing.
		View v = findViewById(R.id.layout_page_up_down);
		if (v == null) {
			return;
		}
		// GONE rather than INVISIBLE, so the hidden group gives up its space in the bar.
		int val = isVisible ? View.VISIBLE : View.GONE;
		v.setVisibility(val);
	}
	
	public void setVisibleRefreshLayout(boolean isVisible) {
		View v = findViewById(R.id.layout_refresh);
		if (v == null) {
			return;
		}
		int val = isVisible ? View.VISIBLE : View.GONE;
		v.setVisibility(val);
	}
	
	/**
	 * Only the bar's own visibility changes, VISIBLE when shown and GONE when hidden; the refresh
	 * button is left as it is.
	 */
	public void showProgressBar(boolean isShow) {
		(isShow ? mProgressBar : mProgressBar).setVisibility(isShow ? View.VISIBLE : View.GONE);
	}
	
	public void updateTimeStamp(boolean isSuccess) {
		if (isSuccess) {
			Date date = new Date();
			// A fixed UTC+9 offset, so the label shows that clock whatever the device zone; for
			// example 00:00:00 UTC prints as 09:00:00.
			mSimpleFormat.setTimeZone(TimeZone.getTimeZone("GMT+9"));
			String timeStamp = mSimpleFormat.format(date);
			mTextUpdateTime.setText(timeStamp);
		} else {
			// On failure the last good time is replaced by the label_error string, so no stale
			// time stays on screen.
			mTextUpdateTime.setText(R.string.label_error);
		}
	}

}
