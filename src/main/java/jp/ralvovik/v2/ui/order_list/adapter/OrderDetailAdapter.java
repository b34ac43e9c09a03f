/*
 * List adapter that shows one OrderListDetailItemLayout for each OrderConfirmDataInfo. The
 * constructor and setItems both copy the incoming list into a new ArrayList, so later changes to
 * the caller's list do not reach the adapter. The adapter picks up such changes only when setItems
 * runs again, which also calls notifyDataSetChanged so the list redraws.
 */
package jp.ralvovik.v2.ui.order_list.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.ui.common.adapter.BaseListAdapter;
import jp.ralvovik.v2.ui.order.confirm.OrderConfirmDataInfo;
import jp.ralvovik.v2.ui.order_list.layout.OrderListDetailItemLayout;

public class OrderDetailAdapter extends BaseListAdapter {

	private List<OrderConfirmDataInfo> mItemList = null;

	public OrderDetailAdapter( Context context, List<OrderConfirmDataInfo> items){
		super(context);
		mItemList = items != null ? new ArrayList<>(items) : new ArrayList<>();
	}
	
	@Override
	public int getCount() {
		return mItemList != null ? mItemList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mItemList != null ? mItemList.get(position) : super.getItem(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		OrderListDetailItemLayout _view = null;

		if(convertView == null) {
			// The context is cast to MainActivity to reach its theme manager, so the adapter must
			// be built with a MainActivity context or the first new row throws ClassCastException.
			_view = new OrderListDetailItemLayout(mContext, ((MainActivity)mContext).getThemeManager());
			_view.setClickable(true);
			_view.setFocusable(true);
		} else {
			_view = (OrderListDetailItemLayout)convertView;
		}
		
		OrderConfirmDataInfo _info = mItemList.get(position);
		_view.setData(_info);
		
		return _view;
	}

	/**
	 * リスト更新
	 * 
	 * @param _list リスト
	 */
	public void setItems( List<OrderConfirmDataInfo> _list){
		
		if( _list != null){
			mItemList = new ArrayList<>( _list);
		} else {
			mItemList = new ArrayList<>();
		}
		
		notifyDataSetChanged();
		
	}

}
