package jp.ralvovik.v2.ui.two_column_menu;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Grid of the two-column menu: a section header takes the whole row, a menu item one column.
 */
public final class TwoColumnMenuGridLayoutManager extends GridLayoutManager {

    public TwoColumnMenuGridLayoutManager(Context context, final int spanCount, final TwoColumnMenuAdapter adapter) {
        super(context, spanCount);
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getItem(position).isSection() ? spanCount : 1;
            }
        });
    }
}
