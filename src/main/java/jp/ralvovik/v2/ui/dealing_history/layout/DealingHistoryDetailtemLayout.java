/*
 * Renders one row of label/value pairs: a left pair that is always shown and a right pair that
 * each entry can show or hide. The constructor inflates the row's views into this LinearLayout and
 * styles them once through the ThemeManager. Each setData call then changes only the texts, the
 * right pair's visibility and the top padding.
 */
package jp.ralvovik.v2.ui.dealing_history.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.v2.theme.ThemeManager;
import jp.ralvovik.v2.ui.order.confirm.OrderConfirmDataInfo;

@Deprecated
@SuppressLint("ViewConstructor")
public class DealingHistoryDetailtemLayout extends LinearLayout {
	
	public ThemeManager mThemeManager;
	private OrderConfirmDataInfo mItemInfo;
	
	private View mLeftContentView;
	private View mRightContentView;
	
	private TextView mLeftTextLabel;
	private TextView mLeftTextValue;
	private TextView mRightTextLabel;
	private TextView mRightTextValue;
	
	final int DEFAULT_PADDING = 10;

	public DealingHistoryDetailtemLayout(Context context, ThemeManager themeManger) {
		
		super(context);
		
		mThemeManager = themeManger;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		// attachToRoot is true, so the inflated views become children of this layout and the
		// findViewById calls below can find them.
		inflater.inflate(R.layout.dealing_history_detail_item_view, this, true);
		
		mRightContentView = findViewById(R.id.order_confirm_right_content);
		mLeftContentView = findViewById(R.id.order_confirm_left_content);
		
		mLeftTextLabel = findViewById(R.id.order_confirm_left_content_label);
		mLeftTextValue = findViewById(R.id.order_confirm_left_content_value);
		mRightTextLabel = findViewById(R.id.order_confirm_right_content_label);
		mRightTextValue = findViewById(R.id.order_confirm_right_content_value);
		
		mThemeManager.formatTextLabel(mLeftTextLabel);
		mThemeManager.formatTextLabel(mLeftTextValue);
		mThemeManager.formatTextLabel(mRightTextLabel);
		mThemeManager.formatTextLabel(mRightTextValue);
		
		// Both content boxes get the same order-rect background from the theme manager, one call
		// per box.
		for (View view : Arrays.asList(mRightContentView, mLeftContentView)) {
			
	        ThemeManager.setBackground(view, mThemeManager.formatOrderRectBackground());
		}
		
		// setPadding takes raw pixels, so this padding of 10 does not scale with screen density.
		setPadding(DEFAULT_PADDING, DEFAULT_PADDING, DEFAULT_PADDING, DEFAULT_PADDING);
	}
	
	public void setData(OrderConfirmDataInfo itemInfo) {
		
		mItemInfo = itemInfo;
		
		// A null entry returns before any text is set, so the row keeps showing the previous
		// entry's texts.
		if (itemInfo == null) {
			
			return;
		}
		
		// Top padding is set again on every bind so a reused row drops the previous entry's extra;
		// with getPadding returning 5, the top is 15 and the other sides stay 10.
		setPadding(DEFAULT_PADDING, DEFAULT_PADDING + itemInfo.getPadding(), DEFAULT_PADDING, DEFAULT_PADDING);
		mLeftTextLabel.setText(mItemInfo.getLeftContentLabel());
		mLeftTextValue.setText(mItemInfo.getLeftContentValue());
		
		if (!mItemInfo.isIsShowRightContent()) {
			
			mRightContentView.setVisibility(View.GONE);
			
		} else {
			
			// Set back to VISIBLE explicitly because a reused row may have been hidden by an
			// earlier entry.
			mRightContentView.setVisibility(View.VISIBLE);
			mRightTextLabel.setText(mItemInfo.getRightContentLabel());
			mRightTextValue.setText(mItemInfo.getRightContentValue());
		}
	}
}
