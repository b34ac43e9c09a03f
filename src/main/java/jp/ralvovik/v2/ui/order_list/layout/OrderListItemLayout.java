/*
 * A list row that renders one OrderListItemData: currency flags and pair, received time, order
 * division, side, straddle label, an execution-condition string and the quantity, plus a checkbox
 * for selecting cancelable orders. The constructor requires a MainActivity context, from which
 * setupView takes the ThemeManager before resolving the child views. setItem fills the views from
 * the item's order. Toggling the checkbox writes the state back into the item through
 * handleCheckChanged and then notifies the optional external listener.
 */
package jp.ralvovik.v2.ui.order_list.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import currency.CurrencyFlagIcon;

import app.trading.AppConfig;
import app.trading.DateTime;
import app.trading.OrderData;
import app.trading.ExecutionType;
import app.trading.Side;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.theme.ThemeManager;
import jp.ralvovik.v2.ui.order_list.data.OrderListItemData;

public class OrderListItemLayout extends LinearLayout {

    private Context mContext;
    private MainActivity mainActivity;
    private ThemeManager mThemeManager;
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;

    private TextView mCurrencyPair;
    private ImageView mFlagLeft;
    private ImageView mFlagRight;
    private TextView mOrderDatetime;
    private TextView mTvType;
    private TextView mBuySell;
    private TextView mLotNumber;

    private TextView mExecutionCondition;
    private TextView mCrossOrder;

    private AppCompatCheckBox mCheckBox;

    private OrderListItemData mItem;

    /**
     * Returns without change when the item or its order is null, so the row keeps showing its
     * previous item and mItem keeps pointing at it.
     */
    public void setItem(OrderListItemData item) {

        if (item == null) {
            return;
        }

        OrderData order = item.getOrder();
        if (order == null) {
            return;
        }

        // Assigned before setChecked below, since a change in checked state fires
        // handleCheckChanged, which writes to mItem and forwards to the external listener.
        mItem = item;

        // INVISIBLE keeps the checkbox's space in the row even for orders that cannot be
        // cancelled.
        mCheckBox.setVisibility(mItem.isCancelable() ? VISIBLE : INVISIBLE);
        mCheckBox.setChecked(mItem.getCheck());

        // The base and quote currencies are cast to CurrencyFlagIcon, so a currency of any other
        // type throws ClassCastException here.
        Bitmap bitmap = ((CurrencyFlagIcon) order.getSymbolCode().currencyPair.base).getFlagBitmap(mThemeManager);
        mFlagLeft.setImageBitmap(bitmap);
        bitmap = ((CurrencyFlagIcon) order.getSymbolCode().currencyPair.quote).getFlagBitmap(mThemeManager);
        mFlagRight.setImageBitmap(bitmap);

        mCurrencyPair.setText(order.getSymbolCode().symbolText);
        final DateTime orderDate = order.getOrderReceivedDate();
        mOrderDatetime.setText(orderDate != null ? orderDate.toShortString() : "-");
        mTvType.setText(order.getOrderDiv().label);

        // A side that is neither BUY nor SELL gets no label styling but still has its label text
        // set below, keeping whatever styling the view had before.
        if (order.getBuySellType() == Side.BUY) {
            mThemeManager.setupBuyLabel(mBuySell);
        } else if (order.getBuySellType() == Side.SELL) {
            mThemeManager.setupSellLabel(mBuySell);
        }
        mBuySell.setText(order.getBuySellType().label);

        String crossOrder = order.getStraddle().label;
        mCrossOrder.setText(crossOrder);

        StringBuilder conditionText = new StringBuilder();
        conditionText.append(ExecutionType.orderLabel(order)).append(" ");
        // cases are ordinals of the order type
        switch (order.getOrderType().ordinal()) {
            // Because the switch uses ordinal(), reordering or inserting constants in the order
            // type enum changes which branch each type takes; ordinal 0 shows only the execution
            // price.
            case 0 ->
            {
                if (order.getExecPrice() != null) {
                    conditionText.append(order.getExecPrice());
                }
            }
            case 1 -> {
                // With a streaming sub id, the execution price is preferred and the order price is
                // the fallback. Otherwise the order price comes first, then the pip spread.
                if (order.getOrderSubId().streaming) {
                    if (order.getExecPrice() != null) {
                        conditionText.append(order.getExecPrice());
                    } else if (order.getOrderPrice() != null) {
                        conditionText.append(order.getOrderPrice());
                    }
                } else {
                    if (order.getOrderPrice() != null) {
                        conditionText.append(order.getOrderPrice());
                    } else if (order.getPipSpread() != null) {
                        conditionText.append(order.getPipSpread()).append("pips");
                    }
                }
            }
            // Order price first, else the pip spread's string form followed directly by "pips"
            // with no space between them.
            case 5, 8 -> {
                if (order.getOrderPrice() != null) {
                    conditionText.append(order.getOrderPrice());
                } else if (order.getPipSpread() != null) {
                    conditionText.append(order.getPipSpread()).append("pips");
                }
            }
            // Adjusted price only, with no fallback when it is null.
            case 3, 10 -> {
                if (order.getAdjPrice() != null) {
                    conditionText.append(order.getAdjPrice());
                }
            }
            case 4 -> {
                if (order.getExecPrice() != null) {
                    conditionText.append(order.getExecPrice());
                }
            }
            // Trigger price first, else the pip spread with the same "pips" suffix used by
            // ordinals 5 and 8.
            case 2, 6, 9, 11 -> {
                if (order.getTriggerPrice() != null) {
                    conditionText.append(order.getTriggerPrice());
                } else if (order.getPipSpread() != null) {
                    conditionText.append(order.getPipSpread()).append("pips");
                }
            }
            case 12 -> {
                if (order.getActivatePrice() != null) {
                    conditionText.append(order.getActivatePrice());
                }
            }
            // Any other ordinal appends nothing, leaving just the type label.
            default -> { }
        }
        // Prices are appended via their string form; trim drops the trailing space left after the
        // type label when no value was appended.
        mExecutionCondition.setText(conditionText.toString().trim());

        mLotNumber.setText(order.getOrderQty().formatWithCommas());
    }

    public OrderListItemLayout(Context context) {
        super(context);
        this.mContext = context;
        // The cast throws ClassCastException unless the context is a MainActivity; dp2px and
        // setupView both depend on it.
        this.mainActivity = (MainActivity) context;
        setupView();
    }

    /**
     * Converts dp to pixels by the screen density, truncating; for example 18dp at density 2.75
     * gives 49.5, cast to 49.
     */
    private int dp2px(float dip) {
        final float scale = mainActivity.getResources().getDisplayMetrics().density;
        return (int) (dip * scale);
    }

    /**
     * checkBox onCheckedChanged callback
     */
    public void handleCheckChanged(CompoundButton buttonView, boolean isChecked) {
        // Writes back through setCheck, so a non-cancelable item stays false even if the box
        // reports checked; the listener still receives the raw isChecked value.
        mItem.setCheck(isChecked);
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
        }
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    public void setupView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // mainActivity must already be set when this runs, since the ThemeManager comes from it.
        mThemeManager = mainActivity.getThemeManager();
        inflater.inflate(R.layout.order_history_item, this, true);
        mCurrencyPair = findViewById(R.id.currency_pair);
        mFlagLeft = findViewById(R.id.po_flag1);
        mFlagRight = findViewById(R.id.po_flag2);
        mOrderDatetime = findViewById(R.id.tv_orderDatetime);
        mTvType = findViewById(R.id.type);
        mBuySell = findViewById(R.id.po_bid_ask);
        mLotNumber = findViewById(R.id.tv_lot_Number);

        mExecutionCondition = findViewById(R.id.tv_execution_condition);
        mCrossOrder = findViewById(R.id.tv_cross_order);

        mCheckBox = findViewById(R.id.chklist);
        mCheckBox.setOnCheckedChangeListener(this::handleCheckChanged);

        // With the newLionDesign flag on (default false), both flag images become 18dp squares
        // with zero margins, sharing one LayoutParams object.
        if (AppConfig.getBoolean("newLionDesign", false)) {
            LinearLayout.LayoutParams flagImageViewParams = new LinearLayout.LayoutParams(dp2px(18.0f), dp2px(18.0f));
            flagImageViewParams.setMargins(0, 0, 0, 0);
            mFlagLeft.setLayoutParams(flagImageViewParams);
            mFlagRight.setLayoutParams(flagImageViewParams);
        }
    }
}
