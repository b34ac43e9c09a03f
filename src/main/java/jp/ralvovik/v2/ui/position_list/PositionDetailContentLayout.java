/*
 * Shows one trading position as a ten-row detail table, chosen by index from a filtered and sorted
 * position list that the user can page up and down through. onCreateContentLayout reads the index,
 * sort order, filter condition and optional single position id from a Bundle and seeds a
 * PositionListAdapter. onResumeScreen subscribes to four event streams on the trading client, and
 * onPauseScreen and onDestroy dispose them through one shared DisposeBag. Connection, position,
 * order-map and profit events rebuild or patch the adapter and keep mPosition pointing at the
 * displayed position, then refreshView rebuilds the rows, the paging arrows and the footer
 * buttons.
 */
package jp.ralvovik.v2.ui.position_list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import app.logging.DisposeBag;
import app.logging.Event;
import app.logging.EventBus;
import app.logging.Subscription;
import app.trading.KaikeiResult;
import app.trading.KaikeiSummary;
import app.trading.Position;
import app.trading.PositionData;
import app.trading.TradingClient;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.OnPageMoveListener;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.ui.common.layout.CustomListView;
import jp.ralvovik.v2.ui.dealing_history.adapter.DealingHistoryDetailAdapter;
import jp.ralvovik.v2.ui.order.close.CloseOrderLayout;
import jp.ralvovik.v2.ui.order.confirm.OrderConfirmDataInfo;
import jp.ralvovik.v2.ui.order_list.OrderListContentLayout;
import jp.ralvovik.v2.ui.position_list.adapter.PositionListAdapter;
import jp.ralvovik.v2.ui.position_list.adapter.PositionListItem;

/**
 * ポジション明細画面
 */
@SuppressLint("ViewConstructor")
public class PositionDetailContentLayout extends BaseContentGroupLayout {

    private static final String TAG = "PositionDetailContentLayout";

    /**
     * Number of rows refreshView builds; each index from 0 to 9 maps to exactly one case of its
     * switch, so changing this without adding cases would repeat the last row's values.
     */
    private final int MAX_NUM = 10;

    /**
     * The same activity passed to the superclass, kept typed as MainActivity so the theme manager
     * can style the footer buttons.
     */
    private MainActivity mContext;

    // 共通レイアウト
    private CustomListView mListView = null;
    private Button mBtnRelatedOrder;
    private Button mBtnCloseOrder;
    /**
     * Reused across refreshes: refreshView clears and refills this one list and hands it to the
     * adapter each time.
     */
    private List<OrderConfirmDataInfo> mItemList = null;
    private DealingHistoryDetailAdapter mPositionDetailAdapter;

    // ポジションリストのポジションとその状態
    private PositionListAdapter positionListAdapter;

    // 次画面から戻った時にtrueとする
    private boolean isBack;

    // ポジションリストの並び順
    private PositionListAdapter.SortOrder sortOrder;

    // ポジションリスト内で表示中のポジションの位置
    private int mPosition;
    // ポジション明細に表示するポジション 表示更新のたびに選択されたポジションで更新
    private PositionListItem mPositionListItem;

    /**
     * When non-null, the screen is narrowed to this one position: "connected" builds a list of at
     * most one entry, insert events are ignored, and removing this id returns to the root screen.
     */
    private String positionId;

    /**
     * Holds every subscription made in onResumeScreen, so one disposeAll call detaches all four
     * handlers at once.
     */
    private final DisposeBag handlerList = new DisposeBag();

    public PositionDetailContentLayout(final MainActivity context, final Object callbackObj) {
        super(context, callbackObj);
        mContext = context;
        setShowSecondBar(true);
        setRequireLogin(true);
        setRootScreenId(ScreenId.POSITION_LIST);
        setEnabledFXService(false);
        setTitle(R.string.SCREENNAME_POSITION_DETAIL);
        setEnabledPageUpDownFeature(true, new OnPageMoveListener() {
            // Moves to the next item in the sorted list without a bounds check here;
            // updateNextPreviousIconStatus disables the arrow at either end, which keeps mPosition
            // inside the list.
            @Override
            public void onPageDown() {
                // ポジションを下に遷移
                mPosition = mPosition + 1;
                refreshView();
            }

            // Mirror of onPageDown; at index 0 the up arrow is disabled, so mPosition should not
            // go below zero through this path.
            @Override
            public void onPageUp() {
                // ポジションを上に遷移
                mPosition = mPosition - 1;
                refreshView();
            }
        });

        // Creates the footer buttons and the detail list adapter, which updateRightBottomBar and
        // refreshView later use.
        setupView();
    }

    @Override
    public View onCreateContentLayout(Object obj) {
        Bundle extras = (Bundle) obj;
        // Reads the launch Bundle: "position" defaults to 0, "sort_order" to code 0, and
        // "position_id" to null, which means all positions that match the condition are pageable.
        mPosition = extras.getInt("position", 0);

        final int sort_order_code = extras.getInt("sort_order", 0);
        sortOrder = PositionListAdapter.SortOrder.getByCode(sort_order_code);

        final Bundle conditionBundle = extras.getBundle("condition");
        final PositionListConditionHeaderView.ConditionForPositionList condition = new PositionListConditionHeaderView.ConditionForPositionList(conditionBundle);

        positionListAdapter = new PositionListAdapter(getContext());

        final TradingClient raptor = getMainActivity().raptor;

        // Seeds the adapter with every position under the filter condition; narrowing to
        // positionId happens only when a "connected" event rebuilds the items.
        final Collection<PositionData> positions = ((HashMap) raptor.refreshState.positions).values();
        positionListAdapter.setCondition(condition, positions);

        this.positionId = extras.getString("position_id", null);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the superclass decides where the content view is attached.
        return inflater.inflate(R.layout.rate_base, null);
    }

    @Override
    public void onResumeScreen() {
        super.onResumeScreen();
        // Sets the button state from the current connection before any event arrives, since events
        // only fire on later changes.
        updateRightBottomBar();

        final TradingClient raptor = getMainActivity().raptor;
        Subscription refreshSubscription;
        // Each lambda captures this screen and goes through a static bridge to the instance
        // handler; the subscription is kept so onPauseScreen can detach it.
        refreshSubscription = raptor.subscribe(event -> onRaptorStateChanged(this, raptor, event));
        handlerList.add(refreshSubscription);

        refreshSubscription = ((EventBus) raptor.refreshState.eventBus).subscribe(event -> onPositionListChanged(this, event));
        handlerList.add(refreshSubscription);

        refreshSubscription = raptor.orderEvents.notifier.subscribe(event -> onOrderMapUpdated(this, raptor, event));
        handlerList.add(refreshSubscription);

        // The login state bus carries the account summary, which is why its handler reads profit
        // data from event.source.
        refreshSubscription = ((EventBus) raptor.loginState.eventBus).subscribe(event -> onPositionProfitUpdated(this, event));
        handlerList.add(refreshSubscription);
    }

    @Override
    public void onPauseScreen() {
        super.onPauseScreen();
        // Detaches all handlers while another screen is in front; onResumeScreen subscribes again,
        // so handlers are not stacked twice.
        handlerList.disposeAll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also disposes here so no subscription outlives the screen if it is destroyed without a
        // pause.
        handlerList.disposeAll();
    }

    private Collection<PositionData> getPositionList() {
        final TradingClient raptor = getMainActivity().raptor;
        // A null or empty positionId yields every position; any other id yields a list with zero
        // or one entry, depending on whether the live map still holds that key.
        if (this.positionId == null || this.positionId.equals("")) return ((HashMap) raptor.refreshState.positions).values();
        final ArrayList<PositionData> result = new ArrayList<>();
        if (((HashMap) raptor.refreshState.positions).containsKey(positionId)) {
            result.add((PositionData) ((HashMap) raptor.refreshState.positions).get(positionId));
        }
        return result;
    }

    /**
     * 画面下段右(フッター)エリア内のレイアウトを返す
     */
    private View initFooterLayout() {
        // Both buttons start in the enabled style here; updateRightBottomBar later sets their real
        // enabled state and style.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.position_detail_bottom_bar, null, true);

        // 「注文一覧」ボタンの初期化
        mBtnRelatedOrder = (Button) view.findViewById(R.id.btn_related_order);
        mContext.getThemeManager().formatBottomBarBtn(mBtnRelatedOrder, 3, 1);
        mBtnRelatedOrder.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // 注文一覧画面へ遷移
                openOrderListScreen(v);
            }
        });

        // 「決済注文」ボタンの初期化
        mBtnCloseOrder = (Button) view.findViewById(R.id.btn_close_order);
        mContext.getThemeManager().formatBottomBarBtn(mBtnCloseOrder, 3, 1);
        mBtnCloseOrder.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // 決済注文画面へ遷移
                handleCloseOrder(v);
            }
        });
        return view;
    }

    private void openOrderListScreen(final View v) {
        // Passes the id of the position currently shown, as set by the last refreshView, to the
        // order list screen.
        final OrderListContentLayout layout = new OrderListContentLayout(mContext, mPositionListItem.getPositionId());
        openNextScreen(layout, null);
    }

    private void handleCloseOrder(final View v) {
        openCloseOrderScreen();
    }

    /**
     * Connection-loss events only recompute the footer buttons, since raptor.connected feeds both
     * button checks. "connected" rebuilds the adapter from scratch: order map, profit map when a
     * summary exists, positions narrowed by positionId, then the sort. An empty result leaves the
     * screen. After returning from a next screen, the displayed position is found again by id
     * rather than by its old index.
     */
    private void handleRaptorState(final TradingClient raptor, final Event event) {
        switch (event.name) {
            case "disconnected":
            case "reconnecting":
            case "cantreconnect":
                updateRightBottomBar();
                break;

            case "connected":
                positionListAdapter.setOrderMap(raptor.orderEvents.ordersByKey);

                final var accountInfo = (KaikeiSummary) raptor.loginState.summary;
                if (accountInfo != null) {
                    positionListAdapter.setPositionProfitMap(((KaikeiResult) accountInfo).symbolMap);
                }

                final Map<String, PositionData> positionList;
                if (this.positionId != null) {
                    positionList = new HashMap<>();
                    if (((HashMap) raptor.refreshState.positions).containsKey(this.positionId))
                        positionList.put(this.positionId, (PositionData) ((HashMap) raptor.refreshState.positions).get(this.positionId));
                } else {
                    positionList = (HashMap) raptor.refreshState.positions;
                }

                positionListAdapter.setItems(positionList.values());
                // Sorting must follow setItems, because mPosition indexes the sorted order that
                // the list screen used.
                positionListAdapter.sort(sortOrder);
                if (positionListAdapter.getPositionListItemList().isEmpty()) {
                    backToPreviousScreen(null);
                    return;
                }

                if (isBack) {
                    isBack = false;
                    // -1 marks "not found". Example: the displayed id P2 was at index 3, and the
                    // rebuilt list is [P1, P2], so the loop sets mPosition to 1; if P2 is gone,
                    // mPosition stays -1 and the screen goes back.
                    mPosition = -1;
                    if (mPositionListItem != null) {
                        final List<PositionListItem> items = positionListAdapter.getPositionListItemList();
                        for (int i = 0; i < items.size(); i++) {
                            PositionListItem item = items.get(i);
                            if (isSameDisplayedPosition(this, item)) {
                                mPosition = i;
                                break;
                            }
                        }
                    }
                    if (mPosition < 0) {
                        backToPreviousScreen(null);
                        return;
                    }
                }

                refreshView();
                break;

            default:
                break;
        }
    }

    /**
     * Static bridge so the instance check can be called with an explicit screen argument.
     */
    public static boolean isSameDisplayedPosition(final PositionDetailContentLayout $this, final PositionListItem item) {
        return $this.isDisplayedPosition(item);
    }

    /**
     * Static bridge to the key comparison used when matching update events to list items.
     */
    public static boolean isSamePositionEntry(final PositionData item, final PositionListItem other) {
        return matchesPositionEntry(item, other);
    }

    /**
     * Patches the adapter in place for single position events so the same position stays on screen
     * while indexes shift around it.
     */
    private void handlePositionEvent(final Event event) {
        int index;
        switch (event.name) {
            case "insert": {
                // Insert events are ignored in single-position mode, since a new position can
                // never be the one being watched.
                if (this.positionId != null) return;

                final PositionData position = (PositionData) event.source;
                // The id at mPosition is captured before the insert and sort change the indexes.
                // Example: showing P5 at index 2, a new position sorts to index 0, P5 moves to
                // index 3, and the loop sets mPosition to 3.
                final String displayingPositionId = positionListAdapter.getPositionListItemList().get(mPosition).getPositionId();
                positionListAdapter.addItem(position);
                positionListAdapter.sort(sortOrder);
                final List<PositionListItem> list = positionListAdapter.getPositionListItemList();
                for (index = 0; index < list.size(); index ++) {
                    if (list.get(index).getPositionId().equals(displayingPositionId)) {
                        mPosition = index;
                        refreshView();
                        return;
                    }
                }
                // Reached only when the captured id is no longer in the list; the view is redrawn
                // at the unchanged index.
                refreshView();
                break;
            }
            case "update": {
                final PositionData position = (PositionData) event.source;
                index = -1;

                final List<PositionListItem> items = positionListAdapter.getPositionListItemList();

                for (int i = 0; i < items.size(); i++) {
                    final var item = items.get(i);
                    // Items are matched by position key, not by object identity, since the event
                    // carries a fresh PositionData.
                    if (isSamePositionEntry(position, item)) {
                        index = i;
                        break;
                    }
                }

                if (index >= 0) {
                    positionListAdapter.setItem(index, position);
                }
                // Redraws only when the changed item is the one on screen; an unmatched update
                // leaves index at -1, which differs from any valid mPosition.
                if (index == mPosition) {
                    refreshView();
                }
                break;
            }
            case "remove": {
                // For removal, the event source is an array, so several positions can close in one
                // event; their keys are gathered into a set for lookups.
                final PositionData[] positions = (PositionData[]) event.source;
                String displayingKey;
                HashSet<String> removingPositionIds = new HashSet<>();
                for (final PositionData position : positions) {
                    removingPositionIds.add(((Position) position).getKey());
                }
                if (this.positionId != null) {
                    // In single-position mode, losing the watched position leaves for the root
                    // screen instead of paging to another one.
                    if (removingPositionIds.contains(this.positionId)) {
                        backToRootScreen(null);
                        return;
                    }
                }
                List<PositionListItem> items = positionListAdapter.getPositionListItemList();
                displayingKey = items.get(mPosition).getPositionId();
                if (removingPositionIds.contains(displayingKey)) {
                    index = -1;
                    // If the shown position is being removed, walk upward to the nearest surviving
                    // item. Example: [A, B, C, D] showing C, removing B and C, gives A; after
                    // removal the list is [A, D] and mPosition becomes 0.
                    for (int i = mPosition - 1; i >= 0; i --) {
                        if (! removingPositionIds.contains(items.get(i).getPositionId())) {
                            index = i;
                            break;
                        }
                    }
                    if (index < 0) {
                        // No survivor above, so the choice is deferred until after removal.
                        // Example: removing A, B and C from [A, B, C, D] leaves [D], and the first
                        // item D is shown.
                        displayingKey = null;
                    } else {
                        displayingKey = items.get(index).getPositionId();
                    }
                }
                positionListAdapter.removeItem(removingPositionIds);
                items = positionListAdapter.getPositionListItemList();
                if (items.isEmpty()) {
                    // Nothing left to show, so the screen returns to the previous one before any
                    // index into an empty list.
                    backToPreviousScreen(null);
                    return;
                }
                if (displayingKey == null) {
                    displayingKey = items.get(0).getPositionId();
                }
                for (int i = 0; i < items.size(); i ++) {
                    if (items.get(i).getPositionId().equals(displayingKey)) {
                        mPosition = i;
                        refreshView();
                        break;
                    }
                }
                break;
            }
        }
    }

    public static void onRaptorStateChanged(final PositionDetailContentLayout $this, final TradingClient raptor, final Event event) {
        $this.handleRaptorState(raptor, event);
    }

    public static void onPositionListChanged(final PositionDetailContentLayout $this, final Event event) {
        $this.handlePositionEvent(event);
    }

    public static void onRelatedOrderClick(final PositionDetailContentLayout $this, final View view) {
        $this.openOrderListScreen(view);
    }

    public static void onCloseOrderClick(final PositionDetailContentLayout $this, final View view) {
        $this.handleCloseOrder(view);
    }

    private boolean isDisplayedPosition(final PositionListItem item) {
        // Compares by position id against the item shown by the last refreshView; the "connected"
        // handler checks mPositionListItem for null before looping.
        return item.getPositionId().equals(mPositionListItem.getPositionId());
    }

    private static boolean matchesPositionEntry(final PositionData position, final PositionListItem item) {
        // A list item and a PositionData are the same entry when the item id equals the Position
        // key.
        return item.getPositionId().equals(((Position) position).getKey());
    }

    private void handleOrderMapUpdate(final TradingClient raptor, final Event event) {
        // Events that arrive during a screen change are dropped, so the view is not redrawn while
        // leaving.
        if (isChangingScreen()) return;

        // The whole order map is replaced on each event, so the adapter always reflects the
        // client's current ordersByKey.
        positionListAdapter.setOrderMap(raptor.orderEvents.ordersByKey);
        refreshView();
    }

    public static void onOrderMapUpdated(final PositionDetailContentLayout $this, final TradingClient raptor, final Event event) {
        $this.handleOrderMapUpdate(raptor, event);
    }

    private void handlePositionProfitUpdate(final Event event) {
        if (isChangingScreen()) return;

        final var accountInfo = (KaikeiSummary) event.source;
        // A null summary is ignored and the previous profit map is kept.
        if (accountInfo == null) return;
        positionListAdapter.setPositionProfitMap(((KaikeiResult) accountInfo).symbolMap);

        refreshView();
    }

    public static void onPositionProfitUpdated(final PositionDetailContentLayout $this, final Event event) {
        $this.handlePositionProfitUpdate(event);
    }

    /**
     * 決済注文画面を開く
     */
    private void openCloseOrderScreen() {
        // No position has been displayed yet, so there is nothing to close.
        if (mPositionListItem == null) {
            return;
        }

        // Checks the live position map rather than the adapter, so a position closed after the
        // last redraw gets the error dialog instead of an order screen.
        Object positionEntry = ((HashMap) mMainActivity.raptor.refreshState.positions).get(mPositionListItem.getPositionId());
        if (positionEntry == null) {
            View.OnClickListener okClickListener = null;
            String errorMsg = "選択されたポジションはすでに決済されております。";
            String errorButtonLabel = "閉じる";
            // The dialog has a null click listener, so closing it only dismisses it and the detail
            // screen stays.
            mMainActivity.getHelper().showErrorDialog(null, errorMsg, errorButtonLabel, okClickListener);
        } else {
            Bundle bundle = new Bundle();
            // The close order screen receives only the position id under the "positionId" key and
            // looks the rest up itself.
            bundle.putString("positionId", mPositionListItem.getPositionId());

            CloseOrderLayout layout = new CloseOrderLayout(getMainActivity(), bundle);
            openNextScreen(layout, null);
        }
    }

    /**
     * レイアウト初期化処理
     */
    private void setupView() {
        // ボタンレイアウトを登録
        addLayoutToRightSecondBar(initFooterLayout());

        // The list view comes from the inflated rate_base layout; each detail row is one list
        // entry.
        mListView = (CustomListView) findViewById(R.id.list_rate);

        mItemList = new ArrayList<>();

        // アダプタの作成・設定
        mPositionDetailAdapter = new DealingHistoryDetailAdapter(getContext(), null);
        // The adapter starts empty; refreshView supplies the rows once mPosition is known.
        mListView.setAdapter(mPositionDetailAdapter);
    }

    /**
     * 画面表示更新
     */
    private void refreshView() {
        // ItemListをクリア
        if (mItemList != null) {
            mItemList.clear();
        } else {
            mItemList = new ArrayList<>();
        }

        // A null item returns early, so the previous rows, arrows and buttons stay as they were.
        mPositionListItem = (PositionListItem) positionListAdapter.getItem(mPosition);
        if (mPositionListItem == null) {
            return;
        }
        // ページアップアイコン、ページダウンのステータスを更新
        updateNextPreviousIconStatus();

        // ボタンバー更新
        updateRightBottomBar();

        // 画面表示データ生成
        // item1Label は値を設定しない行では前の行の値を引き継ぐ
        String item1Label = null;
        String item1Value = null;
        // The left pair, item3, is set by every case; the right pair, item1, is only filled for
        // rows 2 to 4.
        String item3Label = "";
        String item3Value = "";
        int item1Color = 0;
        boolean isRedBoldItem1 = false;

        for (int i = 0; i < MAX_NUM; i++) {
            switch (i) {
                case 0:
                    // ポジションID
                    item3Label = getResources().getString(R.string.DETAILVIEW_POSITION_ID);
                    item3Value = mPositionListItem.getPositionId();
                    item1Label = null;
                    item1Value = null;
                    item1Color = 0;
                    isRedBoldItem1 = false;
                    break;
                case 1:
                    // 約定日時
                    item3Label = getResources().getString(R.string.DETAILVIEW_EXEC_DATE_TIME);
                    item3Value = mPositionListItem.getExecDateTime().toDateTimeString();
                    item1Label = null;
                    item1Value = null;
                    item1Color = 0;
                    isRedBoldItem1 = false;
                    break;
                case 2:
                    // 通貨ペア
                    item3Label = getResources().getString(R.string.DETAILVIEW_SYMBOL_TEXT);
                    // 通貨ペア
                    item3Value = mPositionListItem.getSymbolCode().symbolText;
                    // 売買
                    item1Label = getResources().getString(R.string.DETAILVIEW_BUY_OR_SELL);

                    String bsStr = "";
                    String symbolName1 = mPositionListItem.getSide();
                    // A side of "1" shows 買, and every other value, including empty, shows 売.
                    if (symbolName1.equals("1")) {
                        bsStr = "買";
                    } else {
                        bsStr = "売";
                    }

                    item1Value = bsStr;
                    // Rows 2 to 4 pass color 10 with the red-bold flag to the row for the
                    // right-hand value; all other rows pass 0 and false.
                    item1Color = 10;
                    isRedBoldItem1 = true;
                    break;
                case 3:
                    // 保有数量
                    item3Label = getResources().getString(R.string.DETAILVIEW_POSITION_QTY);
                    // 保有数量
                    item3Value = !mPositionListItem.getPositionQty().equals("") ? new DecimalFormat("#,###").format(Integer.parseInt(mPositionListItem.getPositionQty())) : "";
                    // 決済可能数量
                    item1Label = getResources().getString(R.string.DETAILVIEW_EXIT_POSSIBLE_QTY);
                    item1Value = !mPositionListItem.getExitPossibleQty().equals("") ? new DecimalFormat("#,###").format(Integer.parseInt(mPositionListItem.getExitPossibleQty())) : "";
                    item1Color = 10;
                    isRedBoldItem1 = true;

                    break;
                case 4:
                    // 建単価
                    item3Label = getResources().getString(R.string.DETAILVIEW_EXEC_PRICE);
                    // 建単価
                    item3Value = mPositionListItem.getExecPrice();
                    // 評価レート
                    item1Label = getResources().getString(R.string.DETAILVIEW_EVALUATION_PRICE);
                    // 評価レート
                    item1Value = mPositionListItem.getEvaluationPrice();
                    // 文字色
                    item1Color = 10;
                    isRedBoldItem1 = true;
                    break;
                case 5:
                    // pip損益
                    item3Label = getResources().getString(R.string.DETAILVIEW_PIP_PROFIT_LOSS);
                    item3Value = mPositionListItem.getPipProfitLoss();
                    // Only item1Value is cleared here, so rows 5 to 9 keep the label set in row 4
                    // with a null value.
                    item1Value = null;
                    item1Color = 0;
                    isRedBoldItem1 = false;
                    break;
                case 6:
                    // 評価損益
                    item3Label = getResources().getString(R.string.DETAILVIEW_UNFIXED_YEN_PROFIT_LOSS);
                    item3Value = mPositionListItem.getUnfixedYenProfitLoss();
                    item1Value = null;
                    item1Color = 0;
                    isRedBoldItem1 = false;
                    break;
                case 7:
                    // スワップ損益
                    item3Label = getResources().getString(R.string.DETAILVIEW_OPEN_SWAP_PROFIT_LOSS);
                    item3Value = mPositionListItem.getOpenSwapProfitLoss();
                    item1Value = null;
                    item1Color = 0;
                    isRedBoldItem1 = false;
                    break;
                case 8:
                    // 合計損益
                    item3Label = getResources().getString(R.string.DETAILVIEW_TOTAL_PROFIT_LOSS);
                    item3Value = mPositionListItem.getTotalProfitLoss();
                    item1Value = null;
                    item1Color = 0;
                    isRedBoldItem1 = false;
                    break;
                case 9:
                    // ポジションロック
                    item3Label = getResources().getString(R.string.DETAILVIEW_POSITION_LOCK);
                    // ポジションロック
                    item3Value = mPositionListItem.getPositionLockStatus().equals("1") ? "ロック" : "ロックなし";
                    item1Value = null;
                    item1Color = 0;
                    isRedBoldItem1 = false;
                    break;
            }
            // The last two flags are always false for detail rows; each row is a fresh
            // OrderConfirmDataInfo built from the current loop variables.
            OrderConfirmDataInfo item = new OrderConfirmDataInfo(item3Label, item3Value, item1Label, item1Value,
                    item1Color, isRedBoldItem1, false, false);
            mItemList.add(item);
        }
        // The adapter is given the same list instance on every refresh, refilled in place.
        mPositionDetailAdapter.setItems(mItemList);
    }

    @Override
    public void onBackFromNextScreen(Object obj) {
        super.onBackFromNextScreen(obj);
        // Consumed by the next "connected" event in handleRaptorState, which re-finds the
        // displayed position by id instead of trusting the old index.
        isBack = true;
    }

    /**
     * 画面下段の右のエリアのボタンの活性・非活性を更新
     */
    private void updateRightBottomBar() {
        boolean relatedOrderEnabled;
        boolean closeOrderEnabled;

        final TradingClient raptor = getMainActivity().raptor;
        // The order list button needs a connection, a displayed item and a check settlement flag
        // of "1".
        if (raptor.connected && mPositionListItem != null && mPositionListItem.getCheckSettlementFlag().equals("1")) {
            relatedOrderEnabled = true;
        } else {
            relatedOrderEnabled = false;
        }

        // Closing needs a positive exit-possible quantity. For example "0" or "" disables the
        // button and "5000" enables it, with the null and empty checks placed before parsing.
        if (raptor.connected && mPositionListItem != null && mPositionListItem.getExitPossibleQty() != null
                && !mPositionListItem.getExitPossibleQty().equals("") && Long.parseLong(mPositionListItem.getExitPossibleQty()) > 0) {
            closeOrderEnabled = true;
        } else {
            closeOrderEnabled = false;
        }

        mBtnRelatedOrder.setEnabled(relatedOrderEnabled);
        mBtnCloseOrder.setEnabled(closeOrderEnabled);

        // Style is applied apart from setEnabled, because enabled and disabled buttons use
        // different theme formatting.
        if (relatedOrderEnabled) {
            mContext.getThemeManager().formatBottomBarBtn(mBtnRelatedOrder, 3, 1);
        } else {
            mContext.getThemeManager().formatDisableBottomBarBtn(mBtnRelatedOrder, 3);
        }

        if (closeOrderEnabled) {
            mContext.getThemeManager().formatBottomBarBtn(mBtnCloseOrder, 3, 1);
        } else {
            mContext.getThemeManager().formatDisableBottomBarBtn(mBtnCloseOrder, 3);
        }
    }

    /**
     * 「上へ」ボタンと下へのボタン活性・非活性更新
     */
    private void updateNextPreviousIconStatus() {
        boolean nextIconEnabled = false;
        boolean previousIconEnabled = false;

        List<PositionListItem> positionList = positionListAdapter.getPositionListItemList();
        // With one item, both arrows are off; otherwise index 0 enables only down, the last index
        // enables only up, and any middle index enables both.
        if (positionList.size() == 1) {
            // リストの件数が1件の場合は、上へ、下へを非活性
            nextIconEnabled = false;
            previousIconEnabled = false;
        } else {
            if (mPosition == 0) {
                // リストの件数が1件ではない かつ 1件目のポジションを表示している場合:「下へ」ボタンのみ活性
                nextIconEnabled = true;
                previousIconEnabled = false;
            } else if (mPosition == positionList.size() - 1) {
                // リストの件数が1件ではない かつ 最後のポジションを表示している場合:「上へ」ボタンのみ活性
                nextIconEnabled = false;
                previousIconEnabled = true;

            } else {
                // リストの件数が1件ではない かつ 最初のポジションと最後のポジションどちらも表示していない場合:両方活性
                nextIconEnabled = true;
                previousIconEnabled = true;
            }
        }

        // The argument order is previous (up) first, then next (down).
        setEnabledPageUpDown(previousIconEnabled, nextIconEnabled);
    }

    @Override
    public void onPrepareTopRightPopover(final ArrayList<String> titles) {
        super.onPrepareTopRightPopover(titles);
        // 3番目のメニュー項目を表示しない
        titles.remove(2);
    }

}
