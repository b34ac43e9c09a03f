/*
 * Supplies one CurrencyPairOrderItemLayout row per SymbolInfo in the list it is given, using an
 * empty list when passed null. Rows are reused through convertView and rebound on every getView
 * call. dispatchItemClick forwards a row position to the OnItemClickListener registered with
 * setOnItemClick.
 */
package jp.ralvovik.v2.ui.currency_pair_order_setting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import app.trading.SymbolInfo;

import java.util.ArrayList;
import java.util.List;

import jp.ralvovik.v2.ui.common.adapter.BaseListAdapter;
import jp.ralvovik.v2.ui.currency_pair_order_setting.layout.CurrencyPairOrderItemLayout;

import listeners.CurrencyPairRowClickListener;

public class CurrencyPairOrderAdapter extends BaseListAdapter {
	private AdapterView.OnItemClickListener mListener;
	private List<SymbolInfo> mCPList;


	public CurrencyPairOrderAdapter(Context c, List<SymbolInfo> list) {
		super(c);
		mCPList = null;
		if (list != null) {
			mCPList = list;
		} else {
			mCPList = new ArrayList<SymbolInfo>();
		}
	}

	public void dispatchItemClick(int position, View itemView) {
		if(mListener!=null) {
			// Passes null for parent and view and -1 for id, so a listener can rely only on
			// position; with no listener registered the click is dropped.
			mListener.onItemClick(null, null, position, -1);
		}
	}

	@Override
	public int getCount() {
		int s = 0;
		if (mCPList != null) {
			s = mCPList.size();
		} else {
			s = super.getCount();
		}
		return s;
	}

	@Override
	public Object getItem(int position) {
		Object o = null;
		if (mCPList != null) {
			o = mCPList.get(position);
		} else {
			o = super.getItem(position);
		}
		return o;
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an id no longer points to the same pair if the list changes.
		return (long)position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = new CurrencyPairOrderItemLayout(mContext);
		}
		if(mCPList!=null && mCPList.size()!=0) {
			CurrencyPairOrderItemLayout itemLayout = (CurrencyPairOrderItemLayout)convertView;
			SymbolInfo cpInfo = (SymbolInfo)mCPList.get(position);
			itemLayout.setData(cpInfo);
			convertView.setOnClickListener(new CurrencyPairRowClickListener(position, 0, this));
		}

		return convertView;
	}

	public void setOnItemClick(AdapterView.OnItemClickListener l) {
		mListener = l;
	}
}
