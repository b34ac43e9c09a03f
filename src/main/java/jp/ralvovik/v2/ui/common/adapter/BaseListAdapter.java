/*
 * Supplies a base list adapter that reports no rows by default and colours whatever rows a
 * subclass builds. The framework's three-argument getView delegates to the two-argument getView,
 * which subclasses override to build a row. It then paints even and odd positions with two theme
 * colours taken from the MainActivity's theme manager, so the context passed in must be a
 * MainActivity. A touch listener can be stored for subclasses to read.
 */
package jp.ralvovik.v2.ui.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import jp.ralvovik.app.MainActivity;

public class BaseListAdapter extends BaseAdapter {

    /**
     * Kept for the colour lookups in getView, which cast it to MainActivity.
     */
    protected Context mContext = null;
    /**
     * Only stored here; nothing in this class attaches it to a view.
     */
    protected View.OnTouchListener mOnTouchListener = null;

    public BaseListAdapter(Context context) {
        super();
        mContext = context;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Hook for subclasses to build the row. This default returns null, which makes the
     * three-argument getView skip colouring and return null.
     */
    public View getView(int position, View convertView) {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Example: position 3 gives 3 % 2 = 1, so the row gets the odd colour, while position 0
        // gets the even colour.
        View view = getView(position, convertView);
        if (view != null) {
            if (position % 2 == 0) {
                view.setBackgroundColor(((MainActivity) mContext).getThemeManager().getColorFromKey("BASE_LIST_ROW_COLOR_EVEN"));
            } else {
                view.setBackgroundColor(((MainActivity) mContext).getThemeManager().getColorFromKey("BASE_LIST_ROW_COLOR_ODD"));
            }
        }
        return view;
    }
    
    public void setOnTouchListener(View.OnTouchListener onTouchListener){
        mOnTouchListener = onTouchListener;
    }

}
