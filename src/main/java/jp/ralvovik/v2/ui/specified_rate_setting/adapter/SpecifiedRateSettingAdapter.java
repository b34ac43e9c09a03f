/*
 * Backs the specified rate setting list. getCount and getItem read the list given to setItems. The
 * two-argument getView fills a recycled or new row layout. The three-argument getView takes the
 * view the base adapter returns and paints it with the theme's highlight color when it is the
 * selected row. The selection is an index into the current list, so setItems resets it to -1,
 * since an old index would name a different row of the new list.
 */
package jp.ralvovik.v2.ui.specified_rate_setting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.ui.common.adapter.BaseListAdapter;
import jp.ralvovik.v2.ui.specified_rate_setting.data.SpecifiedRateSettingData;
import jp.ralvovik.v2.ui.specified_rate_setting.layout.SpecifiedRateSettingItemLayout;

/**
 * Rows of the specified rate setting list, one SpecifiedRateSettingItemLayout each. The adapter
 * keeps the selected row (none: -1) and shows it highlighted.
 */
public class SpecifiedRateSettingAdapter extends BaseListAdapter {

    private List<SpecifiedRateSettingData> mItems = null;
    /**
     * -1 matches no position, so with it no row is painted.
     */
    private int mSelectedPosition = -1;

    public SpecifiedRateSettingAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        // No list yet counts as an empty list.
        return (mItems == null) ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position) {
        // A missing list or an out-of-range position gives null instead of throwing.
        if (mItems == null || position < 0 || position >= mItems.size()) {
            return null;
        }
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the positions themselves, so they say nothing about which setting a row
        // holds after setItems.
        return position;
    }

    @Override
    public View getView(int position, View convertView) {
        // The cast assumes every recycled view handed back here was made by this method.
        SpecifiedRateSettingItemLayout itemLayout = convertView == null
                ? new SpecifiedRateSettingItemLayout(mContext) : (SpecifiedRateSettingItemLayout) convertView;
        itemLayout.setSpecifiedRateSettingItemLayoutData(mItems.get(position));
        return itemLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The highlight color is looked up in the activity's theme manager, so mContext must be a
        // MainActivity.
        if (position == mSelectedPosition) {
            view.setBackgroundColor(((MainActivity) mContext).getThemeManager().getColorFromKey("MENU_CELL_HIGHLIGHTED_COLOR"));
        }
        return view;
    }

    /** Replaces the rows (the list is kept, not copied) and clears the selection. */
    public void setItems(List<SpecifiedRateSettingData> items) {
        mItems = items;
        mSelectedPosition = -1;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public void setSelectedPosition(int position) {
        // No redraw is requested here; a row's highlight changes only when getView next runs for
        // it.
        mSelectedPosition = position;
    }
}
