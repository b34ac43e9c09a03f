/*
 * A LinearLayout that inflates the history footer layout into itself on construction and exposes
 * the footer's text view so callers can fill it.
 */
package jp.ralvovik.v2.ui.order_list.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.okasan_online.activefx.R;

public class ListHistoryFooterItemLayout extends LinearLayout {

    private Context mContext;

    public ListHistoryFooterItemLayout(Context context) {
        super(context);
        this.mContext = context;
        setupView();

    }

    public ListHistoryFooterItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        setupView();

    }

    public TextView getTexView() {
        return (TextView) findViewById(R.id.tv);
    }

    /**
     * Uses mContext, so both constructors assign it before calling this; each call attaches
     * another copy of the footer views to this layout.
     */
    public void setupView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        inflater.inflate(R.layout.list_history_footer_item, this, true);
    }
}
