/*
 * Draws one margin status row as a label text and a value text, styled by the activity's
 * ThemeManager. setupView builds and themes the row once in the constructor, and
 * setMarginStatusData then refills both texts each time the adapter binds the row.
 */
package jp.ralvovik.v2.ui.margin_status;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.theme.ThemeManager;

public class MarginStatusItem extends LinearLayout {
    private final int DEFAULT_PADDING = 10;
    private TextView mLabel;
    private TextView mValue;
    private Context mContext;

    public MarginStatusItem(Context context) {
        super(context);
        mContext = context;
        setupView();
    }

    public void setMarginStatusData(MarginStatusInfo info) {
        // A null info leaves the previous texts in place, which for a recycled row means the old
        // row's figures stay shown.
        if (info == null) return;
        mLabel.setText(info.getLabel());
        mValue.setText(info.getValue());
    }

    public void setupView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflating with attachToRoot true puts the layout's views inside this LinearLayout, so
        // the findViewById calls below search this row.
        inflater.inflate(R.layout.margin_status_item_layout, this, true);
        mLabel = findViewById(R.id.ms_label);
        mValue = findViewById(R.id.ms_value);
        // The context must be the MainActivity itself, or this cast throws ClassCastException.
        ThemeManager themeManager = ((MainActivity) mContext).getThemeManager();
        themeManager.formatTextLabel(mLabel);
        themeManager.formatTextLabel(mValue);
        ShapeDrawable backgroundShape = themeManager.formatOrderRectBackground();
        ThemeManager.setBackground(findViewById(R.id.ms_mainlayout), backgroundShape);
        // Padding is in pixels and equals DEFAULT_PADDING on all four sides.
        setPadding(10, 10, 10, 10);
    }
}
