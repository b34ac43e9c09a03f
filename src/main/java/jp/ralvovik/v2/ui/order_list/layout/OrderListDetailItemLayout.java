/*
 * A row view that shows one confirmation item as a left label/value pair and an optional right
 * label/value pair. The constructor inflates the layout, caches the four text views and two
 * content containers, and applies theme text formatting and the order-rect background from the
 * supplied ThemeManager. setData then fills the text and decides whether the right side is shown.
 * A null item leaves the previously displayed text and padding untouched.
 */
package jp.ralvovik.v2.ui.order_list.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.v2.theme.ThemeManager;
import jp.ralvovik.v2.ui.order.confirm.OrderConfirmDataInfo;

@SuppressLint("ViewConstructor")
public class OrderListDetailItemLayout extends LinearLayout {
    /**
     * Raw pixel padding as passed to setPadding, used on all four sides.
     */
    private static final int DEFAULT_PADDING = 10;

    private View mRightContentView;
    private View mLeftContentView;
    private TextView mLeftTextLabel;
    private TextView mLeftTextValue;
    private TextView mRightTextLabel;
    private TextView mRightTextValue;

    private OrderConfirmDataInfo mItemInfo;

    public OrderListDetailItemLayout(Context context, ThemeManager themeManager) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.dealing_history_detail_item_view, this, true);

        mRightContentView = findViewById(R.id.order_confirm_right_content);
        mLeftContentView = findViewById(R.id.order_confirm_left_content);

        mLeftTextLabel = findViewById(R.id.order_confirm_left_content_label);
        mLeftTextValue = findViewById(R.id.order_confirm_left_content_value);
        mRightTextLabel = findViewById(R.id.order_confirm_right_content_label);
        mRightTextValue = findViewById(R.id.order_confirm_right_content_value);

        themeManager.formatTextLabel(mLeftTextLabel);
        themeManager.formatTextLabel(mLeftTextValue);
        themeManager.formatTextLabel(mRightTextLabel);
        themeManager.formatTextLabel(mRightTextValue);

        List<View> views = Arrays.asList(
                mRightContentView,
                mLeftContentView
        );
        for (View it : views) {
            ThemeManager.setBackground(it, themeManager.formatOrderRectBackground());
        }

        this.setPadding(DEFAULT_PADDING, DEFAULT_PADDING, DEFAULT_PADDING, DEFAULT_PADDING);
    }

    public void setData(OrderConfirmDataInfo orderConfirmDataInfo) {
        mItemInfo = orderConfirmDataInfo;
        if (mItemInfo == null) {
            return;
        }
        // The item's padding is added to the top only; with an item padding of 5 the top becomes
        // 15 while the other sides stay at 10.
        this.setPadding(DEFAULT_PADDING,
                DEFAULT_PADDING + mItemInfo.getPadding(),
                DEFAULT_PADDING,
                DEFAULT_PADDING);

        // Left View Content
        mLeftTextLabel.setText(mItemInfo.getLeftContentLabel());
        mLeftTextValue.setText(mItemInfo.getLeftContentValue());

        // GONE also frees the right box's space in the layout; the right texts are only rewritten
        // when it is shown, so while hidden they keep whatever was set before.
        if (!mItemInfo.isIsShowRightContent()) {
            mRightContentView.setVisibility(GONE);
        } else {
            mRightContentView.setVisibility(VISIBLE);
            // Right View Content
            mRightTextLabel.setText(mItemInfo.getRightContentLabel());
            mRightTextValue.setText(mItemInfo.getRightContentValue());

        }
    }
}
