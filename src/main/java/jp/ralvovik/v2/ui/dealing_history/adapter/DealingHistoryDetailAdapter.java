/*
 * Backs a list view with rows built from OrderConfirmDataInfo entries. The adapter keeps its own
 * copy of the entries, and getView creates or reuses a DealingHistoryDetailtemLayout row and binds
 * the entry at that position to it. setItems swaps in a new copy and tells the list to redraw.
 */
package jp.ralvovik.v2.ui.dealing_history.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.ui.common.adapter.BaseListAdapter;
import jp.ralvovik.v2.ui.dealing_history.layout.DealingHistoryDetailtemLayout;
import jp.ralvovik.v2.ui.order.confirm.OrderConfirmDataInfo;

@Deprecated
public class DealingHistoryDetailAdapter extends BaseListAdapter {
	
	private List<OrderConfirmDataInfo> mItemList = null;

	public DealingHistoryDetailAdapter(Context context, List<OrderConfirmDataInfo> items) {

		super(context);
		
		// Copies the caller's list, so later changes to that list show only after setItems; a null
		// list becomes an empty one.
		mItemList = items != null ? new ArrayList<>(items) : new ArrayList<>();
	}
	
	@Override
	public int getCount() {
		
		if (mItemList != null) {
			
			return mItemList.size();
		}
		
		return 0;
	}
	
	@Override
	public Object getItem(int position) {
		
		if (mItemList != null) {
			
			return mItemList.get(position);
		}
		
		return super.getItem(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
        DealingHistoryDetailtemLayout itemLayout;
        
        if (convertView == null) {

        	// The context is cast to MainActivity to get its theme manager, so this adapter needs
        	// a MainActivity context or this line throws ClassCastException.
        	itemLayout = new DealingHistoryDetailtemLayout(mContext, ((MainActivity) mContext).getThemeManager());
        	itemLayout.setClickable(true);
        	itemLayout.setFocusable(true);
        	
        } else {
        	
        	itemLayout = (DealingHistoryDetailtemLayout) convertView;
        }
        
        // A reused row is rebound here without being rebuilt, so setData must reset everything an
        // earlier entry could have changed.
        itemLayout.setData(mItemList.get(position));
        
        return itemLayout;
	}
	
	public void setItems(List<OrderConfirmDataInfo> items) {
		
		if (items != null) {
			
			mItemList = new ArrayList<>(items);
			
		} else {
			
			mItemList = new ArrayList<>();
		}
		
		notifyDataSetChanged();
	}
}
