/*
 * Feeds a list of MarginStatusInfo rows to a list view, with one MarginStatusItem per row.
 * setItems keeps the caller's list reference and triggers a redraw, so the caller can edit rows in
 * place and call setItems again.
 */
package jp.ralvovik.v2.ui.margin_status;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import jp.ralvovik.v2.ui.common.adapter.BaseListAdapter;

public class MarginStatusAdapter extends BaseListAdapter {
    private ArrayList<MarginStatusInfo> mMarginStatusList;

    public MarginStatusAdapter(Context context) {
        super(context);
        mMarginStatusList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        if (mMarginStatusList != null) {
            return mMarginStatusList.size();
        }
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        MarginStatusItem item;
        if (view == null) {
            item = new MarginStatusItem(mContext);
            item.setClickable(true);
            item.setFocusable(true);
        } else {
            // A recycled view is cast back to MarginStatusItem, which holds while every view given
            // to the list comes from this adapter.
            item = (MarginStatusItem) view;
        }
        item.setMarginStatusData(mMarginStatusList.get(i));
        return item;
    }

    public void setItems(ArrayList<MarginStatusInfo> items) {
        // A null list is ignored and the previous rows stay shown.
        if (items == null) {
            return;
        }
        mMarginStatusList = items;
        notifyDataSetChanged();
    }
}
