/*
 * Runs a close-order screen for one of three cases, chosen from the launch bundle: closing one
 * position, correcting an existing close order, or settling several positions in bulk.
 * onCreateContentLayout loads the bundle into a ClosePositionModel and inflates a portrait or
 * landscape layout. It then checks one of three method buttons (normal, timed, OCO), and the
 * checked-change path swaps in a matching properties sub-layout. While the screen is resumed, four
 * subscriptions call back through static entry points into handlers that refresh the rate view,
 * position summary and profit/loss. The subscriptions are disposed on pause and destroy. Expiry,
 * rate and amount values are shared with the sub-layouts through getters and setters.
 */
package jp.ralvovik.v2.ui.order.close;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.settings.AppSettings;


import app.trading.Amount;
import app.trading.ExpireTime;
import app.trading.ExpireType;
import app.trading.FixedDecimal;
import app.trading.InputMode;
import app.trading.KaikeiSummary;
import app.trading.OrderCondition;
import app.trading.OrderGroup;
import app.trading.CloseOrderMethod;
import app.trading.Position;
import app.trading.PositionData;
import app.trading.Rate;
import app.trading.Side;
import app.trading.SimpleDate;
import app.trading.SymbolInfo;
import app.trading.TradingClient;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.ui.common.CustomSegmentedGroup;
import jp.ralvovik.v2.ui.common.ImeSwitchableEditText;
import jp.ralvovik.v2.ui.common.ImeSwitchableEditTextListener;
import jp.ralvovik.v2.ui.common.RateView;
import jp.ralvovik.v2.ui.newchart.quickOrder.QuickOrderCheckedListener;
import jp.ralvovik.v2.ui.order.OrderForm;
import jp.ralvovik.v2.ui.order.common.OrderAnimationUtils;
import jp.ralvovik.v2.ui.order.common.OrderUtils;
import jp.ralvovik.ui.ViewClickDispatcher;

import app.picker.NumberPickerDialog;
import app.picker.PickerListener;

import app.logging.AppLogger;
import app.logging.DisposeBag;
import app.logging.Event;
import app.logging.EventBus;
import app.logging.Subscription;

@SuppressLint("ViewConstructor")
public class CloseOrderLayout extends BaseContentGroupLayout {
    private static final String TAG = "CloseOrderLayout";
    /**
     * Outer container, inflated once and kept; each orientation setup clears its children and
     * inflates fresh ones inside it.
     */
    private LinearLayout mView;
    // 画面種別 E_ORDER_CHANGE_CLOSE（約定訂正）/E_BULK_SETTLEMENT_ORDER（一括決済）
    private OrderUtils.ORDER_CATEGORIES mOrderCategories;

    // 通貨ペア
    private SymbolInfo currencyPair;
    /**
     * False while the initial method button is checked in code, so that content appears without
     * sliding in. True afterwards, so user selections animate.
     */
    private boolean mIsShowContentWithAnimation;

    private RateView rateView;
    private TextView mLotLabel;
    private ImeSwitchableEditText mLotValue;
    private CustomSegmentedGroup mOrderMethodSeg;
    private LinearLayout mContentContainer;
    /**
     * Properties sub-layout for the selected method. It is kept when the same kind is selected
     * again, such as after rotation, so its entered values survive.
     */
    private CloseOrderPropertiesBaseLayout mCurrentMethodContent;

    // 注文種類：約定訂正の場合のみ
    private OrderGroup orderBundle;
    // 決済ポジション
    public OrderForm.ClosePositionModel position;
    // レート差、スリページ、損益
    private Amount rateDiff;
    private Amount slippage;
    private Amount profitLoss;
    // 注文有効期限種別&日付、時刻
    private ExpireType orderExpireType;
    private SimpleDate orderExpireDate;
    private ExpireTime orderExpireTime;

    private boolean isMarketOrderConfirm;
    private boolean mIsCancelOther;
    /**
     * True only while onConfigurationChanged rebuilds the views. It tells initInputValue and the
     * sub-layout to keep current input rather than reset to defaults.
     */
    private boolean isConfigurationChanged;

    /**
     * Stored through setRate; separate from the Rate objects passed to displayRate.
     */
    private FixedDecimal rate;

    /**
     * Holds every subscription made in onResumeScreen so that pause and destroy can drop them
     * together.
     */
    private DisposeBag mHandlerList = new DisposeBag();

    @Override
    public String getCurrentCPCode() {
        return currencyPair.symbolCodeText;
    }

    /**
     * Looks up the latest cached rate for the pair from the connection state. Nothing changes
     * until a rate has arrived.
     */
    private void displayRate(SymbolInfo symbolInfo) {
        Rate rate = getMainActivity().raptor.connectionState.findRate(symbolInfo);

        if (rate == null) {
            return;
        }

        this.displayRate(rate);
    }

    private void displayRate(Rate avgRate) {
        if (avgRate == null) {
            return;
        }

        // The rate view is also left alone until a method sub-layout exists, so the rate view and
        // the sub-layout always receive the same rate.
        if (mCurrentMethodContent == null) {
            return;
        }

        rateView.setRate(avgRate);
        mCurrentMethodContent.refreshRate(avgRate);
    }

    // MARK: - Init Data with Bundle

    private void initDataWithBundle(Bundle bundle) {
        // Keys are tried in order positionId, orderId, positionIdMap; the first one present
        // decides the category. With none of them it returns early, leaving category and currency
        // pair unset.
        TradingClient raptor = getMainActivity().raptor;
        position = new OrderForm.ClosePositionModel(raptor);

        if (bundle.getString("positionId", null) != null) {
            // Looks the position up by id in the refresh-state positions map, which the cast
            // treats as a HashMap.
            position.setPosition((PositionData) ((HashMap) raptor.refreshState.positions).get(bundle.getString("positionId")));
            mOrderCategories = OrderUtils.ORDER_CATEGORIES.E_ORDER_CLOSE;
        } else if (bundle.getString("orderId", null) != null) {
            orderBundle = raptor.orderEvents.findOrderGroup(bundle.getString("orderId"));
            // For a correction, the position comes from the position id of the group's first
            // order.
            position.setPosition((PositionData) ((HashMap) raptor.refreshState.positions).get(orderBundle.first.getPositionId()));
            mOrderCategories = OrderUtils.ORDER_CATEGORIES.E_ORDER_CHANGE_CLOSE;
        } else if (bundle.getSerializable("positionIdMap") != null) {
            position.setBulkSettlementLotAmountMap((HashMap) bundle.getSerializable("positionIdMap"));
            mOrderCategories = OrderUtils.ORDER_CATEGORIES.E_BULK_SETTLEMENT_ORDER;
        } else {
            return;
        }

        // Bundle.getBoolean yields false when the key is absent.
        mIsCancelOther = bundle.getBoolean("isCancelOther");

        currencyPair = position.getCP();

        // 注文時の成行発注確認設定
        AppSettings appSettings = getMainActivity().getFXManager().getAppSettings();
        // Market-order confirmation defaults to on when the setting has never been stored.
        this.setMarketOrderConfirm(appSettings.getBoolean("market_order_confirm_on", true));
    }

    private void initInputValue() {
        // Lot size is shown with grouping separators, so a lotAmount of 10000 becomes "10,000".
        mLotLabel.setText(String.format(getString(R.string.ORDER_LOT_LABEL), String.format("%1$,3d", Long.valueOf(currencyPair.lotAmount))));

        // During rotation the typed lot was already restored by the view setup, so defaults must
        // not overwrite it.
        if (isConfigurationChanged) {
            return;
        }

        if (orderBundle != null) {
            // A correction starts with the smaller of the order quantity and the closable
            // quantity. For example, an order of 5 against 3 closable shows "3".
            mLotValue.setText(Integer.toString(Math.min((int)orderBundle.first.getOrderQty().value,
                    (int)position.getExitPossibleQty().value)));
        } else {
            mLotValue.setText(position.getExitPossibleQty().toString());
        }
    }

    // MARK: - Setup View

    private void setupViewWithOrientation(int orientation) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        getThemeManager();

        // mView must already exist, since onCreateContentLayout inflates it before the first call.
        // Clearing it drops the previous orientation's views.
        if (mView != null) {
            mView.removeAllViews();
        }

        int layout = 0;
        switch(orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                layout = R.layout.close_order_layout_port;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                layout = R.layout.close_order_layout_land;
                break;
        }

        View view = inflater.inflate(layout, null);
        mView.addView(view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        // The pair cannot be changed here. Bulk settlement uses the all-settlement view mode; the
        // other two categories use close-order mode.
        this.rateView = (RateView) mView.findViewById(R.id.rate_view);
        rateView.setCPState(RateView.CPState.READ_ONLY);
        rateView.setViewMode((mOrderCategories == OrderUtils.ORDER_CATEGORIES.E_BULK_SETTLEMENT_ORDER)
                ? RateView.ViewMode.ALL_SETTLEMENT : RateView.ViewMode.CLOSE_ORDER
        );
        rateView.setRate(getMainActivity().raptor.connectionState.findRate(currencyPair));

        mContentContainer = (LinearLayout)mView.findViewById(R.id.open_order_content);
        mLotLabel = (TextView)mView.findViewById(R.id.close_order_lot_label);

        // The old lot text is read before re-inflation replaces the field, and only during
        // rotation.
        String lotValue = null;
        if (mLotValue != null && isConfigurationChanged) {
            lotValue = mLotValue.getText().toString();
        }

        mLotValue = (ImeSwitchableEditText)mView.findViewById(R.id.close_order_lot_input);
        mLotValue.setup(new ImeSwitchableEditTextListener() {
            @Override
            public void onClick(View view) {
                // The picker ranges from 0 to the closable quantity. If the field does not parse,
                // it starts at the maximum; with 7 closable and empty text it opens at 7.
                int max = (int)position.getExitPossibleQty().value;
                Amount lot = Amount.parse(mLotValue.getText().toString());
                if (lot == null) lot = new Amount(max);
                NumberPickerDialog dialog = NumberPickerDialog.create(
                        getString(R.string.ORDER_ACTIONSHEET_LOT_LABEL),
                        0, max, (int)lot.value, new PickerListener() {
                            @Override
                            public void onRespondResultListener(String value) {
                                // After a pick, the new lot is logged and the rate pushed again so
                                // the sub-layout recalculates with it.
                                mLotValue.setText(value);
                                logLot("edit");
                                displayRate(currencyPair);
                            }

                            @Override
                            public void onCancelListener() {
                                return;
                            }
                        }, getContext());
                dialog.setOkText(getString(R.string.BUTTON_DONE));
                dialog.setCancelText(getString(R.string.ALERTVIEW_BUTTON_CANCEL));
                dialog.setCancelable(false);
            }

            @Override
            public void setImeType(ImeSwitchableEditText editText,
                                   InputMode inputMode) {
                AppSettings appSettings = getFXManager().getAppSettings();
                // Persists the chosen input mode's code under the order-quantity IME key; the same
                // setting is read back when the field is set up.
                appSettings.putInt(inputMode.code, "ime_on_order_qty");
            }

            @Override
            public String completeEditText(ImeSwitchableEditText editText,
                                           String text) {
                // Finishing an edit logs the lot and refreshes the rate; the text is returned
                // unchanged.
                logLot("edit");

                displayRate(currencyPair);

                return text;
            }

            @Override
            public String getSourceText(ImeSwitchableEditText editText) {
                return mLotValue.getText().toString();
            }
        }, getFXManager().getAppSettings().getImeOnOrderQty());

        // Four characters caps a typed lot at 9999.
        mLotValue.setMaxLength(4);
        if (lotValue != null) {
            mLotValue.setText(lotValue);
        }

        // Index i of this array labels and tags the segment's i-th button, so the segment must
        // have at most three children in this order.
        CloseOrderMethod[] orderMethods = {CloseOrderMethod.NORMAL, CloseOrderMethod.TIMED, CloseOrderMethod.OCO};

        // Remembers the method selected before re-inflation so that rotation keeps it.
        CloseOrderMethod method = null;
        if (mOrderMethodSeg != null) {
            View radioButton = mOrderMethodSeg.getSelectedChild();
            if (radioButton != null) {
                method = (CloseOrderMethod)radioButton.getTag();
            }
        }

        mOrderMethodSeg = (CustomSegmentedGroup) mView.findViewById(R.id.seg_order_methods);
        for (int i = 0; i < mOrderMethodSeg.getChildCount(); ++i) {
            RadioButton radioButton = (RadioButton)mOrderMethodSeg.getChildAt(i);
            radioButton.setText(orderMethods[i].label);
            radioButton.setTag(orderMethods[i]);
        }
        // Checked changes and child clicks on the segment are routed back into this layout through
        // the listener objects.
        mOrderMethodSeg.setOnCheckedChangeListener(new QuickOrderCheckedListener(1, this));
        mOrderMethodSeg.setOnChildClickListener(new ViewClickDispatcher(18, this));
        mOrderMethodSeg.doTheming();

        // Runs only after mLotLabel and mLotValue point at the newly inflated views.
        initInputValue();

        // 初期アクティブ注文種類（通常/逆指値/OCO）
        if (orderBundle != null) {
            // For a correction, the method always follows the existing group: two orders mean OCO,
            // otherwise the first order's type picks TIMED or NORMAL. This overrides any
            // remembered selection.
            method = (orderBundle.orderCount() == 2) ? CloseOrderMethod.OCO
                    : ((orderBundle.getOrder(1).getOrderType().isSpecified) ? CloseOrderMethod.TIMED : CloseOrderMethod.NORMAL);
        } else if (method == null) {
            // The stored method code defaults to 0. If no constant has that code, method stays
            // null.
            int code = getFXManager().getAppSettings().getInt(0, "close_order_method");
            for (CloseOrderMethod type : CloseOrderMethod.values()) {
                if (type.code == code) {
                    method = type;
                    break;
                }
            }
        }
        for(int i = 0; i < mOrderMethodSeg.getChildCount(); ++i){
            RadioButton radioButton  = (RadioButton) mOrderMethodSeg.getChildAt(i);
            // Tags are the same CloseOrderMethod constants assigned above, so a reference comparison
            // matches. If method is null or unmatched, no button is checked and no content is
            // built.
            if( radioButton.getTag() == method) {
                // Checking the button here triggers the checked listener, which builds the method
                // content. Animation is off only for this programmatic check.
                mIsShowContentWithAnimation = false;
                radioButton.setChecked(true);
                mIsShowContentWithAnimation = true;
            }
        }

        // Runs after a method is checked, so a correction can disable the buttons left unchecked.
        setupViewForCategories(mOrderCategories);
    }

    // MARK: - Event Handler

    // Entry points used by the listener classes
    public static void onPositionEvent(CloseOrderLayout layout, Event event) {
        layout.handlePositionEvent(event);
    }

    public static void onOrderMethodClick(CloseOrderLayout layout, View view) {
        layout.handleOrderMethodTapped(view);
    }

    public static void onConnectionStateEvent(CloseOrderLayout layout, TradingClient raptor, Event event) {
        layout.handleConnectionState(raptor, event);
    }

    /**
     * Exposes the private id test to code outside this class.
     */
    public static boolean matchesPositionId(String positionId, PositionData pos) {
        return isPositionWithId(positionId, pos);
    }

    public static void onOrderMethodCheckedChanged(CloseOrderLayout layout, RadioGroup radioGroup, int checkedId) {
        layout.handleOrderMethodChecked(radioGroup, checkedId);
    }

    public static void onRateEvent(CloseOrderLayout layout, TradingClient raptor, Event event) {
        layout.handleRateUpdate(raptor, event);
    }

    public static void onProfitLossEvent(CloseOrderLayout layout, Event event) {
        layout.handleProfitLossUpdate(event);
    }

    private void handleRateUpdate(TradingClient raptor, Event event) {
        // The event source is a map from symbol to its newly updated rate; pairs not in this batch
        // are absent.
        Map<SymbolInfo, Rate> map = (Map<SymbolInfo, Rate>)event.source;

        final Rate avgRate = map.get(currencyPair);
        if (avgRate != null) {
            displayRate(avgRate);
        } else {
            // 日本円評価対応
            Amount jpySymbolCode = currencyPair.yenEvaluationSymbolCode;
            // When the pair's own rate did not change but its yen-evaluation pair did, the
            // sub-layout is asked to recalculate via calcRateInput(null).
            if (jpySymbolCode != null && map.get(raptor.symbolTable.getById((int) jpySymbolCode.value)) != null) {
                if (mCurrentMethodContent != null)
                    mCurrentMethodContent.calcRateInput(null);
            }
        }
    }

    private void handlePositionEvent(Event event) {
        final String listEventKey = event.name;
        String positionId = position.getPositionId();

        switch (listEventKey) {
            case "insert":
            case "update": {
                PositionData changed = (PositionData) event.source;
                // Bulk settlement covers several positions, so events for single positions are
                // ignored.
                if (!position.isSingle()) {
                    return;
                }
                // The cast assumes every inserted or updated PositionData is a Position; only the
                // one whose key equals this screen's id is applied.
                Position single = (Position) changed;
                if (!single.getKey().equals(positionId)) {
                    return;
                }
                position.setPosition(single);
                break;
            }
            case "remove": {
                // For removals the source is an array of removed positions. Only whether this
                // screen's position is among them matters, not its index.
                Iterable<PositionData> positions = Arrays.asList((PositionData[]) event.source);

                if (!position.isSingle()) {
                    return;
                }
                int idx = -1;
                int i = 0;
                for (PositionData pos : positions) {
                    if (matchesPositionId(positionId, pos)) {
                        idx = i;
                        break;
                    }
                    i++;
                }
                if (idx < 0) {
                    return;
                }
                // The position was removed elsewhere, so the model is disabled rather than
                // cleared.
                position.disable();
                break;
            }
            default:
                return;
        }

        // Reached only for a matching insert, update or remove; other event names return before
        // redrawing.
        displayPosition();
    }

    private static boolean isPositionWithId(String positionId, PositionData pos) {
        return ((Position)pos).getKey().equals(positionId);
    }

    private void handleProfitLossUpdate(Event event) {
        final String listEventKey = event.name;

        // The event source is cast to the accounting summary used to compute profit/loss.
        final KaikeiSummary kaikeiSummary = (KaikeiSummary) event.source;
        displayProfitLoss(kaikeiSummary);
    }

    private void displayPosition() {
        switch (mOrderCategories) {
            case E_ORDER_CLOSE:
            case E_ORDER_CHANGE_CLOSE:
                // A single position shows side, price, execution time and closable quantity. Bulk
                // shows side, price, position count and total lot.
                rateView.setCloseOrderPosition(position.getSide(), position.getExecPrice(), position.getExecDateTime(), position.getExitPossibleQty());
                break;
            case E_BULK_SETTLEMENT_ORDER:
                rateView.setAllSettlementPosition(position.getSide(), position.getExecPrice(), position.getPositionCount(), position.getTotalLotAmount());
                break;
            default:
                break;
        }
    }

    private void displayProfitLoss(KaikeiSummary kaikeiSummary) {
        if (kaikeiSummary != null && position != null) {
            BigDecimal totalProfitLoss = position.computeTotalProfitLoss(kaikeiSummary);
            // The total is truncated to a whole number and grouped, so -12345.6 shows "-12,345". A
            // null total shows empty text.
            String profitLossText = ((totalProfitLoss != null) ? String.format("%,3d", totalProfitLoss.longValue()) : "");

            // 損益を表示
            rateView.setTotalProfitLossText(profitLossText);
        }
    }

    private void handleConnectionState(TradingClient raptor, Event event) {
        final String state = event.name;
        // Event names map to codes 0–3, and any other name to -1. Only "connected" (0) triggers
        // work.
        int stateCode = -1;
        switch(state) {
            case "connected":
                stateCode = 0;
                break;
            case "disconnected":
                stateCode = 1;
                break;
            case "reconnecting":
                stateCode = 2;
                break;
            case "cantreconnect":
                stateCode = 3;
                break;
        }
        switch (stateCode) {
            case 0:
                if (position.isSingle()) {
                    // After reconnecting, the single position is reloaded from the refresh state.
                    // If it is no longer there it was closed meanwhile, and the model is disabled.
                    PositionData pos = (PositionData) ((HashMap) raptor.refreshState.positions).get(position.getPositionId());
                    if (pos != null) {
                        position.setPosition(pos);
                    }
                    else {
                        position.disable();
                    }
                }
                // The summary is redrawn for bulk settlement too, using the model's current data.
                displayPosition();

                break;
        }
    }

    private void handleOrderMethodTapped(View v) {
        logOrderMethod("tap");
        // Requires a method sub-layout to exist, which holds once a method button is checked.
        mCurrentMethodContent.logInit();
    }

    private void handleOrderMethodChecked(RadioGroup radioGroup, int checkedId) {
        // The selected child's tag is the CloseOrderMethod set during view setup, so a selection
        // must exist here.
        final CloseOrderMethod orderType = (CloseOrderMethod) mOrderMethodSeg.getSelectedChild().getTag();

        // A new sub-layout is built for every check, but further down it is only used if the
        // current one is missing or of another class.
        CloseOrderPropertiesBaseLayout orderView = null;
        if (orderType == CloseOrderMethod.NORMAL) {
            orderView = new CloseOrderNMOPropertiesLayout(getMainActivity(), this, orderBundle, mOrderCategories, mIsCancelOther);
        } else if (orderType == CloseOrderMethod.TIMED) {
            orderView = new CloseOrderSTOPropertiesLayout(getMainActivity(), this, orderBundle, mOrderCategories, mIsCancelOther);
        } else if (orderType == CloseOrderMethod.OCO) {
            orderView = new CloseOrderOCOPropertiesLayout(getMainActivity(), this, orderBundle, mOrderCategories, mIsCancelOther);
        } else {
            return;
        }

        // take default values
        AppSettings appSettings = getMainActivity().getFXManager().getAppSettings();
        // The second leg defaults to CSASI unless a previous sub-layout or the existing order
        // gives another type.
        OrderCondition secondOrderType = OrderCondition.CSASI;
        OrderCondition closeOrderType = null;
        Side side = null;
        OrderCondition closeOrderType2nd = null;
        // Defaults come from one of three sources. The previous sub-layout is used when switching
        // methods or rotating. Stored settings are used for a new close. The existing order is
        // used for a correction's first build.
        if (mCurrentMethodContent != null) {
            // extract prev values
            closeOrderType = mCurrentMethodContent.getCloseOrderType();
            side = mCurrentMethodContent.getSide();
            closeOrderType2nd = mCurrentMethodContent.getCloseOrderType2nd();

            orderExpireType = mCurrentMethodContent.orderExpireType;
            orderExpireDate = mCurrentMethodContent.orderExpireDate;
            orderExpireTime = mCurrentMethodContent.orderExpireTime;
        } else if (orderBundle == null) {
            // The stored close-order type code defaults to 2; if no condition has that code, the
            // type stays null.
            int code = getFXManager().getAppSettings().getInt(2, "close_order_type");
            for (OrderCondition type : OrderCondition.values()) {
                if (type.code == code) {
                    closeOrderType = type;
                    break;
                }
            }

            // A close trades against the position, so a buy position gets a sell side.
            side = Side.opposite(position.getSide());

            orderExpireType = ExpireType.fromCode(appSettings.getInt(3, "order_expire_type"));
        } else {
            // 既存注文の注文種別から決済注文条件を決める
            switch (orderBundle.getOrder(1).getOrderType().ordinal()) {
                case 1:
                case 5:
                    closeOrderType = OrderCondition.SASI;
                    break;
                case 2:
                case 6:
                    closeOrderType = OrderCondition.CSASI;
                    break;
                case 3:
                    closeOrderType = OrderCondition.TRAIL;
                    break;
                case 4:
                    closeOrderType = OrderCondition.NARI;
                    break;
                default:
                    closeOrderType = null;
                    break;
            }
            side = orderBundle.first.getBuySellType();

            if (orderType == CloseOrderMethod.OCO) {
                // The second order's position 2 gives CSASI and 3 gives TRAIL. Anything else
                // leaves it null, so the second leg keeps CSASI.
                switch (orderBundle.getOrder(2).getOrderType().ordinal()) {
                    case 2:
                        closeOrderType2nd = OrderCondition.CSASI;
                        break;
                    case 3:
                        closeOrderType2nd = OrderCondition.TRAIL;
                        break;
                }
            }
            // The correction keeps the first order's expiry type, date and time.
            orderExpireType = orderBundle.getOrder(1).getOrderExpireType();
            orderExpireDate = orderBundle.getOrder(1).getOrderExpireDate();
            orderExpireTime = orderBundle.getOrder(1).getOrderExpireTime();
        }

        // The default expiry is computed in Japan time: now plus the configured interval in days,
        // seconds zeroed, minutes kept. A weekend result moves to Monday, so Friday plus one day
        // (Saturday) gets two more days.
        Calendar thisday = Calendar.getInstance(TimeZone.getTimeZone("Japan"), Locale.JAPAN);
        //注文有効期限の初期値は、現在時刻＋営業日設定（土日は月曜日へ）
        thisday.set(Calendar.SECOND, 0);
        thisday.add(Calendar.DATE, appSettings.getOrderExpireInterval());
        switch (thisday.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SATURDAY:
                thisday.add(Calendar.DATE, 2);
                break;
            case Calendar.SUNDAY:
                thisday.add(Calendar.DATE, 1);
                break;
        }

        // Only missing values are filled; expiry taken from a previous sub-layout or an existing
        // order is kept.
        if (orderExpireDate == null) {
            // Calendar.MONTH counts from 0, so one is added to get the calendar month.
            orderExpireDate = new SimpleDate(thisday.get(Calendar.YEAR), thisday.get(Calendar.MONTH) + 1, thisday.get(Calendar.DAY_OF_MONTH));
        }
        if (orderExpireTime == null) {
            orderExpireTime = new ExpireTime(thisday.get(Calendar.HOUR_OF_DAY), thisday.get(Calendar.MINUTE), 0);
        }

        // Reusing a sub-layout of the same class keeps its state, such as across rotation; the
        // freshly built one is then dropped.
        if (mCurrentMethodContent == null || mCurrentMethodContent.getClass() != orderView.getClass()) {
            mCurrentMethodContent = orderView;
        }

        if (closeOrderType2nd != null) {
            secondOrderType = closeOrderType2nd;
        }

        // Old content is removed and any running slide is cancelled and cleared first, so a new
        // slide never starts on top of a leftover one.
        mContentContainer.removeAllViews();
        if (mContentContainer.getAnimation() != null) {
            mContentContainer.getAnimation().cancel();
        }
        mContentContainer.clearAnimation();

        // The sub-layout builds its view from the rotation flag and the preset type, side and
        // second-leg type.
        View innerView = mCurrentMethodContent.getView(isConfigurationChanged, closeOrderType, side, secondOrderType);

        mContentContainer.addView(innerView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        // Rate, position summary and profit/loss are pushed again because the content was rebuilt.
        displayRate(currencyPair);
        displayPosition();
        // 損益表示
        displayProfitLoss((KaikeiSummary) getMainActivity().raptor.loginState.summary);

        // While the slide runs, the method segment ignores clicks, so a tap cannot start another
        // swap before the current one finishes.
        if (mIsShowContentWithAnimation)
            OrderAnimationUtils.setLayoutAnim_slidedownfromtop(mContentContainer, getContext(), new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(android.view.animation.Animation animation) {
                    if (mOrderMethodSeg != null) {
                        mOrderMethodSeg.setClickable(true);
                    }
                }

                @Override
                public void onAnimationRepeat(android.view.animation.Animation animation) {

                }

                @Override
                public void onAnimationStart(android.view.animation.Animation animation) {
                    if (mOrderMethodSeg != null) {
                        mOrderMethodSeg.setClickable(false);
                    }
                }
            });
    }

    /**
     * Null or empty messages are skipped. Otherwise the tag and message are joined with a space.
     */
    private void log(String tag, String message) {
        if (message != null && !message.isEmpty()) {
            AppLogger.info("App", tag + " " + message);
        }
    }

    private void logCurrencyPair(String tag) {
        // The prefix is a fixed escaped label; the value is the text of the rate view's
        // currency-pair button.
        log(tag, "\u901a\u8ca8\u30da\u30a2", rateView.getButtonCurrencyPair().getText().toString());
    }

    /**
     * Logs "prefix to value" only when both are non-empty. With tag "edit", prefix "Lot" and value
     * "3", the line reads "edit Lot to 3".
     */
    private void log(String tag, String prefix, String value) {
        if (prefix != null && value != null && !prefix.isEmpty() && !value.isEmpty()) {
            this.log(tag, prefix + " to " + value);
        }
    }

    private void log(String tag, String prefix, CustomSegmentedGroup group) {
        // The selected child is cast to Button. If no child exists at the selected index, nothing
        // is logged.
        TextView selected = (Button) group.getChildAt(group.getSelectedIndex());
        if (selected == null) {
            return;
        }
        this.log(tag, prefix, selected.getText().toString());
    }

    private void logHide() {
        log("hide", getTitle());
    }

    /**
     * Logs pair, lot and method, then the sub-layout's own values; a sub-layout must already
     * exist.
     */
    private void logInit() {
        this.logCurrencyPair("init");
        this.logLot("init");
        this.logOrderMethod("init");
        mCurrentMethodContent.logInit();
    }

    private void logLot(String tag) {
        // The lot label's current text serves as the log prefix for the typed lot.
        this.log(tag, mLotLabel.getText().toString(), mLotValue.getText().toString());
    }

    private void logOrderMethod(String tag) {
        this.log(tag, "\u6ce8\u6587\u65b9\u6cd5", mOrderMethodSeg);
    }

    private void logShow() {
        log("show", getTitle());
    }

    // MARK: - Extra Functions

    private void setupViewForCategories(OrderUtils.ORDER_CATEGORIES category) {
        // A correction disables every method button except the checked one. Bulk settlement hides
        // the lot field's parent, because the quantity comes from the model instead.
        switch (category) {
            case E_ORDER_CLOSE:
                this.setTitle(R.string.SCREENNAME_CLOSE_ORDER);
                break;
            case E_ORDER_CHANGE_CLOSE:
                this.setTitle(R.string.SCREENNAME_CORRECT_CLOSE_ORDER);

                // 訂正の場合，注文方法を選択できないようにする
                for (int i = 0; i < mOrderMethodSeg.getChildCount(); i++) {
                    RadioButton radioButton = (RadioButton) mOrderMethodSeg.getChildAt(i);
                    if (!radioButton.isChecked())
                        radioButton.setEnabled(false);
                }
                break;
            case E_BULK_SETTLEMENT_ORDER:
                this.setTitle(R.string.SCREENNAME_CLOSE_ORDER);
                ((View) mLotValue.getParent()).setVisibility(View.GONE);
                break;
            default:
                return;
        }
    }

    public void openNextScreen(BaseContentGroupLayout layout) {
        // Opens the next screen with a null second argument.
        super.openNextScreen(layout, null);
    }

    @Override
    public void clearFocus() {
        super.clearFocus();

        // Clears whichever view holds focus in the activity, then the lot field itself, which may
        // exist even when another view has focus.
        View currentFocus = mMainActivity.getCurrentFocus();
        if (currentFocus != null) {
            currentFocus.clearFocus();
        }
        if (mLotValue != null) {
            mLotValue.clearFocus();
        }
    }

    public SymbolInfo getCP() {
        return this.currencyPair;
    }

    public ExpireType getOrderExpireType() {
        return orderExpireType;
    }

    public void setOrderExpireType(ExpireType orderExpireType) {
        this.orderExpireType = orderExpireType;
    }

    public SimpleDate getOrderExpireDate() {
        return orderExpireDate;
    }

    public void setOrderExpireDate(SimpleDate orderExpireDate) {
        this.orderExpireDate = orderExpireDate;
    }

    public ExpireTime getOrderExpireTime() {
        return orderExpireTime;
    }

    public void setOrderExpireTime(ExpireTime orderExpireTime) {
        this.orderExpireTime = orderExpireTime;
    }

    public FixedDecimal getRate() {
        return rate;
    }

    public void setRate(FixedDecimal rate) {
        this.rate = rate;
    }

    /**
     * A single close or correction reads the typed lot as a scaled long. Bulk settlement, whose
     * lot field is hidden, uses the model's total lot amount.
     */
    public Amount getQty() {
        Amount qty;
        if (mOrderCategories != OrderUtils.ORDER_CATEGORIES.E_BULK_SETTLEMENT_ORDER) {
            qty = new Amount(this.mLotValue.getValueAsDecimal().toScaledLong());
        }
        else {
            qty = this.position.getTotalLotAmount();
        }
        return qty;
    }

    /**
     * Rate difference, slippage and profit/loss are only stored here; the class itself never
     * calculates them.
     */
    public Amount getRateDiff() {
        return rateDiff;
    }

    public void setRateDiff(Amount rateDiff) {
        this.rateDiff = rateDiff;
    }

    public Amount getSlippage() {
        return slippage;
    }

    public void setSlippage(Amount slippage) {
        this.slippage = slippage;
    }

    public Amount getProfitLoss() {
        return profitLoss;
    }

    public void setProfitLoss(Amount profitLoss) {
        this.profitLoss = profitLoss;
    }

    public boolean isMarketOrderConfirm() {
        return isMarketOrderConfirm;
    }

    public void setMarketOrderConfirm(boolean isMarketOrderConfirm) {
        this.isMarketOrderConfirm = isMarketOrderConfirm;
    }

    public CloseOrderLayout(MainActivity context, Bundle bundle) {
        super(context, bundle);

        // Login is required, the FX service and the top-right button are disabled, and only the
        // top bar is shown.
        setRequireLogin(true);
        setEnabledFXService(false);
        setShowTopBar(true);
        setShowSecondBar(false);
        setEnabledTopRightBtn(false);

        int screenId = 0;
        // The category picks the root screen: position list for a close, order list for a
        // correction, bulk settlement screen for a bulk order. With no category it returns without
        // setting a root.
        if (mOrderCategories == OrderUtils.ORDER_CATEGORIES.E_ORDER_CLOSE) {
            screenId = ScreenId.POSITION_LIST;
        } else if (mOrderCategories == OrderUtils.ORDER_CATEGORIES.E_ORDER_CHANGE_CLOSE) {
            screenId = ScreenId.ORDER_LIST;
        } else if (mOrderCategories == OrderUtils.ORDER_CATEGORIES.E_BULK_SETTLEMENT_ORDER) {
            screenId = ScreenId.BULK_SETTLEMENT_ORDER;
        } else {
            return;
        }
        setRootScreenId(screenId);
    }

    @Override
    public View onCreateContentLayout(final Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (mView == null) {
            // The outer container is inflated only once and reused across later calls.
            mView = (LinearLayout) inflater.inflate(R.layout.close_order_layout, null);
        }

        //set up view
        initDataWithBundle(savedInstanceState);

        setupViewWithOrientation(getResources().getConfiguration().orientation);

        displayRate(currencyPair);

        return mView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // An open picker is dismissed first, since the lot field it edits is about to be replaced.
        // The flag is set only for the duration of the rebuild.
        mMainActivity.getHelper().dismissPicker();
        isConfigurationChanged = true;
        setupViewWithOrientation(newConfig.orientation);
        isConfigurationChanged = false;
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        // After the base teardown, the hide is logged, the sub-layout is destroyed if present, and
        // all subscriptions are dropped.
        super.onDestroy();
        this.logHide();
        if (this.mCurrentMethodContent != null) {
            this.mCurrentMethodContent.onDestroy();
        }

        mHandlerList.disposeAll();
    }

    @Override
    public void onPauseScreen() {
        this.logHide();
        // Subscriptions are dropped so no handler runs while hidden; onResumeScreen adds them
        // again.
        mHandlerList.disposeAll();
        // A sub-layout must exist here. When it has a lock group and the type is STREAM, the lock
        // is switched on while paused.
        if (mCurrentMethodContent.orderLockSegmentedGroup != null && mCurrentMethodContent.getCloseOrderType() == OrderCondition.STREAM) {
            mCurrentMethodContent.orderLockSegmentedGroup.setLock(true);
        }
    }

    @Override
    public void onPrepareTopRightPopover(ArrayList<String> menu) {
        // Only a single close changes the menu: the position-list entry is removed, and only its
        // first occurrence.
        if (mOrderCategories == OrderUtils.ORDER_CATEGORIES.E_ORDER_CLOSE) {
            super.onPrepareTopRightPopover(menu);
            for (int i = 0; i < menu.size(); i++) {
                if ((menu.get(i)).equals(getString(R.string.POPOVER_ITEM_POSITION_LIST))) {
                    menu.remove(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onResumeScreen() {
        super.onResumeScreen();

        this.logShow();

        TradingClient raptor = getMainActivity().raptor;
        // Each subscription is stored in mHandlerList so that pause and destroy can dispose it.
        // Resuming again therefore subscribes anew.
        Subscription handler = raptor.connectionState.listeners.subscribe(new CloseOrderLayoutListener(this, raptor, 0));
        mHandlerList.add(handler);

        handler = ((EventBus) raptor.refreshState.eventBus).subscribe(new CloseOrderLayoutActionListener(this, 0));
        mHandlerList.add(handler);

        handler = ((EventBus) raptor.loginState.eventBus).subscribe(new CloseOrderLayoutActionListener(this, 1));
        mHandlerList.add(handler);

        handler = raptor.subscribe(new CloseOrderLayoutListener(this, raptor, 1));
        mHandlerList.add(handler);

        // Initial values are logged last, once views and sub-layout exist.
        this.logInit();
    }
}
