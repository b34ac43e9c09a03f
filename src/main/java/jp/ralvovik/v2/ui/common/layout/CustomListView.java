/*
 * Provides a ListView with a transparent background and 1px dividers in the theme's separator
 * colour. It can also add and remove a tappable footer row. Both constructors run setupView, and
 * each needs the context to be a MainActivity so that the theme manager can be reached.
 */
package jp.ralvovik.v2.ui.common.layout;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.theme.ThemeManager;
import jp.ralvovik.v2.ui.order_list.layout.ListHistoryFooterItemLayout;

import compat.ColorResolver;

public class CustomListView extends ListView {
    protected Context mContext = null;
    private ListHistoryFooterItemLayout footer;

    public CustomListView(Context context) {
        super(context);
        mContext = context;
        setupView();
    }

    public CustomListView(Context context, AttributeSet set) {
        super(context, set);
        mContext = context;
        setupView();
    }

    private void setupView() {
        ThemeManager mThemeManager = ((MainActivity)mContext).getThemeManager();
        setBackgroundColor(ColorResolver.resolveColor(this.getContext(), android.R.color.transparent));
        setDivider(new ColorDrawable(mThemeManager.getColorFromKey("TABLEVIEW_SEPARATOR_COLOR")));
        setDividerHeight(1);
    }

    /**
     * Only taps on the footer's text view reach the listener; the footer row itself has no click
     * handler here. Calling this twice keeps only the newest footer in the field, so removeFooter
     * removes only that one.
     */
    public void addFooter(final OnClickListener listener) {
        footer = new ListHistoryFooterItemLayout(getContext());
        footer.setBackgroundColor(((MainActivity)mContext).getThemeManager().getColorFromKey("BASE_LIST_ROW_COLOR_MORE"));
        footer.getTexView().setTextSize(16);
        footer.getTexView().setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
        addFooterView(footer);
    }

    /**
     * Any exception from the removal is logged as a warning with an empty tag and swallowed, so
     * callers can call this whether or not a footer was added.
     */
    public void removeFooter() {
        try {
            removeFooterView(footer);
        } catch (Exception e) {
            Log.w("", e);
        }
    }
}
