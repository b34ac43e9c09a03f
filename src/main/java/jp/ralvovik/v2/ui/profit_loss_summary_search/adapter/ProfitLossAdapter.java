/*
 * Supplies month rows to a list view. It holds a list of monthly data, builds or reuses a
 * ProfitLossMonthlyItemLayout for each position, and fills it from the entry at that position. Row
 * taps and long presses go to listeners set from outside.
 */
package jp.ralvovik.v2.ui.profit_loss_summary_search.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import jp.ralvovik.v2.ui.common.adapter.BaseListAdapter;
import jp.ralvovik.v2.ui.profit_loss_summary_search.data.ProfitLossMonthlyData;
import jp.ralvovik.v2.ui.profit_loss_summary_search.layout.ProfitLossMonthlyItemLayout;

public class ProfitLossAdapter extends BaseListAdapter {

    private AdapterView.OnItemClickListener mOnItemClickListener;
    private AdapterView.OnItemLongClickListener mOnItemLongClickListener;
    /**
     * Stays null until setItems is called, and getCount and getItem treat null as an empty list.
     */
    private ArrayList<ProfitLossMonthlyData> mItems =null;


    @Override
    public int getCount() {
        if (mItems == null) {
            return 0;
        }
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        if (mItems == null) {
            return null;
        }
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, which is also what the click listeners pass as the id.
        return position;
    }

    public ProfitLossAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView) {
        ProfitLossMonthlyItemLayout view;
        // A recycled view is cast back, so every view handed in must be one this adapter made.
        if (convertView == null) {
            view = new ProfitLossMonthlyItemLayout(mContext);
            view.setClickable(true);
            view.setFocusable(true);
        } else {
            view = (ProfitLossMonthlyItemLayout) convertView;
        }
        // Listeners are rebuilt on each bind so that the captured position matches the row now
        // shown. The listener fields are read at click time, so setting them later still takes
        // effect.
        View.OnClickListener l = new View.OnClickListener() {
            public void onClick(View argView) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(null, argView, position, position);
                }
            }
        };
        View.OnLongClickListener ll = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View argView) {
                if (mOnItemLongClickListener != null) {
                    mOnItemLongClickListener.onItemLongClick(
                            null, argView, position, position);
                }
                // Returns true even with no listener set, so the long press is consumed either
                // way.
                return true;
            }

        };
        view.setOnClickListener(l);
        view.setOnLongClickListener(ll);
        view.setProfitLoss_MonthlyData(mItems.get(position));
        return view;
    }

    public void setItems(ArrayList<ProfitLossMonthlyData> datas) {
        if (mItems != null) {
            mItems = null;
        }
        // Keeps the caller's list itself, not a copy, and nothing here tells the list view to
        // redraw.
        mItems = datas;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }
}
