/*
 * Draws one settings row, with a text view for the pair's name and a checkable switch for its
 * display flag, both looked up in the inflated row layout.
 */
package jp.ralvovik.v2.ui.currency_pair_setting.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.v2.ui.currency_pair_setting.data.CurrencyPairInfo;

import app.widget.CheckableText;

public class CurrencyPairItemLayout extends LinearLayout {

	private CheckableText mSwitcher;
	private TextView mTextView;
	private CurrencyPairInfo mItemInfo;

	public CurrencyPairItemLayout(Context context) {
		super(context);

		LayoutInflater.from(getContext()).inflate(R.layout.currency_pair_item, this, true);

		mSwitcher = (CheckableText)findViewById(R.id.check);
		if (mTextView == null)
			mTextView = (TextView)findViewById(R.id.text);
	}
	
    public CheckableText getSwitcher() {
        return mSwitcher;
    }

	/**
	 * A null item returns early and leaves the text and switch showing whatever was bound before.
	 */
	public void setData(CurrencyPairInfo info) {
		mItemInfo = info;
		
		if(mItemInfo == null){
			return;
		}
		
		if(mTextView != null){
			mTextView.setText(mItemInfo.getSymbolText());
		}

		if(mSwitcher != null){
			mSwitcher.setChecked(mItemInfo.getIsDisplay());
		}
	}

}
