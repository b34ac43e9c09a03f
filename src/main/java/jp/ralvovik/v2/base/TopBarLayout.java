/*
 * Builds the top title bar from the top_bar_layout resource. The bar has a title, a left
 * navigation button that can be swapped for a custom one, a right slot for one caller-supplied
 * view, and page up and page down buttons. The constructor inflates the layout, caches the
 * children and wires the page buttons to the current OnPageMoveListener. It then colors the title
 * from the activity's theme. Construction therefore needs a Context that is a MainActivity; any
 * other context fails with a ClassCastException.
 */
package jp.ralvovik.v2.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import effects.ButtonEffects;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.theme.ThemeManager;

public class TopBarLayout extends LinearLayout {
	private ImageButton mBtnLeft;
	private LinearLayout mLayoutRight;
	private TextView mTextTitle;
	/**
	 * Public so callers can reach the custom left button directly; setShowCustomLeftBtn swaps its
	 * visibility with mBtnLeft.
	 */
	public ImageButton mBtnLeftCustom;
	private ImageView mBtnPageUp;
	private ImageView mBtnPageDown;
	private OnPageMoveListener mPageUpDownListener;
	/**
	 * Kept to reach the MainActivity's ThemeManager during setup.
	 */
	private Context mContext;
	
	public void setTitle(int titleId) {
		mTextTitle.setText(titleId);
	}
	public void setTitle(String title) {
		mTextTitle.setText(title);
	}
	
	public TopBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setupLayout();
	}

	private void applyTheme(ThemeManager themeManager) {
		// Only the title color is themed, taken from the BASE_TEXT_COLOR key.
		mTextTitle.setTextColor(themeManager.getColorFromKey("BASE_TEXT_COLOR"));
	}
	
	private void setupLayout() {

		LayoutInflater.from(getContext()).inflate(R.layout.top_bar_layout, this, true);
		
		mLayoutRight = (LinearLayout) findViewById(R.id.linear_layout_right);
		mTextTitle = (TextView) findViewById(R.id.text);
  		mBtnLeft = (ImageButton) findViewById(R.id.btn_left);
  		mBtnLeftCustom = (ImageButton) findViewById(R.id.btn_left_custom);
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
  		
  		// Runs last because it needs mTextTitle to be found already.
  		applyTheme(((MainActivity) mContext).getThemeManager());
	}
	
	public void addLayoutToRightTopBar(View v) {
		// Clears first, so only the latest view occupies the right slot.
		mLayoutRight.removeAllViews();
		mLayoutRight.addView(v);
	}
	
	public TextView getTextTitle() {
		return mTextTitle;
	}
	
	public void setEnabledPageUpDown(boolean enabledUp, boolean enabledDown) {
		mBtnPageUp.setEnabled(enabledUp);
		mBtnPageDown.setEnabled(enabledDown);
	}
	
	public void setEnabledRightBtn(boolean b) {
		// Enables or disables the container itself; a ViewGroup's enabled flag does not pass down
		// to its children.
		mLayoutRight.setEnabled(b);
	}
	
	public void setLeftBtnDrawable(int resourceId) {
		// -1 is a sentinel that clears the background instead of being used as a resource id.
		if (resourceId == -1) {
			mBtnLeft.setBackground(null);
			return;
		}
		mBtnLeft.setBackgroundResource(resourceId);
	}
	
	public void setOnClickLeftButton(View.OnClickListener l) {
		mBtnLeft.setOnClickListener(l);
	}
	
	public void setPageUpDownListener(OnPageMoveListener pageUpDownListener) {
		mPageUpDownListener = pageUpDownListener;
	}
	
	public void setRoot (boolean isRoot) {
		// Root screens get a menu icon and other screens a back arrow; only the image changes, not
		// the click listener.
		int resId = isRoot?
				R.drawable.baseline_menu_white_24 :
				R.drawable.baseline_arrow_back_white_24;
		mBtnLeft.setImageResource(resId);
	}
	
	/**
	 * With b true, mBtnLeft is hidden and the custom button gets resourceId and is shown; with b
	 * false it is the reverse and resourceId is ignored. resourceId is unboxed when b is true, so
	 * it must not be null then.
	 */
	public void setShowCustomLeftBtn(boolean b, Integer resourceId) {
		(b? mBtnLeft : mBtnLeftCustom).setVisibility(View.GONE);
		if (b) {
			mBtnLeftCustom.setImageResource(resourceId);
		}
		(b? mBtnLeftCustom : mBtnLeft).setVisibility(View.VISIBLE);
	}
	
	public void setShowLeftBtn(boolean b) {
		// INVISIBLE keeps the button's space, so the rest of the bar keeps its positions.
		mBtnLeft.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
	}
	
	/**
	 * No null check here, so the layout must contain layout_page_up_down.
	 */
	public void setVisiblePageUpDownLayout(boolean b) {
		(b ? findViewById(R.id.layout_page_up_down) : findViewById(R.id.layout_page_up_down))
			.setVisibility(b ? View.VISIBLE : View.GONE);
	}
	

}
