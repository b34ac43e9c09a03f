/*
 * Shows the details of one order at a time, where an order can hold up to three sub-orders chosen
 * with a segmented control, and lets the user page through neighbouring orders, open the linked
 * position, modify the order or cancel it. The init Bundle feeds an OrderBundleModel whose cursor
 * holds the selected order ID. showOrderDetail either renders that ID's sub-orders from the
 * orderMap cache or requests them from the server, and onOrderDetailLoaded turns the response into
 * OrderData through createOrderFromJson, caches it and renders it. refreshView fills the list
 * adapter, then syncs the paging arrows, the three bar buttons and the segment. Connection and
 * order-stream events, subscribed only while the screen is resumed, reload or patch the cache, and
 * the isBack flag stops the next connected event from reloading after a return from a child
 * screen.
 */
package jp.ralvovik.v2.ui.order_list;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.trading.Amount;
import app.trading.SettlementType;
import app.trading.ExpireType;
import app.trading.OrderStatus;
import app.trading.OrderSubType;
import app.trading.ExecutionType;
import app.trading.JsonFieldReader;
import app.trading.TradingClient;
import app.trading.Side;
import app.trading.HedgeFlag;
import app.trading.ExpireTime;
import app.trading.PostponeOption;
import app.trading.BidAskSide;
import app.trading.HttpRequest;
import app.trading.RawResponse;
import app.trading.CloseSequence;
import app.trading.OrderData;
import app.trading.OrderGroup;
import app.trading.SimpleDate;
import app.trading.OrderBook;
import app.trading.DateTime;
import app.trading.FixedDecimal;
import app.trading.SymbolInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.ui.order.open.OpenOrderDispatchListener;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.OnPageMoveListener;
import jp.ralvovik.v2.ui.common.CustomSegmentedGroup;
import jp.ralvovik.v2.ui.common.SegmentedButton;
import jp.ralvovik.v2.ui.common.layout.CustomListView;
import jp.ralvovik.v2.ui.order.close.CloseOrderLayout;
import jp.ralvovik.v2.ui.order.confirm.OrderConfirmDataInfo;
import jp.ralvovik.v2.ui.order.open.OpenOrderLayout;
import jp.ralvovik.v2.ui.order_list.adapter.OrderDetailAdapter;
import jp.ralvovik.v2.ui.position_list.PositionDetailContentLayout;

import app.logging.DisposeBag;
import app.logging.Event;
import app.logging.Subscription;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order detail content screen.
 * Displays order details with next/previous navigation,
 * right second bar buttons (position detail, modify/cancel order), and page up/down.
 */
@SuppressLint("ViewConstructor")
public class OrderDetailContentLayout extends BaseContentGroupLayout {
    /**
     * Looked up in setupView, which the constructor calls. Page up and page down scroll it back to
     * its first row before showing the new order.
     */
    private CustomListView mListView = null;
    private OrderDetailAdapter mOrderDetailAdapter;

    // Buttons on the right second bar
    private Button mBarButtonShowRelationPosition;
    private Button mBarButtonmodifyOrder;
    private Button mBarButtonCancelOrder;

    // Segment for order methods
    private CustomSegmentedGroup mOrderMethodSeg;
    /**
     * Position of the shown sub-order within orders, from 0 to 2. It is set by a segment tap or
     * once from orderSubId, and reset to 0 whenever the cursor targets another order.
     */
    private int index;
    /**
     * Raised while updateOrderMethodSegment checks a button in code, so the change listener does
     * not treat that as a tap and call showOrderDetail again.
     */
    private boolean isDontFireEvent;
    /**
     * Set on return from a child screen, which already reloads. It stops onResumeScreen from
     * opening a spinner and the next connected event from loading again; that event clears it.
     */
    private boolean isBack;

    // Subscriptions registered in onResumeScreen, released in onPauseScreen and onDestroy
    private final DisposeBag handlerList = new DisposeBag();
    /**
     * The one progress dialog this screen keeps. Each place that shows a new one calls
     * hideProgress first, so an older dialog is dismissed rather than lost.
     */
    private AlertDialog progressDialog;

    /**
     * Inflated content returned by onCreateContentLayout; later lookups of the segment wrapper and
     * buttons go through it.
     */
    private View mViewContainer;
    /**
     * Single-entry option list for the cancel action sheet, refilled with the confirm label each
     * time the sheet opens.
     */
    private String[] confirmCancelOrderActionSheetArr = new String[1];

    // Order sub id requested by the caller, and the sub-orders of the selected order
    private OrderSubType orderSubId;
    /**
     * Sub-orders of the shown order, in the server's first, second, third field order, or null
     * while loading or disconnected. A null value disables all three bar buttons.
     */
    private OrderData[] orders;

    // Owns the cursor over the browsed orders
    private OrderBundleModel bundleModel;
    /**
     * Loaded sub-orders keyed by order ID, so returning to an order already seen skips the
     * request. It is cleared on pause and on return from a child screen, and patched by
     * order-stream events.
     */
    private final Map<String, OrderData[]> orderMap = new LinkedHashMap<>();

    /**
     * Sets the second bar, login requirement, title, root screen and page up/down handling, then
     * builds the bar buttons and the list through setupView.
     */
    public OrderDetailContentLayout(MainActivity mainActivity, Object obj) {
        super(mainActivity, obj);

        setShowSecondBar(true);
        setRequireLogin(true);
        setEnabledFXService(false);
        setTitle(R.string.SCREENNAME_ORDER_DETAIL);
        setRootScreenId(ScreenId.ORDER_LIST);
        setEnabledPageUpDownFeature(true, new OnPageMoveListener() {

            @Override
            public void onPageUp() {
                // Taps are ignored while a screen transition runs, so the cursor cannot move
                // mid-transition.
                if (isChangingScreen())
                    return;
                // Moves to the previous order. showOrderDetail then shows it from the top, either
                // from cache or by a new request.
                bundleModel.cursor.backward();
                mListView.setSelection(0);
                showOrderDetail();
            }

            @Override
            public void onPageDown() {
                if (isChangingScreen())
                    return;
                // Same as page up, but toward the next order.
                bundleModel.cursor.forward();
                mListView.setSelection(0);
                showOrderDetail();
            }
        });
        setupView();
    }

    /**
     * Reads the init Bundle: order_id sets the first cursor target, and order_sub_id can pick
     * which sub-order to show first. It then inflates the content, themes the segment strip and
     * maps each segment button to an index into orders.
     */
    @Override
    public View onCreateContentLayout(Object initData) {
        final Bundle bundle = (Bundle) initData;

        String selectedOrderId = bundle.getString("order_id", null);
        bundleModel = new OrderBundleModel(getMainActivity(), bundle);
        bundleModel.cursor.initSelectedID(selectedOrderId);
        // Every cursor move resets index through onSelectionChanged, because the next order may
        // have fewer sub-orders than the current index expects.
        bundleModel.cursor.onChangeTarget.subscribe(this::onSelectionChanged);
        // getInt returns 0 when the key is absent, so 0 means no sub order was requested. A code
        // that matches no OrderSubType also leaves orderSubId null.
        if (bundle.getInt("order_sub_id") != 0) {
            int code = bundle.getInt("order_sub_id");
            OrderSubType found = null;
            // Linear search over OrderSubType for the matching code. The result is used only once,
            // in onOrderDetailLoaded.
            for (OrderSubType type : OrderSubType.values()) {
                if (type.code == code) {
                    found = type;
                    break;
                }
            }
            orderSubId = found;
        }

        Context context = getContext();
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mViewContainer = inflater.inflate(
                R.layout.order_content_detail_layout, null);

        LinearLayout segmentWrapper = (LinearLayout) mViewContainer.findViewById(R.id.segment_container);
        segmentWrapper.setBackgroundColor(getThemeManager().getColorFromKey("ORDER_HEADER_BACKGROUND_COLOR"));

        mOrderMethodSeg = (CustomSegmentedGroup) mViewContainer.findViewById(R.id.order_detail_seg_order_methods);
        mOrderMethodSeg.doTheming();
        // Only taps act here, because the guard skips checks made in code. A tap on the second
        // button sets index to 1 and re-renders, from orderMap when the order is cached.
        mOrderMethodSeg.setOnCheckedChangeListener((group, checkedId) -> {
            if (isDontFireEvent)
                return;
            switch (checkedId) {
                case R.id.order_detail_method_0:
                    index = 0;
                    break;
                case R.id.order_detail_method_1:
                    index = 1;
                    break;
                case R.id.order_detail_method_2:
                    index = 2;
                    break;
            }
            showOrderDetail();
        });

        return mViewContainer;
    }

    /**
     * Shows the cursor's selected order, or closes the screen when no selection is left. A cache
     * hit renders orders[index] at once. A miss disables the bar buttons, opens a spinner and
     * sends the order ID to the order detail service.
     */
    private void showOrderDetail() {
        hideProgress();
        String selected = bundleModel.cursor.getSelectedID();
        if (selected == null) {
            backToPreviousScreen(null);
            return;
        }

        orders = orderMap.get(selected);

        if (orders != null) {
            refreshView(orders[index]);
            return;
        }

        orders = null;
        // With orders null, every bar button stays disabled until the response arrives.
        updateRightBottomBar();
        progressDialog = mMainActivity.showProgress();
        HttpRequest req = mMainActivity.raptor
                .createCompanyRequest("/condor-server-ws/services/orderSearchService/getOrderDetail");
        // The service takes a list of IDs; only the selected one is sent.
        JSONArray arr = new JSONArray();
        arr.put(selected);
        try {
            req.body.json.put("orderIds", arr);
        } catch (JSONException e) {
        }
        // The dispatch listener is given this screen and the selected ID. The receiver is the
        // detail callback built with 0, while the delete request builds it with 1.
        mMainActivity.raptor
                .startRequest(req)
                .then(new OpenOrderDispatchListener(4, this, selected)).receiver = new OrderDetailRequestCallback(this, 0);

    }

    /**
     * Does nothing when no dialog is showing, so any path can call it before showing a new one or
     * after a response.
     */
    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Builds the detail rows for one sub-order and hands them to the adapter, then syncs the
     * paging arrows, bar buttons and segment from orders. Rows carrying a second label/value pair
     * pass 10 and true after it; single rows pass null, null, 0 and false.
     */
    private void refreshView(OrderData order) {
        ArrayList<OrderConfirmDataInfo> u = new ArrayList<OrderConfirmDataInfo>();

        u.add(new OrderConfirmDataInfo(getResources().getString(R.string.DETAILVIEW_ORDER_ID),
                order.getOrderId(), null, null, 0, false, false, false));
        u.add(new OrderConfirmDataInfo(getResources().getString(R.string.DETAILVIEW_SYMBOL_TEXT),
                order.getSymbolCode().symbolText, getResources().getString(R.string.SETTING_LABEL_ORDER_METHOD),
                OrderSubType.labelOf(order.getOrderSubId()).replace("IF-", ""), 10, true, false, false));

        u.add(new OrderConfirmDataInfo(getResources().getString(R.string.DETAILVIEW_ORDER_STATUS),
                order.getOrderStatus().label, getResources().getString(R.string.DETAILVIEW_ORDER_DIVISION),
                order.getOrderDiv().label, 10, true, false, false));

        u.add(new OrderConfirmDataInfo(getResources().getString(R.string.SETTING_LABEL_STRADDLE),
                order.getStraddle().shortLabel, getResources().getString(R.string.DETAILVIEW_ORDER_QTY),
                order.getOrderQty().formatWithCommas(), 10, true, false, false));

        StringBuilder options = new StringBuilder();

        // The close-option cell is filled only when openClose is 1 or 3, straddle is NASI and a
        // close sequence exists. It joins the sequence short name and the close option label with
        // no separator; in every other case the cell shows "-".
        if ((int) order.getOpenClose().value == 1
                || (int) order.getOpenClose().value == 3)
            if (order.getStraddle() == HedgeFlag.NASI && order.getCloseSeq() != null) {
                options.append(order.getCloseSeq().shortName);
                if (order.getCloseOption() != null) {
                    options.append(order.getCloseOption().label);
                }
            }

        u.add(new OrderConfirmDataInfo(
                getResources().getString(R.string.DETAILVIEW_STRADDLE_CLOSE_OPTION),
                (options.length() > 0 ? options.toString() : "-"), null, null,
                0, false, false, false));

        u.add(new OrderConfirmDataInfo(getResources()
                .getString(R.string.DETAILVIEW_BUY_OR_SELL),
                order.getBuySellType().label, getResources().getString(R.string.DETAILVIEW_ORDER_TYPE),
                ExecutionType.detailLabel(order.getOrderSubId(), order.getOrderType(), order.getBuySellType()), 10, true, false,
                false));

        // The price cell shows the order price for SASI, TSASI and TRISASI, and the trigger price
        // for the six types in the second group. Any other type, or a null price, leaves "-".
        String orderPrice = "-";
        if (order.getOrderType() == ExecutionType.SASI || order.getOrderType() == ExecutionType.TSASI
                || order.getOrderType() == ExecutionType.TRISASI) {
            if (order.getOrderPrice() != null) {
                orderPrice = order.getOrderPrice().toString();
            }
        } else if (order.getOrderType() == ExecutionType.CSASI || order.getOrderType() == ExecutionType.TRAIL
                || order.getOrderType() == ExecutionType.TCSASI || order.getOrderType() == ExecutionType.TRICSASI
                || order.getOrderType() == ExecutionType.TRITRAIL || order.getOrderType() == ExecutionType.BACSASI) {
            if (order.getTriggerPrice() != null) {
                orderPrice = order.getTriggerPrice().toString();
            }
        }

        // The second pair on the price row takes the first match: slippage for a streaming sub
        // type, the adjusted price for a trail type, then the pip spread when present. With none
        // of these, the label is empty and the value is "-".
        String label = "";
        String value = "-";

        if (order.getOrderSubId().streaming) {
            label = getString(R.string.ORDER_ACTIONSHEET_SLIPPAGE_LABEL);
            value = order.getSlippage().toString();
        } else if (order.getOrderType().isTrail) {
            label = getString(R.string.ORDER_ACTIONSHEET_TRAIL_LABEL);
            value = order.getAdjPrice().toString();
        } else if (order.getPipSpread() != null) {
            label = getResources().getString(R.string.DETAILVIEW_PIP_SPREAD);
            value = order.getPipSpread().toString();
        }

        u.add(new OrderConfirmDataInfo(
                getResources().getString(R.string.DETAILVIEW_ORDER_PRICE), orderPrice, label,
                value, 10, true, false, false));

        // Only streaming sub types get the extra accept-spread row; a null spread shows "-".
        if (order.getOrderSubId().streaming) {
            Amount acceptSpread = order.getAcceptSpread();
            u.add(new OrderConfirmDataInfo(
                    getResources().getString(R.string.ORDER_ACTIONSHEET_SPREAD_LABEL),
                    acceptSpread != null ? acceptSpread.toString() : "-", null,
                    null, 0, false, false, false));
        }

        // The timed types TNARI, TSASI and TCSASI relabel the row and show expiry date and time.
        // Otherwise the expire type's ordinal picks the text: 0 or 1 its own label, 2 date and
        // time, 3 date only. A null type, or any other ordinal, keeps "-".
        label = getResources().getString(R.string.ORDER_ACTIONSHEET_ORDER_EXPIRE);
        value = "-";
        if (order.getOrderType() == ExecutionType.TNARI
                || order.getOrderType() == ExecutionType.TSASI
                || order.getOrderType() == ExecutionType.TCSASI) {
            label = getResources().getString(R.string.ORDER_ACTIONSHEET_ORDER_TIMED);
            value = order.getOrderExpireDate().toSlashString() + " "
                    + order.getOrderExpireTime().toTimeString();

        } else if (order.getOrderExpireType() != null) {
            switch (order.getOrderExpireType().ordinal()) {
                case 0:
                case 1:
                    value = order.getOrderExpireType().label;
                    break;
                case 2:
                    value = order.getOrderExpireDate().toSlashString() + " "
                            + order.getOrderExpireTime().toTimeString();
                    break;
                case 3:
                    value = order.getOrderExpireDate().toSlashString();
                    break;
            }

        }

        u.add(new OrderConfirmDataInfo(
                label, value, null, null, 0, false, false, false));

        u.add(new OrderConfirmDataInfo(
                getString(R.string.DETAILVIEW_ORDER_ACTIVATE_PRICE),
                order.getActivatePrice() != null ? order.getActivatePrice()
                        .formatGrouped() : "-", null, null, 0, false, false, false));

        // The activation symbol and target rate are read only for CPTRIGGER orders; every other
        // type shows "-" in both rows.
        u.add(new OrderConfirmDataInfo(
                getString(R.string.DETAILVIEW_ORDER_ACTIVATE_SYMBOL_CODE),
                order.getOrderType() == ExecutionType.CPTRIGGER ? order.getActivateSymbolCode().symbolText : "-",
                null, null, 0, false, false, false));

        u.add(new OrderConfirmDataInfo(
                getString(R.string.DETAILVIEW_ORDER_ACTIVATE_TARGET_RATE),
                order.getOrderType() == ExecutionType.CPTRIGGER ? order
                        .getActivateTargetRate().label : "-", null, null, 0, false, false,
                false));

        u.add(new OrderConfirmDataInfo(
                getString(R.string.DETAILVIEW_ORDER_ACTIVATE_DATETIME),
                order.getActivateDateTime() != null ? order
                        .getActivateDateTime().toDateTimeString() : "-", null, null, 0, false, false,
                false));

        u.add(new OrderConfirmDataInfo(
                getString(R.string.DETAILVIEW_ORDER_RECEIVED_DATETIME),
                order.getOrderReceivedDate().toDateTimeString(), null, null,
                0, false, false, false));

        mOrderDetailAdapter.setItems(u);

        // These updates read orders and index, so orders must already hold the group this
        // sub-order belongs to.
        updateNextPreviousIconStatus();
        updateRightBottomBar();
        updateOrderMethodSegment();
    }

    /**
     * Turns one order detail DTO into its sub-orders. It reads the three nested objects in order
     * and skips any without an orderSubId, so the result has zero to three entries. For example,
     * with only first and second present it returns two elements, and index 1 is the second.
     */
    private OrderData[] createOrderFromJson(JSONObject json) {
        List<OrderData> list = new ArrayList<OrderData>();
        String[] fields = {"orderDetailDtoOfFirst", "orderDetailDtoOfSecond", "orderDetailDtoOfThird"};
        JsonFieldReader r = new JsonFieldReader();
        r.context = getMainActivity().raptor;

        for (String field : fields) {
            // The reader is repointed at each nested object in turn; optJSONObject gives null when
            // the field is absent.
            r.json = json.optJSONObject(field);

            final OrderSubType orderSubId = r.readOrderSubType("orderSubId");

            if (orderSubId == null)
                continue;

            final SymbolInfo orderSymbol = r.readAccount("symbolCode");
            // The order ID and version come from the outer object, so all sub-orders share them.
            // Only the sub type and the fields read through r differ.
            final String orderId = json.optString("orderId");
            final Amount version = Amount.parse(json.optString("version"));
            final DateTime orderReceivedDate = r.readDateTime("orderReceivedDate");
            final DateTime executeDate = r.readDateTime("executeDate");
            final Amount orderQty = r.readValue("orderQty");
            final ExecutionType orderType = r.readOrderType("orderType");
            final FixedDecimal orderPrice = r.readPriceAt("orderPrice", orderSymbol);
            final SettlementType orderDiv = r.readCurrency("orderDiv");
            final FixedDecimal triggerPrice = r.readPriceAt("triggerPrice", orderSymbol);
            final Side buySellType = r.readSide("buySellType");
            final Amount openClose = r.readValue("openClose");
            final OrderStatus orderStatus = r.readQuantityType("orderStatus");
            final Amount slippage = r.readValue("slippage");
            final Amount acceptSpread = r.readValue("acceptSpread");
            final Amount pipSpread = r.readValue("pipSpread");
            final ExpireType orderExpireType = r.readRate("orderExpireType");
            final SimpleDate orderExpireDate = r.readDate("orderExpireDate");
            final ExpireTime orderExpireTime = r.readTime("orderExpireTime");
            final FixedDecimal adjPrice = r.readPriceAt("adjPrice", orderSymbol);
            final FixedDecimal activatePrice = OrderBook.parseActivatePrice(r);
            final DateTime activateDateTime = r.readDateTime("activateDateTime");
            final FixedDecimal execPrice = r.readPriceAt("execPrice", orderSymbol);
            final Amount execQty = r.readValue("execQty");
            final String positionId = r.readString("positionId");
            final DateTime orderCancelDateTime = r.readDateTime("orderCancelDateTime");
            final HedgeFlag straddle = r.readStatus("straddle");
            final CloseSequence closeSeq = r.readOrderSide("closeSeq");
            final PostponeOption closeOption = r.readPeriodType("closeOption");
            final Amount correctableFlag = r.readValue("correctableFlag");
            final Amount cancelableFlag = r.readValue("cancelableFlag");
            final SymbolInfo activateSymbolCode = r.readAccount("activateSymbolCode");
            final BidAskSide activateTargetRate = BidAskSide.fromCode(r.readString("activateTargetRate"));
            // The key is built from both the order ID and the sub type, so sub-orders of one order
            // get distinct IDs.
            final String id = OrderBook.buildKey(orderId, orderSubId);

            // Each getter returns a final local captured above, so the entry keeps the values read
            // here.
            list.add(new OrderData() {
                @Override
                public String getId() {
                    return id;
                }

                @Override
                public String getOrderId() {
                    return orderId;
                }

                @Override
                public Amount getVersion() {
                    return version;
                }

                @Override
                public OrderSubType getOrderSubId() {
                    return orderSubId;
                }

                @Override
                public DateTime getOrderReceivedDate() {
                    return orderReceivedDate;
                }

                @Override
                public DateTime getExecuteDate() {
                    return executeDate;
                }

                @Override
                public SymbolInfo getSymbolCode() {
                    return orderSymbol;
                }

                @Override
                public Amount getOrderQty() {
                    return orderQty;
                }

                @Override
                public ExecutionType getOrderType() {
                    return orderType;
                }

                @Override
                public FixedDecimal getOrderPrice() {
                    return orderPrice;
                }

                @Override
                public SettlementType getOrderDiv() {
                    return orderDiv;
                }

                @Override
                public FixedDecimal getTriggerPrice() {
                    return triggerPrice;
                }

                @Override
                public Side getBuySellType() {
                    return buySellType;
                }

                @Override
                public Amount getOpenClose() {
                    return openClose;
                }

                @Override
                public OrderStatus getOrderStatus() {
                    return orderStatus;
                }

                @Override
                public Amount getSlippage() {
                    return slippage;
                }

                @Override
                public Amount getAcceptSpread() {
                    return acceptSpread;
                }

                @Override
                public Amount getPipSpread() {
                    return pipSpread;
                }

                @Override
                public ExpireType getOrderExpireType() {
                    return orderExpireType;
                }

                @Override
                public SimpleDate getOrderExpireDate() {
                    return orderExpireDate;
                }

                @Override
                public ExpireTime getOrderExpireTime() {
                    return orderExpireTime;
                }

                @Override
                public FixedDecimal getAdjPrice() {
                    return adjPrice;
                }

                @Override
                public FixedDecimal getActivatePrice() {
                    return activatePrice;
                }

                @Override
                public DateTime getActivateDateTime() {
                    return activateDateTime;
                }

                @Override
                public FixedDecimal getExecPrice() {
                    return execPrice;
                }

                @Override
                public Amount getExecQty() {
                    return execQty;
                }

                @Override
                public String getPositionId() {
                    return positionId;
                }

                @Override
                public DateTime getOrderCancelDateTime() {
                    return orderCancelDateTime;
                }

                @Override
                public HedgeFlag getStraddle() {
                    return straddle;
                }

                @Override
                public CloseSequence getCloseSeq() {
                    return closeSeq;
                }

                @Override
                public PostponeOption getCloseOption() {
                    return closeOption;
                }

                @Override
                public Amount getCorrectableFlag() {
                    return correctableFlag;
                }

                @Override
                public Amount getCancelableFlag() {
                    return cancelableFlag;
                }

                @Override
                public SymbolInfo getActivateSymbolCode() {
                    return activateSymbolCode;
                }

                @Override
                public BidAskSide getActivateTargetRate() {
                    return activateTargetRate;
                }
            });
        }
        return (OrderData[]) list.toArray(new OrderData[list
                .size()]);
    }

    /**
     * Inflates the bar holding the related-position, modify and cancel buttons and styles each
     * with 3 and 0. updateRightBottomBar later restyles them as enabled with 1 or as disabled.
     */
    private View initFooterLayout() {
        LayoutInflater inflater = LayoutInflater.from(getMainActivity());
        View view = inflater.inflate(R.layout.order_detail_bottom_bar, null,
                true);

        mBarButtonShowRelationPosition = (Button) view
                .findViewById(R.id.btn_related_position);
        getThemeManager().formatBottomBarBtn(mBarButtonShowRelationPosition, 3, 0);
        mBarButtonmodifyOrder = (Button) view
                .findViewById(R.id.btn_modify_order);
        getThemeManager().formatBottomBarBtn(mBarButtonmodifyOrder, 3, 0);
        mBarButtonCancelOrder = (Button) view
                .findViewById(R.id.btn_cancel_order);
        getThemeManager().formatBottomBarBtn(mBarButtonCancelOrder, 3, 0);

        return view;
    }

    /**
     * Enables each bar button when any sub-order qualifies: related position for a non-empty
     * position ID, modify for correctableFlag 1, cancel for cancelableFlag 1. A null orders
     * disables all three. For example, sub-orders with cancel flags 0 and 1 enable cancel.
     */
    private void updateRightBottomBar() {
        boolean enableRelativePositon = false;
        if (orders != null) {
            for (OrderData order : orders) {
                if (order.getPositionId() != null
                        && !order.getPositionId().equals("")) {
                    enableRelativePositon = true;
                    break;
                }
            }
        }

        if (enableRelativePositon) {
            mBarButtonShowRelationPosition.setEnabled(true);
            getThemeManager().formatBottomBarBtn(mBarButtonShowRelationPosition, 3, 1);
        } else {
            mBarButtonShowRelationPosition.setEnabled(false);
            getThemeManager().formatDisableBottomBarBtn(mBarButtonShowRelationPosition, 3);
        }

        boolean existCorrectableFlag = false;
        if (orders != null) {
            for (OrderData order : orders) {
                if ((int) order.getCorrectableFlag().value == 1) {
                    existCorrectableFlag = true;
                    break;
                }
            }
        }

        if (existCorrectableFlag) {
            mBarButtonmodifyOrder.setEnabled(true);
            getThemeManager().formatBottomBarBtn(mBarButtonmodifyOrder, 3, 1);
        } else {
            mBarButtonmodifyOrder.setEnabled(false);
            getThemeManager().formatDisableBottomBarBtn(mBarButtonmodifyOrder, 3);
        }

        boolean existCancelableFlag = false;
        if (orders != null) {
            for (OrderData order : orders) {
                if ((int) order.getCancelableFlag().value == 1) {
                    existCancelableFlag = true;
                    break;
                }
            }
        }

        if (existCancelableFlag) {
            mBarButtonCancelOrder.setEnabled(true);
            getThemeManager().formatBottomBarBtn(mBarButtonCancelOrder, 3, 1);
        } else {
            mBarButtonCancelOrder.setEnabled(false);
            getThemeManager().formatDisableBottomBarBtn(mBarButtonCancelOrder, 3);
        }
    }

    private void setupView() {
        // This must come first, because initFooterLayout creates the three buttons that get
        // listeners below.
        addLayoutToRightSecondBar(initFooterLayout());

        // Setup ListView
        mListView = (CustomListView) findViewById(R.id.datail_list);

        mOrderDetailAdapter = new OrderDetailAdapter(getContext(), null);
        mListView.setAdapter(mOrderDetailAdapter);

        // Setup Click Listener for bottom bar items.
        mBarButtonShowRelationPosition.setOnClickListener(this::openPositionDetail
        );
        mBarButtonmodifyOrder.setOnClickListener(this::closeOrModifyOrder
        );
        mBarButtonCancelOrder.setOnClickListener(this::showCancelOrderSheet
        );
    }

    private void updateNextPreviousIconStatus() {
        // Page up is off at the first order, and page down is off when the cursor has no next
        // order.
        setEnabledPageUpDown(!bundleModel.cursor.isHead(), bundleModel.cursor.hasNext());
    }

    /**
     * Opens the position of the first sub-order with a non-empty position ID, passed as
     * position_id. Nothing happens during a transition, while loading, or when no sub-order has a
     * position.
     */
    void openPositionDetail(View v) {
        if (isChangingScreen())
            return;

        if (orders == null)
            return;

        String positionId = null;
        for (OrderData order : orders) {
            if (order.getPositionId() != null
                    && !order.getPositionId().equals("")) {
                positionId = order.getPositionId();
                break;
            }
        }

        if (positionId == null)
            return;

        Bundle bundle = new Bundle();
        bundle.putString("position_id", positionId);
        PositionDetailContentLayout layout = new PositionDetailContentLayout(
                getMainActivity(), bundle);
        openNextScreen(layout, null);
    }

    /**
     * Opens an edit screen for the shown sub-order's order ID. The order group from the order
     * events store is validated first. A non-null result is a string resource ID whose text is
     * shown as an error, and the screen stays.
     */
    void closeOrModifyOrder(View v) {
        if (isChangingScreen())
            return;

        if (orders == null)
            return;

        String orderId = orders[index].getOrderId();
        OrderGroup group = getMainActivity().raptor.orderEvents.findOrderGroup(orderId);

        Amount status = group.validate();

        if (status != null) {
            getMainActivity().getHelper().showErrorDialog(null,
                    getString((int) status.value),
                    getString(R.string.ALERTVIEW_BUTTON_CLOSE), null);
            return;
        }

        // The screen choice rests on the group's first sub-order, not on the one being shown.
        boolean isBuyOrderMethod = group.first
                .getPositionId() != null
                && !group.first.getPositionId().isEmpty();

        Bundle bundle = new Bundle();
        bundle.putString("orderId", orderId);

        // Orders tied to a position are modified on the close order screen
        BaseContentGroupLayout layout = isBuyOrderMethod ? new CloseOrderLayout(
                getMainActivity(), bundle) : new OpenOrderLayout(
                getMainActivity(), bundle);
        openNextScreen(layout, null);
    }

    /**
     * Shows a one-option action sheet. Picking the confirm entry cancels the order of the shown
     * sub-order, unless orders was cleared since the sheet opened.
     */
    void showCancelOrderSheet(View v) {
        if (isChangingScreen())
            return;

        confirmCancelOrderActionSheetArr[0] = getString(R.string.CANCEL_ORDER_CONFIRM_BUTTON);
        displayActionSheet(confirmCancelOrderActionSheetArr,
                (dialog, which) -> {
                    if (confirmCancelOrderActionSheetArr[which].equals(getString(R.string.CANCEL_ORDER_CONFIRM_BUTTON))) {
                        if (orders != null) {
                            executeOrderDelete(orders[index].getOrderId());
                        }
                    }
                }, getThemeManager());
    }

    /**
     * Sends the order ID in a one-element orderIds list to the delete service. The same callback
     * type, built with 1, is attached both through then and as the receiver.
     */
    private void executeOrderDelete(String orderId) {
        hideProgress();
        progressDialog = mMainActivity.showProgress();

        HttpRequest req = mMainActivity.raptor.createCompanyRequest(
                "/condor-server-ws/services/orderDeleteService/executeOrderDelete");
        JSONArray arr = new JSONArray();
        arr.put(orderId);
        try {
            req.body.json.put("orderIds", arr);
        } catch (JSONException e) {
        }
        mMainActivity.raptor.startRequest(req)
                .then(new OrderDetailRequestCallback(this, 1)).receiver = new OrderDetailRequestCallback(this, 1);
    }

    /**
     * Closes this screen and passes Boolean.TRUE back to the previous one.
     */
    void finishCancelDone(View view) {
        backToPreviousScreen(Boolean.TRUE);
    }

    /**
     * Ends the spinner first, then shows the cancel-done message. Its close button leaves the
     * screen through finishCancelDone.
     */
    void showCancelDoneDialog() {
        hideProgress();
        showErrorDialog(null,
                getString(R.string.CANCEL_ORDER_DONE_MESSAGE),
                getString(R.string.ALERTVIEW_BUTTON_CLOSE),
                this::finishCancelDone);
    }

    // Called when the cursor's target changes
    void onSelectionChanged(Event event) {
        // The new order starts on its first sub-order, since it may have fewer sub-orders than the
        // old index allows.
        index = 0;
    }

    /**
     * A child screen may have changed the order, so the cursor list is rebuilt, the cache is
     * dropped and the order is fetched afresh. isBack then keeps onResumeScreen and the next
     * connected event from repeating the load.
     */
    @Override
    public void onBackFromNextScreen(Object responseData) {
        super.onBackFromNextScreen(responseData);
        isBack = true;
        bundleModel.rebuild();
        orderMap.clear();
        showOrderDetail();
    }

    // ================================================================
    // Lifecycle
    // ================================================================

    /**
     * Registers the connection status and order event subscribers.
     */
    @Override
    public void onResumeScreen() {
        super.onResumeScreen();
        // On a fresh resume, the bar buttons are disabled and a spinner is shown.
        // handleConnectionStatus replaces it when a connected event loads the order.
        if (!isBack) {
            orders = null;
            updateRightBottomBar();
            hideProgress();
            progressDialog = mMainActivity.showProgress();
        }

        TradingClient r = getMainActivity().raptor;
        Subscription subscription = r.subscribe(this::handleConnectionStatus);
        handlerList.add(subscription);
        Subscription subscription1 = r.orderEvents.notifier.subscribe(this::handleOrderEvent
        );
        handlerList.add(subscription1);
    }

    /**
     * Releases every subscription registered in onResumeScreen.
     */
    @Override
    public void onPauseScreen() {
        super.onPauseScreen();
        // This disposal pairs with the subscriptions made in onResumeScreen. The cache is cleared
        // so the next resume fetches current data.
        handlerList.disposeAll();
        hideProgress();
        orderMap.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handlerList.disposeAll();
        hideProgress();
    }

    // ================================================================
    // Callback handlers
    // ================================================================

    /**
     * Subscriber for connection state changes.
     */
    void handleConnectionStatus(Event event) {
        // A connected event rebuilds the cursor and loads unless the screen has just come back
        // from a child, in which case it only clears the flag. Each disconnect or reconnect state
        // clears orders, which disables the bar buttons, and ends the spinner. Other event names
        // are ignored.
        switch (event.name) {
            case "connected":
                if (!isBack) {
                    bundleModel.rebuild();
                    showOrderDetail();
                } else
                    isBack = false;
                break;
            case "disconnected":
            case "cantreconnect":
            case "reconnecting":
                orders = null;
                updateRightBottomBar();
                hideProgress();
                break;
            default:
        }
    }

    /**
     * Subscriber for the order stream.
     * Reacts to insert / remove / update of orders and refreshes
     * the cached {@code orderMap} and the visible detail if the affected
     * order matches the currently-selected ID.
     */
    void handleOrderEvent(Event event) {
        OrderData order = (OrderData) event.source;

        // When the bundle model is scoped to a position, events for orders without a position or
        // with a different one are dropped.
        if (bundleModel.positionId != null
                && (order.getPositionId() == null || !order.getPositionId()
                .equals(bundleModel.positionId)))
            return;

        switch (event.name) {
            case "insert":
                bundleModel.rebuild();
                showOrderDetail();
                break;
            case "remove":
                bundleModel.rebuild();
                // The cache entry is dropped so showOrderDetail cannot render the removed order
                // from it.
                orderMap.remove(order.getOrderId());
                showOrderDetail();
                break;
            case "update":
                // An update patches the cached sub-order with the same sub type in place. It then
                // re-renders, at the current index, only when that order is the one on screen.
                // Orders not in the cache only update the paging arrows.
                bundleModel.rebuild();
                updateNextPreviousIconStatus();

                OrderData[] orderArr = orderMap.get(order.getOrderId());

                if (orderArr == null)
                    break;

                for (int i = 0; i < orderArr.length; i++) {
                    if (orderArr[i]
                            .getOrderSubId() == order.getOrderSubId()) {
                        orderArr[i] = order;
                        break;
                    }
                }

                // The array was changed in place; put keeps it under the same order ID.
                orderMap.put(order.getOrderId(), orderArr);

                if (bundleModel.cursor.getSelectedID().equals(
                        order.getOrderId()))
                    refreshView(orderArr[index]);
                break;
        }
    }

    /**
     * Shows the segment only for two or three sub-orders. Each button is labelled with its sub
     * type minus the IF- prefix, and the third is hidden when there are two. For example, two
     * sub-orders with index 1 check the second button and hide the third.
     */
    private void updateOrderMethodSegment() {
        if (orders == null)
            return;

        int count = orders.length;

        LinearLayout segmentWrapper = (LinearLayout) mViewContainer.findViewById(R.id.segment_container);

        if (count > 1) {
            segmentWrapper.setVisibility(View.VISIBLE);

            if (count >= 2) {
                SegmentedButton method0 = (SegmentedButton) mViewContainer
                        .findViewById(R.id.order_detail_method_0);
                method0.setVisibility(View.VISIBLE);
                method0.setText(OrderSubType.labelOf(
                        orders[0].getOrderSubId()).replace("IF-", ""));
                SegmentedButton method1 = (SegmentedButton) mViewContainer
                        .findViewById(R.id.order_detail_method_1);
                method1.setVisibility(View.VISIBLE);
                method1.setText(OrderSubType.labelOf(
                        orders[1].getOrderSubId()).replace("IF-", ""));

                SegmentedButton method2 = (SegmentedButton) mViewContainer
                        .findViewById(R.id.order_detail_method_2);
                if (count == 3) {
                    method2.setVisibility(View.VISIBLE);
                    method2.setText(OrderSubType.labelOf(
                            orders[2].getOrderSubId()).replace("IF-", ""));
                } else {
                    method2.setVisibility(View.GONE);
                }

            }

            // Muting stops the change listener from calling showOrderDetail, which would come back
            // here.
            isDontFireEvent = true;
            switch (index) {
                case 0:
                    mOrderMethodSeg.check(R.id.order_detail_method_0);
                    break;
                case 1:
                    mOrderMethodSeg.check(R.id.order_detail_method_1);
                    break;
                case 2:
                    mOrderMethodSeg.check(R.id.order_detail_method_2);
                    break;
            }
            isDontFireEvent = false;

        } else {
            segmentWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the detail response on the UI thread through post. It parses the first entry of
     * orderDetailDtos and drops it if the cursor moved meanwhile; otherwise it caches it under the
     * requested ID and renders it. Returns null.
     */
    public Object onOrderDetailLoaded(Object result, String selected) {
                    post(() -> {
                        JSONArray array = ((RawResponse) result).parseJson().optJSONArray(
                                "orderDetailDtos");
                        OrderData[] loaded = createOrderFromJson(array.optJSONObject(0));

                        // Check if the user selected another order meanwhile
                        if (!selected.equals(bundleModel.cursor.getSelectedID()))
                            return;

                        orders = loaded;
                        orderMap.put(selected, orders);

                        // A sub type from the init Bundle picks the starting index once, then is
                        // cleared so later loads keep the user's choice. For example, a requested
                        // sub type found at position 2 sets index to 2.
                        if (orderSubId != null) {
                            for (int i = 0; i < orders.length; i++) {
                                if (orders[i]
                                        .getOrderSubId() == orderSubId) {
                                    index = i;
                                    break;
                                }
                            }
                            orderSubId = null;
                        }
                        refreshView(orders[index]);
                        hideProgress();
                    });
                    return null;
    }

    /**
     * Ends the spinner and shows the text TradingClient.describeError gives for the failed detail
     * request.
     */
    void showOrderDetailError(Object tag) {
                    hideProgress();
                    mMainActivity.getHelper().showErrorDialog(getString(R.string.dialog_title_error),
                            TradingClient.describeError(tag),
                            getString(R.string.label_ok),
                            null);
    }

    /**
     * Same handling as the detail error, for a failed delete request, which leaves the screen
     * open.
     */
    void showOrderDeleteError(Object tag) {
                    hideProgress();
                    mMainActivity.getHelper().showErrorDialog(getString(R.string.dialog_title_error),
                            TradingClient.describeError(tag),
                            getString(R.string.label_ok), null);
    }
}
