/*
 * Feeds the currency-pair rows to a list view and turns each row's switch into a change of that
 * item's display flag. The adapter keeps its own array, but the item objects in it are the
 * caller's, so flags set here are seen by whoever built the list. Turning off the last shown pair
 * raises an error dialog, and its close button turns that pair back on.
 */
package jp.ralvovik.v2.ui.currency_pair_setting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import java.util.ArrayList;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.ui.common.adapter.BaseListAdapter;
import jp.ralvovik.v2.ui.currency_pair_setting.data.CurrencyPairInfo;
import jp.ralvovik.v2.ui.currency_pair_setting.layout.CurrencyPairItemLayout;

public class CurrencyPairAdapter extends BaseListAdapter {

	/**
	 * Never null, because the constructor and setData both fall back to an empty array.
	 */
	private CurrencyPairInfo[] mItemList;

	public CurrencyPairAdapter(Context context) {
		super(context);
		mItemList = new CurrencyPairInfo[0];
	}

    public void setData(ArrayList<CurrencyPairInfo> itemList) {
    	setData((itemList != null ? itemList.toArray(new CurrencyPairInfo[0]) : null));
	}

	public void setData(CurrencyPairInfo[] itemList) {
    	mItemList = (itemList != null ? itemList : new CurrencyPairInfo[0]);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItemList.length;
    }

    @Override
    public Object getItem(int i) {
        return ((i >= 0) && (mItemList != null) && (mItemList.length != 0) && (i < mItemList.length) ? mItemList[i] : null);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	CurrencyPairItemLayout itemView;
        if(convertView != null){
        	itemView = (CurrencyPairItemLayout) convertView;
        }else {
            itemView = new CurrencyPairItemLayout(mContext);
        }

        // The listener is cleared before binding so that setChecked on a recycled row does not
        // fire the listener left over from the item the row showed before.
        itemView.getSwitcher().setOnCheckedChangeListener(null);
        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final CurrencyPairInfo itemInfo = mItemList[position];
        itemView.setData(itemInfo);

        itemView.getSwitcher().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				itemInfo.setIsDisplay(isChecked);

				// This runs after the flag is already false, so for a moment no pair is shown; the
				// dialog's close handler restores the flag and refreshes the rows.
				if(isEmptyCheckedItem()){
					String closeBtn = mContext.getString(R.string.ALERTVIEW_BUTTON_CLOSE);
					View.OnClickListener listerner = new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							itemInfo.setIsDisplay(true);
							CurrencyPairAdapter.this.notifyDataSetChanged();							
						}
					};

					String msg = mContext.getString(R.string.setting_cp_limit_switch_off_all);
					((MainActivity) mContext).getHelper().showErrorDialog(null, msg, closeBtn, listerner);
				}
			}
		});

        return itemView;
    }

	/**
	 * Also returns true for an empty array.
	 */
	private boolean isEmptyCheckedItem() {
        for (CurrencyPairInfo mItemList : this.mItemList) {
            if ((mItemList.getIsDisplay())) {
                return false;
            }
        }
        return true;
    }

}
