/*
 * Shows a paged, sortable list of past orders. A condition header chooses the date range, symbol,
 * order type and side, and an update button reloads the list. Each load posts a JSON search
 * request with the condition, page index and sort keys, turns each returned row into a JSON-backed
 * OrderData, drops rows already listed, and sorts again on the client. The saved condition and
 * sort order are restored when the screen is built and written back in onDestroy. Tapping a row
 * opens the detail screen with the listed order ids, and a throttle gate blocks repeated taps
 * until the user comes back.
 */
package jp.ralvovik.v2.ui.order_history;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import currency.CurrencyFlagIcon;

import app.check.CommonUtils;

import app.settings.ThrottleGate;

import app.trading.Amount;
import app.trading.AppConfig;
import app.trading.DateTime;
import app.trading.ExpireTime;
import app.trading.ExpireType;
import app.trading.FixedDecimal;
import app.trading.HedgeFlag;
import app.trading.HttpRequest;
import app.trading.JsonFieldReader;
import app.trading.OrderBook;
import app.trading.OrderStatus;
import app.trading.OrderSubType;
import app.trading.ExecutionType;
import app.trading.PostponeOption;
import app.trading.RawResponse;
import app.trading.SettlementType;
import app.trading.Side;
import app.trading.BidAskSide;
import app.trading.SimpleDate;
import app.trading.SymbolInfo;
import app.trading.TradingClient;
import app.trading.CloseSequence;
import app.trading.OrderData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.ui.ChooserOption;
import jp.ralvovik.ui.Condition;
import jp.ralvovik.ui.ConditionHeaderListener;
import jp.ralvovik.ui.ConditionHeaderView;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.theme.ThemeManager;
import jp.ralvovik.v2.ui.common.adapter.PagingAdapter;
import jp.ralvovik.v2.ui.common.layout.CustomListView;
import jp.ralvovik.v2.ui.order_history.OrderHistoryConditionHeaderView.ConditionForOrderHistory;
import jp.ralvovik.v2.ui.order_history.OrderHistoryConditionHeaderView.OrderHistoryConditionInputLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint wants the standard view constructors; this screen is only built with an activity and a
 * Bundle, so the check is suppressed.
 */
@SuppressLint("ViewConstructor")
public class OrderHistoryContentLayout extends BaseContentGroupLayout {
    /**
     * Holds the live search condition; every request reads from it, and onDestroy saves it.
     */
    ConditionHeaderView conditionHeader;
    /**
     * Drives both the server sort keys and the client-side comparator; it starts newest-first
     * unless a saved code restores another value.
     */
    SortOrder sortOrder = SortOrder.EXECDATE_DESC;

    /**
     * Created lazily on the first resume while logged in, so it is null before that and tells
     * onResumeScreen whether the first load has run.
     */
    private OrderHistoryPagingAdapter adapter;
    
    private CustomListView listView;
    /**
     * At most one dialog is kept here; hideProgress dismisses it and clears the reference, so a
     * second dismiss does nothing.
     */
    private AlertDialog progressDialog;

    // 連続タップによる画面の多重遷移を防ぐ
    private final ThrottleGate fireControlTimer = new ThrottleGate();
    
    /**
     * The bundle goes to the base class, and the saved view settings decide the first sort order
     * and condition.
     */
    public OrderHistoryContentLayout(MainActivity mainActivity, Bundle bundle) {
        super(mainActivity, bundle);

        setRequireLogin(true);          // ログイン必要
        setEnabledFXService(false);     // FXサーバ接続不要
        setShowSecondBar(false);
        setRootScreenId(ScreenId.ORDER_HISTORY);

        // タイトルのセット
        setTitle(R.string.MENUITEM_ORDER_HISTORY);

        // 前回設定した条件などを復元する
        Map condition = mainActivity.getFXManager().getAppSettings().getViewSettings("ORDERHISTORY");
        // A missing settings map or key keeps the default newest-first order; a stored value must
        // be an Integer, or the cast fails.
        if (condition != null && condition.get("sortOrder") != null) {
            // ソート順
            sortOrder = SortOrder.getByCode((Integer) condition.get("sortOrder"));
        }

        // The same saved map also seeds the condition header, so sort order and filters come back
        // together.
        setupView(condition);
    }
    
    private void setupView(Map condition) {

        // ============================
        // 画面左トップ
        // ============================
        // ヘッダー
        View header = LayoutInflater.from(getContext()).inflate(R.layout.order_history_header, null);

        // All six column titles in the header take the theme's rectangle background color.
        int[] tvIds = new int[]{R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5, R.id.tv6};
        for (int tvId : tvIds) {
            ((TextView) header.findViewById(tvId)).setTextColor(getThemeManager().getColorFromKey("RECT_BACKGROUND_COLOR"));
        }
        // 背景にテーブルウのリピート画像をセットする
        Bitmap bm = getThemeManager().getBitmapFromKey("table_header_20");
        // The header is exactly as tall as the tile bitmap, and only X repeats, so the image tiles
        // across the width without stretching vertically.
        header.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bm.getHeight()));
        BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
        bd.setTileModeX(Shader.TileMode.REPEAT);
        header.setBackground(bd);
        // The column header and then the condition header are stacked in this container, in that
        // order.
        ViewGroup headerLayout = (LinearLayout) findViewById(R.id.layout_list_header);
        headerLayout.addView(header, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // ============================
        // コンディションヘッダー
        // ============================
        conditionHeader = new OrderHistoryConditionHeaderView(getContext(), condition);

        // One chooser entry per SortOrder constant, in enum order; each carries the constant as
        // its tag, which onChangeOrder casts back.
        List<ChooserOption> sortOrderList = new ArrayList<>();
        for (SortOrder s : Arrays.asList(SortOrder.values())) {
            // 並び順のコンボボックス
            addSortOrderItem(sortOrderList, s);
        }
        // Items must be set before the selected item, so the restored code can be matched to an
        // entry.
        conditionHeader.setSortOrderItems(sortOrderList.toArray(new ChooserOption[sortOrderList.size()]));
        // 保存されている条件をセットする
        conditionHeader.setSortOrderSelectedItem(sortOrder.text, sortOrder.code);

        // Every path through this listener ends in a page-1 reload, so the list resets to the top
        // after any condition change.
        conditionHeader.setConditionHeaderListener(new ConditionHeaderListener() {
            @Override
            public void onResetCondition() {
                // いまのコンディションを使用して検索する(ページは先頭に戻す)
                getOrderInformationByCondition();
            }

            // The input screen is given the current condition and calls back with the edited one,
            // which is then applied and searched.
            @Override
            public void onClickCondition() {
                // コンディション設定画面を表示する
                OrderHistoryConditionInputLayout subScreen = new OrderHistoryConditionInputLayout(
                        getMainActivity(),
                        conditionHeader.getCondition(),
                        condition -> applyCondition(condition));

                // この場合は画面を戻るとこの画面も抜ける
                subScreen.setRootScreenId(getScreenId());

                // Using this screen's id as the sub-screen's root means backing out of the input
                // screen also leaves this screen.
                openNextScreen(subScreen, null);
            }

            @Override
            public void onChangeOrder(ChooserOption option) {
                // The tag is the SortOrder stored by addSortOrderItem, so this cast holds for
                // items built in setupView.
                sortOrder = (SortOrder) option.tag;

                // 一覧の再取得を行う
                getOrderInformationByCondition();

                // 保存しておく
                OrderHistoryConditionHeaderView.ConditionForOrderHistory cond =
                        (OrderHistoryConditionHeaderView.ConditionForOrderHistory)conditionHeader.getCondition();
                // Writing the choice into the condition object is what lets onDestroy save the
                // sort order with the filters.
                cond.sortOrder = sortOrder;
            }

            // Setting the condition before the search matters, because the search reads the
            // header's condition.
            private void applyCondition(Condition condition) {
                // コンディションをセットする
                conditionHeader.setCondition(condition);
                // コンディションを使用して検索する(ページは先頭に戻す)
                getOrderInformationByCondition();
            }
        });
        headerLayout.addView(conditionHeader, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        
        // ============================
        // 画面左ボトム
        // ============================
        listView = (CustomListView) findViewById(R.id.list_rate);
        // With no rows the list shows the empty view instead.
        listView.setEmptyView(findViewById(R.id.empty_view));
        // 画面右トップの更新ボタン
        ImageView updBtn = new ImageView(getContext(), null, 0, R.style.btn_bottom_bar);
        updBtn.setImageResource(R.drawable.baseline_refresh_white_24);
        updBtn.setBackgroundResource(R.drawable.bg_gradient_state);
        updBtn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Horizontal padding of 5dp converted to pixels and truncated; at density 3.0 that is 15px
        // on each side.
        updBtn.setPadding((int) (getResources().getDisplayMetrics().density * 5.0F), 0,
                (int) (getResources().getDisplayMetrics().density * 5.0F), 0);
        // The update button reloads from page 1 with the current condition and sort order.
        updBtn.setOnClickListener(v -> getOrderInformationByCondition());

        addLayoutToRightTopBar(updBtn);
    }

    /**
     * 画面が戻ってきたときの処理
     * @param resultData 何かデータをセットしている場合
     */
    @Override
    public void onBackFromNextScreen(Object resultData) {
        // Clearing the flag re-enables row taps once the detail screen returns, since the click
        // handler sets it before navigating.
        fireControlTimer.blocked = false;
    }
    
    /**
     * Converts dp to pixels by screen density and truncates; 18dp at density 2.0 gives 36px, at
     * 1.5 gives 27px.
     */
    private int dp2px(float dp) {
        return (int) (dp * mMainActivity.getResources().getDisplayMetrics().density);
    }
    
    @Override
    public View onCreateContentLayout(Bundle bundle) {
        return LayoutInflater.from(getContext()).inflate(R.layout.rate_base, null);
    }

    @Override
    public void onResumeScreen() {
        super.onResumeScreen();

        // Without a login nothing is built or loaded, so the adapter stays null and the next
        // resume tries again.
        if (!getMainActivity().raptor.settings.loggedIn) {
            // ログイン中でない場合は処理を行わない
            return;
        }

        // The adapter, click handler and first search are set up only once; later resumes keep the
        // list as it is.
        if (adapter == null) {
            // ログイン中の場合は初回のデータ取得
            adapter = new OrderHistoryPagingAdapter(getContext());
            adapter.setOnItemClickListener((parent, view, position, id) -> {
                // Taps are dropped while the gate is throttled or blocked, so quick double taps
                // cannot open two detail screens.
                if (fireControlTimer.isThrottled()) return;
                fireControlTimer.blocked = true;
                // パラメーターを構築
                OrderData order = adapter.getItem(position);
                Bundle param = new Bundle();
                // The detail screen gets the tapped order's id and the numeric code of its sub id.
                param.putString("order_id", order.getOrderId());
                param.putInt("order_sub_id", order.getOrderSubId().code);
                String[] order_id_list = CommonUtils.mapToStringArray(adapter.getItems(), o -> ((OrderData) o).getOrderId());
                // An order id can appear on several rows with different sub ids, so the
                // LinkedHashSet removes repeats and keeps list order; rows (A,1),(A,2),(B,1) give
                // [A,B].
                param.putStringArrayList("order_id_list", new ArrayList<>(new LinkedHashSet<>(Arrays.asList(order_id_list))));
                // 取引履歴詳細画面に遷移させる
                OrderHistoryDetailContentLayout historyLayout = new OrderHistoryDetailContentLayout(getMainActivity(), param);
                openNextScreen(historyLayout, null);
            });
            // The adapter is attached before the first search, so the response can fill it
            // straight away.
            listView.setAdapter(adapter);

            // 履歴データの取得
            getOrderInformationByCondition();
        }
    }

    @Override
    public void onPauseScreen() {
        super.onPauseScreen();

        // Closing the dialog on pause keeps it from outliving the visible screen; a response that
        // arrives later only finds a null reference.
        hideProgress();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 画面を破棄する際にコンディションを保存
        ConditionForOrderHistory cond = (ConditionForOrderHistory)conditionHeader.getCondition();

        /*
         * 条件を保存する
         */
        cond.saveCondition(getFXManager().getAppSettings());

        // Runs after the save, so an open dialog is closed even while the screen is being torn
        // down.
        hideProgress();
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Code, tag and label all come from the enum constant; the tag is what the change listener
     * reads back.
     */
    private static void addSortOrderItem(List<ChooserOption> list, SortOrder sort) {
        list.add(new ChooserOption(sort.code, sort, sort.text));
    }

    /**
     * 条件に従って、取引履歴情報の取得
     */
    final void getOrderInformationByCondition() {
        // Every user-driven search starts at page 1; only the read-more footer asks for later
        // pages.
        getOrderInformationByCondition(1);
    }

    /**
     * 条件に従って、取引履歴情報の取得
     *
     * @param pageIndex ページ数
     */
    private void getOrderInformationByCondition(int pageIndex) {
        // 表示中のプログレスバーがあれば閉じる
        hideProgress();

        // プログレスバーの表示
        progressDialog = getMainActivity().showProgress();

        // Any previous dialog is closed first, so progressDialog only ever points to the dialog of
        // the latest request.
        HttpRequest req = getMainActivity().raptor
                .createCompanyRequest("/condor-server-ws/services/orderSearchService/getOrderInfomationByCondition");

        // テーブルコンディションの作成
        JSONObject tableResultConditionDto = new JSONObject();
        try {
            // Paging values go in as strings, 20 rows per page; the page index is 1-based.
            tableResultConditionDto.put("pageRowSize", Integer.toString(20));
        } catch (JSONException e) {
        }
        try {
            tableResultConditionDto.put("pageIndex", Integer.toString(pageIndex));
        } catch (JSONException e) {
        }
        try {
            // For newest-first both sort values are null, and org.json's put removes a key given
            // null, so no server sort keys are sent and the client comparator decides the order.
            tableResultConditionDto.put("sortname", sortOrder.sortName);
        } catch (JSONException e) {
        }
        try {
            tableResultConditionDto.put("sortorder", sortOrder.sortOrder);
        } catch (JSONException e) {
        }

        // コンディション取得
        ConditionForOrderHistory condition = (ConditionForOrderHistory) conditionHeader.getCondition();

        // コンディション作成
        JSONObject orderSearchConditionDto = new JSONObject();

        // 依頼日時開始時刻
        String orderReceivedDateTimeFrom = condition.getDateTimeRange().getStart().toDotString();
        // Both ends of the date range come from the condition's start and end as dot-formatted
        // strings and are always sent.
        try {
            orderSearchConditionDto.put("orderReceivedDateTimeFrom", orderReceivedDateTimeFrom);
        } catch (JSONException e) {
        }
        // 依頼日時終了時刻
        String orderReceivedDateTimeTo = condition.getDateTimeRange().getEnd().toDotString();
        try {
            orderSearchConditionDto.put("orderReceivedDateTimeTo", orderReceivedDateTimeTo);
        } catch (JSONException e) {
        }

        // Symbol, order type and side are optional filters, added only when the condition has
        // them, so null means no filter on that field.
        if (condition.getCPCode() != null) {
            // 通貨ペア
            String symbolCode = condition.getCPCode();
            try {
                orderSearchConditionDto.put("symbolCode", symbolCode);
            } catch (JSONException e) {
            }
        }

        if (condition.getOrderDiv() != null) {
            // 注文区分
            int orderDiv = condition.getOrderDiv() == SettlementType.CLOSE ? 4 : condition.getOrderDiv().code;
            try {
                orderSearchConditionDto.put("orderDiv", Integer.toString(orderDiv));
            } catch (JSONException e) {
            }
        }

        if (condition.getSide() != null) {
            // 売買区分
            int side = condition.getSide().code;
            try {
                orderSearchConditionDto.put("side", Integer.toString(side));
            } catch (JSONException e) {
            }
        }

        // The paging and sort object goes inside the search condition, and the search condition
        // then goes into the request's JSON body.
        try {
            orderSearchConditionDto.put("tableResultConditionDto", tableResultConditionDto);
        } catch (JSONException e) {
        }

        try {
            req.body.json.put("orderSearchConditionDto", orderSearchConditionDto);
        } catch (JSONException e) {
        }

        // The success callback is posted to the UI thread with the page index it was asked for;
        // failures go to the receiver, which posts an error dialog.
        getMainActivity().raptor.startRequest(req)
                .then(e -> {
                    post(() -> onOrderListResponse(pageIndex, e));
                    return null;
                }).receiver = this::postResponse;
    }

    /**
     * Symbol, order id and sub id are read once here. Every other getter reads the JSON again on
     * each call, so the returned OrderData stays backed by this JSONObject.
     */
    public static OrderData convertJsonToOrder(final TradingClient con, final JSONObject json) {
        // The reader is shared by all getters of the returned object, so it must keep both the
        // client and the JSON for as long as the order lives.
        final JsonFieldReader builder = new JsonFieldReader();
        builder.context = con;
        builder.json = json;
        final SymbolInfo cp = builder.readAccount("symbolCode");
        final String orderId = json.optString("orderId");
        final OrderSubType orderSubId = builder.readOrderSubType("orderSubId");

        return new OrderData() {
            @Override
            public String getId() {
                // Combines order id and sub id into one key; onOrderListResponse uses this key to
                // drop repeats across pages.
                return OrderBook.buildKey(orderId, orderSubId);
            }

            @Override
            public String getOrderId() {
                return orderId;
            }

            @Override
            public OrderSubType getOrderSubId() {
                return orderSubId;
            }

            @Override
            public Amount getVersion() {
                // Parsed again from the raw string on each call, like the other non-cached
                // getters.
                return Amount.parse(json.optString("version"));
            }

            @Override
            public Amount getAcceptSpread() {
                return builder.readValue("acceptSpread");
            }

            @Override
            public DateTime getActivateDateTime() {
                return builder.readDateTime("activateDateTime");
            }

            @Override
            public FixedDecimal getActivatePrice() {
                // Reading the activate price is left to OrderBook, which takes the whole reader
                // and not a single field name.
                return OrderBook.parseActivatePrice(builder);
            }

            @Override
            public SymbolInfo getActivateSymbolCode() {
                return builder.readAccount("activateSymbolCode");
            }

            @Override
            public BidAskSide getActivateTargetRate() {
                return BidAskSide.fromCode(builder.readString("activateTargetRate"));
            }

            @Override
            public FixedDecimal getAdjPrice() {
                // Every price getter formats by the cached symbol cp, so all prices of one order
                // use the same symbol's precision.
                return builder.readPriceAt("adjPrice", cp);
            }

            @Override
            public Side getBuySellType() {
                return builder.readSide("buySellType");
            }

            @Override
            public Amount getCancelableFlag() {
                return builder.readValue("cancelableFlag");
            }

            @Override
            public PostponeOption getCloseOption() {
                return builder.readPeriodType("closeOption");
            }

            @Override
            public CloseSequence getCloseSeq() {
                return builder.readOrderSide("closeSeq");
            }

            @Override
            public Amount getCorrectableFlag() {
                return builder.readValue("correctableFlag");
            }

            @Override
            public FixedDecimal getExecPrice() {
                return builder.readPriceAt("execPrice", cp);
            }

            @Override
            public Amount getExecQty() {
                return builder.readValue("execQty");
            }

            @Override
            public DateTime getExecuteDate() {
                return builder.readDateTime("executeDate");
            }

            @Override
            public Amount getOpenClose() {
                return builder.readValue("openClose");
            }

            @Override
            public DateTime getOrderCancelDateTime() {
                return builder.readDateTime("orderCancelDateTime");
            }

            @Override
            public SettlementType getOrderDiv() {
                return builder.readCurrency("orderDiv");
            }

            @Override
            public SimpleDate getOrderExpireDate() {
                return builder.readDate("orderExpireDate");
            }

            @Override
            public ExpireTime getOrderExpireTime() {
                return builder.readTime("orderExpireTime");
            }

            @Override
            public ExpireType getOrderExpireType() {
                return builder.readRate("orderExpireType");
            }

            @Override
            public FixedDecimal getOrderPrice() {
                return builder.readPriceAt("orderPrice", cp);
            }

            @Override
            public Amount getOrderQty() {
                return builder.readValue("orderQty");
            }

            @Override
            public DateTime getOrderReceivedDate() {
                return builder.readDateTime("orderReceivedDate");
            }

            @Override
            public OrderStatus getOrderStatus() {
                return builder.readQuantityType("orderStatus");
            }

            @Override
            public ExecutionType getOrderType() {
                return builder.readOrderType("orderType");
            }

            @Override
            public Amount getPipSpread() {
                return builder.readValue("pipSpread");
            }

            @Override
            public String getPositionId() {
                return builder.readString("positionId");
            }

            @Override
            public Amount getSlippage() {
                return builder.readValue("slippage");
            }

            @Override
            public HedgeFlag getStraddle() {
                return builder.readStatus("straddle");
            }

            @Override
            public SymbolInfo getSymbolCode() {
                // Returns the cached symbol; the CP_ASC comparator and each row's flags read it,
                // so it costs no new parse.
                return cp;
            }

            @Override
            public FixedDecimal getTriggerPrice() {
                return builder.readPriceAt("triggerPrice", cp);
            }
        };
    }

    /**
     * Closes any progress dialog before the error dialog, so the two never show together.
     */
    void reportLoadError(Object err) {
        hideProgress();
        showErrorDialog(null,
                TradingClient.describeError(err),
                getString(R.string.ALERTVIEW_BUTTON_CLOSE), null);
    }

    // エラー表示はUIスレッドで行う
    void postResponse(Object data) {
        // The receiver may be called off the UI thread, so the dialog is posted to this view's
        // thread.
        post(() -> reportLoadError(data));
    }

    /**
     * Collects the same combined key that the duplicate check compares.
     */
    static void addOrderIdToSet(Set<String> ids, OrderData order) {
        ids.add(order.getId());
    }

    /**
     * 条件入力後のサーバー処理
     */
    public void onOrderListResponse(int pageIndex, Object response) {
        // 表示中のプログレスバーがあれば閉じる
        hideProgress();

        // 重複した情報はリストから除外するための情報をデータセットに保持
        Set<String> ids = new HashSet<>();
        // Only later pages are checked against rows already listed; for page 1 the set stays empty
        // and every returned row is kept.
        if (pageIndex > 1) {
            for (OrderData order : adapter.getItems()) {
                addOrderIdToSet(ids, order);
            }
        }

        List<OrderData> list = new ArrayList<>();
        // The response is read as a RawResponse, and its orderSearchDtos array gives one OrderData
        // per element.
        JSONObject json = ((RawResponse) response).parseJson();
        JSONArray orderSearchDtos = json.optJSONArray("orderSearchDtos");
        for (int i = 0; i < orderSearchDtos.length(); i++) {
            JSONObject orderSearchDto = orderSearchDtos.optJSONObject(i);

            final OrderData order = convertJsonToOrder(getMainActivity().raptor, orderSearchDto);
            // 重複除外
            if (!ids.contains(order.getId())) {
                list.add(order);
            }
        }

        // 作成したデータをセット
        adapter.rebuild(json.optJSONObject("pagingResultDto"), list);

        // 並び替えを行う
        adapter.sort(sortOrder);
        // 画面を更新させる
        adapter.notifyDataSetChanged();
        // 先頭ページの場合は一覧の表示位置を一番上に戻す(コンディション変更や更新ボタンを押したとき)
        if (pageIndex == 1) {
            // Only page-1 loads (condition change, sort change or update button) scroll to the
            // top; read-more keeps the user's place.
            listView.setSelection(0);
        }
    }

    /**
     * An inner class, so it can reach the list view and the search method to load more pages and
     * manage the footer.
     */
    public class OrderHistoryPagingAdapter extends PagingAdapter<OrderData> {
        private AdapterView.OnItemClickListener listener;

        public OrderHistoryPagingAdapter(Context context) {
            super(context);
        }

        public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
            this.listener = listener;
        }

        /**
         * Recycled rows are reused, and only missing views are built, as clickable and focusable
         * item layouts.
         */
        @Override
        public View getView(final int position, View view) {
            if (view == null) {
                // 未作成の場合は作成
                view = new OrderHistoryPagingItemLayout(mainActivity);
                view.setClickable(true);
                view.setFocusable(true);
            }

            // 行項目データをセットする
            ((OrderHistoryPagingItemLayout)view).setItem(getItem(position));
            
            // The click handler is set again on each bind because a recycled view now shows a
            // different position; the parent is null and the position doubles as the id.
            if (listener != null) {
                final View v = view;
                // リスナが指定されている場合は行のクリックをリスナに通知する
                view.setOnClickListener(view1 -> listener.onItemClick(null, v, position, position));
            }
            return view;
        }

        /**
         * Sorts the adapter's list in place; the caller must notify the adapter afterwards, as
         * onOrderListResponse does.
         */
        public void sort(final SortOrder sort) {
            // ここで並べ替えを行う
            Collections.sort(list, (l, r) -> {
                // Newest-first compares r to l, so later receive dates and, on ties, larger order
                // ids come first.
                if (sort == SortOrder.EXECDATE_DESC) {
                    // 新しい順
                    int res = r.getOrderReceivedDate().compareMillis(l.getOrderReceivedDate());
                    if (res != 0) return res;
                    res = r.getOrderId().compareTo(l.getOrderId());
                    if (res != 0) return res;
                } else {
                    // 通貨ペア順
                    int idtd1 = (int) (l.getSymbolCode().symbolSequence - r.getSymbolCode().symbolSequence);
                    if (idtd1 != 0) return idtd1;
                    // Inside one symbol, rows go oldest first, then by ascending order id.
                    int idtd2 = l.getOrderReceivedDate().compareMillis(r.getOrderReceivedDate());
                    if (idtd2 != 0) return idtd2;
                    int idtd3 = l.getOrderId().compareTo(r.getOrderId());
                    if (idtd3 != 0) return idtd3;
                }
                // The last tie-breaker in both modes is the sub id, ascending, so rows of one
                // order keep a fixed order.
                return l.getOrderSubId().compareTo(r.getOrderSubId());
            });
        }

        /**
         * Asks for the page after the adapter's current one with the same condition and sort
         * order.
         */
        void onReadMoreClick(View view) {
            // コンディションを使用して次のページを取得
            getOrderInformationByCondition(this.getPageIndex() + 1);
        }

        @Override
        public void addReadMore() {
            // The footer is added only if none is present, so repeated loads do not stack
            // read-more buttons; the adapter is then attached again.
            if (listView.getFooterViewsCount() <= 0) {

                // ==================================
                // 次のページを読み込むのボタン画像
                // ==================================
                listView.addFooter(v -> onReadMoreClick(v));
                listView.setAdapter(adapter);
            }
        }

        @Override
        public void removeReadMore() {
            // Called when there are no more pages, so the read-more button goes away.
            listView.removeFooter();
        }

    }

    /**
     * One history row: symbol text, two currency flags, receive time, order type, side, cross
     * flag, a condition summary and quantity.
     */
    public class OrderHistoryPagingItemLayout extends LinearLayout {
        private MainActivity mainActivity;
        private TextView textCp;
        private ImageView flagL;
        private ImageView flagR;
        private TextView textOrderDateTime;
        private TextView textOrderDiv;
        private TextView textBuySell;
        private TextView textStraddle;
        private TextView textOrderType;
        private TextView textOrderQty;

        public OrderHistoryPagingItemLayout(MainActivity mainActivity) {
            super(mainActivity);
            this.mainActivity = mainActivity;
            setupView();
        }

        public void setupView() {

            // Inflates into this layout itself, so the found views are this row's children.
            View v = LayoutInflater.from(getContext()).inflate(R.layout.order_history_item, this, true);
            this.textCp = v.findViewById(R.id.currency_pair);
            this.flagL = v.findViewById(R.id.po_flag1);
            this.flagR = v.findViewById(R.id.po_flag2);
            this.textOrderDateTime = v.findViewById(R.id.tv_orderDatetime);
            this.textOrderDiv = v.findViewById(R.id.type);
            this.textBuySell = v.findViewById(R.id.po_bid_ask);
            this.textStraddle = v.findViewById(R.id.tv_cross_order);
            this.textOrderType = v.findViewById(R.id.tv_execution_condition);
            this.textOrderQty = v.findViewById(R.id.tv_lot_Number);

            // With that config flag the two flags become fixed 18dp squares with no margins, in
            // place of the layout's own size.
            if (AppConfig.getBoolean("newLionDesign", Boolean.FALSE)) {
                LinearLayout.LayoutParams flagParam = new LinearLayout.LayoutParams(dp2px(18), dp2px(18));
                flagParam.setMargins(0, 0, 0, 0);
                flagL.setLayoutParams(flagParam);
                flagR.setLayoutParams(flagParam);
            }
        }

        /**
         * Anything other than an OrderData is ignored and leaves the row as it was.
         */
        public void setItem(Object obj) {
            // データの取得
            if (!(obj instanceof OrderData)) return;

            ThemeManager themeManager = mainActivity.getThemeManager();
            OrderData order = (OrderData) obj;
            // 通貨ペアの表示
            this.textCp.setText(order.getSymbolCode().symbolText);
            // 通貨ペアのフラグの表示
            flagL.setImageBitmap(((CurrencyFlagIcon) order.getSymbolCode().currencyPair.base).getFlagBitmap(themeManager));
            flagR.setImageBitmap(((CurrencyFlagIcon) order.getSymbolCode().currencyPair.quote).getFlagBitmap(themeManager));
            // 依頼日時
            DateTime receiptDate = order.getOrderReceivedDate();
            // A missing receive time shows as a dash.
            textOrderDateTime.setText(receiptDate != null ? receiptDate.toShortString() : "-");
            // 注文区分
            textOrderDiv.setText(order.getOrderDiv().shortLabel);
            // 売買区分
            if (order.getBuySellType() == Side.BUY) {
                themeManager.setupBuyLabel(textBuySell);
            } else {
                themeManager.setupSellLabel(textBuySell);
            }
            textBuySell.setText(order.getBuySellType().label);
            // クロス区分
            textStraddle.setText(order.getStraddle().shortLabel);

            // 条件
            StringBuilder sb = new StringBuilder();
            // The summary starts with the order's label and a space; the switch may add a price or
            // a pip spread.
            sb.append(ExecutionType.orderLabel(order));
            sb.append(" ");
            // 注文種別の定義順で分岐する
            switch (order.getOrderType().ordinal()) {
                case 0:
                case 4:
                    if (order.getExecPrice() != null) {
                        sb.append(order.getExecPrice());
                    }
                    break;

                case 1:
                    // For streaming sub ids the fill price is preferred and the order price is the
                    // fallback.
                    if (order.getOrderSubId().streaming) {
                        // ストリーミング
                        if (order.getExecPrice() != null) {
                            sb.append(order.getExecPrice());
                        } else if (order.getOrderPrice() != null) {
                            sb.append(order.getOrderPrice());
                        }
                    } else {
                        // 指値
                        if (order.getOrderPrice() != null) {
                            sb.append(order.getOrderPrice());
                        } else if (order.getPipSpread() != null) {
                            sb.append(order.getPipSpread());
                            sb.append("pips");
                        }
                    }
                    break;

                case 2:
                case 6:
                case 9:
                case 11:
                    // These types show the trigger price, or a pip spread with a "pips" suffix
                    // when no trigger price is set.
                    if (order.getTriggerPrice() != null) {
                        sb.append(order.getTriggerPrice());
                    } else if (order.getPipSpread() != null) {
                        sb.append(order.getPipSpread());
                        sb.append("pips");
                    }
                    break;

                case 5:
                case 8:
                    if (order.getOrderPrice() != null) {
                        sb.append(order.getOrderPrice());
                    } else if (order.getPipSpread() != null) {
                        sb.append(order.getPipSpread());
                        sb.append("pips");
                    }
                    break;

                case 3:
                case 10:
                    if (order.getAdjPrice() != null) {
                        sb.append(order.getAdjPrice());
                    }
                    break;

                case 12:
                    if (order.getActivatePrice() != null) {
                        sb.append(order.getActivatePrice());
                    }
                    break;

                default:
                    break;
            }
            // The trim removes the trailing space when no price was added, so a label alone shows
            // without it.
            textOrderType.setText(sb.toString().trim());

            // 注文数量
            textOrderQty.setText(order.getOrderQty().formatWithCommas());
        }
    }

    /**
     * Each constant carries the chooser code, the display text and the server sort name and
     * direction; the newest-first constant sends null for both, leaving the order to the client.
     */
    public enum SortOrder {
        // 番号, 表示テキスト, SQLのSortName, SQLのSortOder
        EXECDATE_DESC(0, "新しい順", null,             null),            // 新しい順
        CP_ASC       (1, "通貨ペア順",   "symbolCode",  "ASC"),           // 通貨ペア順
        ;

        public final int  code;
        public final String text;
        public final String sortOrder;
        public final String sortName;

        /**
         * The constructor takes sort name before direction, the same order as the constants'
         * arguments.
         */
        SortOrder(int code, String text, String sortName, String sortOrder) {
            this.code = code;
            this.text = text;
            this.sortName = sortName;
            this.sortOrder = sortOrder;
        }

        /**
         * Returns null for a code that no constant has.
         */
        public static SortOrder getByCode(int code) {
            for (SortOrder d : values()) {
                if (d.code == code) {
                    return d;
                }
            }
            return null;
        }

        /**
         * Non-numeric input and unknown codes both give null.
         */
        public static SortOrder parse(String str) {
            try {
                return getByCode(Integer.parseInt(str));
            } catch (NumberFormatException e) {
                return null;
            }
        }

        /**
         * Texts are returned in declaration order, matching the chooser items built in setupView.
         */
        public static String[] getTextArray() {
            List<String> res = new ArrayList<>();
            for (SortOrder value : SortOrder.values()) {
                res.add(value.text);
            }
            return res.toArray(new String[res.size()]);
        }
    }
}
