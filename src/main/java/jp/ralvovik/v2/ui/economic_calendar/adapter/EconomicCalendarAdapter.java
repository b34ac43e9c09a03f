/*
 * Supplies economic calendar rows to a list: it holds a DTO list set through setItems, reuses or
 * creates an item layout per position, binds the DTO at that position, and forwards row clicks and
 * long clicks to listeners registered separately.
 */
package jp.ralvovik.v2.ui.economic_calendar.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import jp.ralvovik.v2.api.dto.EconomicCalendarDto;
import jp.ralvovik.v2.ui.common.adapter.BaseListAdapter;
import jp.ralvovik.v2.ui.economic_calendar.layout.EconomicCalendarItemLayout;

public class EconomicCalendarAdapter extends BaseListAdapter {
    private List<EconomicCalendarDto>             mItemList = null;
    private AdapterView.OnItemClickListener       mOnItemClickListener;
    private AdapterView.OnItemLongClickListener   mOnItemLongClickListener;

    public EconomicCalendarAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        // A list that was never set counts as empty, so no rows are shown.
        if (mItemList == null) {
            return 0;
        }
        return mItemList.size();
    }

    @Override
    public Object getItem(int index) {
        if (mItemList == null) {
            return null;
        }
        return mItemList.get(index);
    }

    @Override
    public long getItemId(int index) {
        // The row id is simply the position and is not derived from the DTO.
        return (long) index;
    }

    @Override
    public View getView(final int position, View view) {
        EconomicCalendarItemLayout layout;
        // A recycled view is cast to an item layout; a fresh one is made clickable and focusable
        // so it receives the click listeners set below.
        if (view == null) {
            layout = new EconomicCalendarItemLayout(mContext);
            layout.setClickable(true);
            layout.setFocusable(true);
        } else {
            layout = (EconomicCalendarItemLayout) view;
        }

        // Listeners are replaced on every bind so the captured position matches the row now shown;
        // the registered listener is read at click time and gets a null parent with an id equal to
        // the position.
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(null, view, position, (long) position);
                }
            }
        });
        layout.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                if (mOnItemLongClickListener != null) {
                    mOnItemLongClickListener.onItemLongClick(null, view, position, (long) position);
                }
                // Returns true even when no listener is set, so the long press is consumed in
                // every case.
                return true;
            }
        });
        layout.setEconomicCalendarDto(mItemList.get(position));
        return layout;
    }

    public void setItems(List<EconomicCalendarDto> calendarDtos) {
        if (mItemList != null) {
            mItemList = null;
        }
        mItemList = calendarDtos;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }
}
