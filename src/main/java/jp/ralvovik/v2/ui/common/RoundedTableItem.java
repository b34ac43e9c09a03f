package jp.ralvovik.v2.ui.common;

import android.view.View;

/**
 * One row of a RoundedTableView: the view shown in the row. A row made from a view is tappable,
 * and the table reports a tap with the row's index.
 */
public class RoundedTableItem {

    private final View mView;
    private final boolean mClickable;

    public RoundedTableItem(View view) {
        mView = view;
        mClickable = true;
    }

    public View getView() {
        return mView;
    }

    public boolean isClickable() {
        return mClickable;
    }
}
