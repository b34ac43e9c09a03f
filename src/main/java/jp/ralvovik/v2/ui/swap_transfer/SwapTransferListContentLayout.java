/*
 * Screen that lists positions whose swap, truncated to int, is nonzero. The user can filter, sort
 * and check these positions; the screen shows the checked count and amount, and an execute button
 * opens the confirm screen. The constructor restores the saved sort order and builds the views.
 * While resumed, the screen subscribes to connection events and order events and disposes both on
 * pause or destroy. Order events patch the adapter one item at a time, whereas a connect, a reset
 * or a return from the next screen rebuilds the list from all positions. The filter condition is
 * saved on destroy.
 */
package jp.ralvovik.v2.ui.swap_transfer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.logging.DisposeBag;
import app.logging.Event;
import app.logging.EventBus;
import app.trading.Amount;
import app.trading.Position;
import app.trading.TradingClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.ui.common.layout.CustomListView;
import jp.ralvovik.v2.util.Tuple2;
import jp.ralvovik.ui.ChooserOption;
import jp.ralvovik.ui.ConditionHeaderView;

@SuppressLint("ViewConstructor")
public class SwapTransferListContentLayout extends BaseContentGroupLayout {
    private static final String TAG = "SwapTransferListContentLayout";

    /**
     * Package-private so the header listener can re-sort, redraw and scroll the list directly.
     */
    SwapTransferListAdapter adapter;
    /**
     * Current sort order, shared with the header listener, which replaces it when the user picks a
     * new order.
     */
    SwapTransferListAdapter.SortOrder sortOrder;
    ConditionHeaderView conditionHeader;
    CustomListView listView;

    private TextView totalCount;
    private TextView totalAmount;
    private Button executeButton;

    /**
     * Dismissed and cleared only through hideProgress, which checks for null first.
     */
    private AlertDialog progressDialog;

    /**
     * Holds the subscriptions made in onResumeScreen so that onPauseScreen and onDestroy can drop
     * them together.
     */
    private final DisposeBag handlerList = new DisposeBag();

    public SwapTransferListContentLayout(MainActivity activity) {
        super(activity);
        setRequireLogin(true);
        setEnabledFXService(false);
        setShowSecondBar(false);
        setRootScreenId(ScreenId.SWAP_TRANSFER);
        setTitle(R.string.MENUITEM_SWAP_TRANSFER);

        // Default order, kept when there are no saved settings or no saved sortOrder key.
        this.sortOrder = SwapTransferListAdapter.SortOrder.EXECDATE_DESC;
        Map<String, Object> condition = activity.getFXManager().getAppSettings().getViewSettings("SWAPTRANSFER");
        if (condition != null && condition.get("sortOrder") != null) {
            // The saved value must be an Integer code, which getByCode maps back to an enum
            // constant.
            this.sortOrder = SwapTransferListAdapter.SortOrder.getByCode((Integer) condition.get("sortOrder"));
        }

        // The settings map may be null and is also passed on so the condition header can restore
        // the saved filter.
        setupView(condition);
    }

    @Override
    public View onCreateContentLayout(Bundle savedInstanceState) {
        return LayoutInflater.from(getContext()).inflate(R.layout.swap_transfer_list_layout, null);
    }

    @Override
    public void onResumeScreen() {
        super.onResumeScreen();

        MainActivity mainActivity = getMainActivity();
        TradingClient raptor = mainActivity.raptor;

        // Mode 0 subscribes to the trading client's connection events; each resume/pause pair adds
        // and then drops this pair of subscriptions.
        handlerList.add(
                raptor.subscribe(new ContentLayoutCallback(this, 0))
        );
        // Mode 1 subscribes to order events on the refresh state's bus, which must be an EventBus.
        handlerList.add(
                ((EventBus) raptor.refreshState.eventBus).subscribe(new ContentLayoutCallback(this, 1))
        );
    }

    @Override
    public void onPauseScreen() {
        super.onPauseScreen();
        handlerList.disposeAll();
        hideProgress();
    }

    @Override
    public void onBackFromNextScreen(Object resultData) {
        super.onBackFromNextScreen(resultData);
        // A non-null result from the next screen counts as a successful send, so the old selection
        // is cleared before the rebuild.
        refreshSwapTransferList(resultData != null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ((SwapTransferListConditionHeaderView.ConditionForSwapTransferList) this.conditionHeader.getCondition())
                .saveCondition(getFXManager().getAppSettings());
        handlerList.disposeAll();
        hideProgress();
    }

    private void setupView(Map<String, Object> condition) {
        // サマリ欄
        this.totalCount = findViewById(R.id.total_count);
        // The summary starts at zero, and the execute button stays disabled until the adapter
        // reports a nonzero count.
        this.totalCount.setText("0件");
        this.totalAmount = findViewById(R.id.total_amount);
        this.totalAmount.setText("0円");
        this.executeButton = findViewById(R.id.execute_button);
        getThemeManager().formatOrderExecutionButton(this.executeButton);
        this.executeButton.setEnabled(false);
        // Mode 1 routes clicks to handleExecuteClick.
        this.executeButton.setOnClickListener(new ContentClickListener(this, 1));

        // フィルタリスト
        this.conditionHeader = new SwapTransferListConditionHeaderView(getContext(), condition);

        // Builds one chooser option per sort order, in enum declaration order. Each option is
        // tagged with its enum constant so onChangeOrder can read the constant back.
        List<ChooserOption> orderItem = new ArrayList<>();
        for (SwapTransferListAdapter.SortOrder sortOrder : Arrays.asList(SwapTransferListAdapter.SortOrder.values())) {
            addSortOrderOption(orderItem, sortOrder);
        }
        this.conditionHeader.setSortOrderItems(orderItem.toArray(new ChooserOption[orderItem.size()]));
        this.conditionHeader.setSortOrderSelectedItem(this.sortOrder.text, this.sortOrder.code);
        // The header listener handles sort changes, opening the condition screen, and reset.
        this.conditionHeader.setConditionHeaderListener(new SwapTransferListHeaderListener(this));
        ((LinearLayout) this.findViewById(R.id.swap_transfer_list_header))
                .addView(this.conditionHeader, new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                );

        // スワップ振替リスト
        this.listView = findViewById(R.id.swap_transfer_list_view);
        this.listView.setScrollContainer(false);
        this.listView.setChoiceMode(CustomListView.CHOICE_MODE_NONE);
        this.listView.setDescendantFocusability(CustomListView.FOCUS_AFTER_DESCENDANTS);

        LinearLayout emptyView = (LinearLayout) this.findViewById(R.id.swap_transfer_list_empty_view);
        // Tints the empty view's first child with the odd-row colour.
        emptyView.getChildAt(0).setBackgroundColor(
                getMainActivity().getThemeManager().getColorFromKey("BASE_LIST_ROW_COLOR_ODD")
        );
        this.listView.setEmptyView(emptyView);

        this.adapter = new SwapTransferListAdapter(getContext());
        // No positions are supplied at this point; refreshSwapTransferList passes the filtered
        // positions later.
        this.adapter.setCondition(
                (SwapTransferListConditionHeaderView.ConditionForSwapTransferList) conditionHeader.getCondition(),
                null
        );
        // The adapter pushes its totals back through handleSummaryChanged.
        this.adapter.setOnSummaryChangedListener(new SwapTransferCallbackAdapter(this));
        this.listView.setAdapter(this.adapter);
    }

    private void refreshSummary() {
        // Pulls totals from the adapter. The button is enabled only when the count, truncated to
        // int, is above zero; for example, 3 checked rows gives "3件" and enables it, and 0
        // disables it.
        Tuple2<Amount, Amount> summary = adapter.calcSummary();
        totalCount.setText(String.format("%s件", summary.first.formatWithCommas()));
        totalAmount.setText(String.format("%s円", summary.second.formatWithCommas()));
        executeButton.setEnabled((int) summary.first.value > 0);
    }

    /**
     * Same display rule as refreshSummary, but the adapter pushes the totals instead of the screen
     * pulling them.
     */
    private void handleSummaryChanged(Amount totalCount, Amount totalAmount) {
        this.totalCount.setText(String.format("%s件", totalCount.formatWithCommas()));
        this.totalAmount.setText(String.format("%s円", totalAmount.formatWithCommas()));
        this.executeButton.setEnabled((int) totalCount.value > 0);
    }

    /**
     * Only Position instances may be passed. The swap is truncated to int, so 0.9 counts as no
     * swap, while -3.2 counts; negative swaps are kept.
     */
    private static boolean hasSwap(Position position) {
        return (int) ((Position) position).getSwap().value != 0;
    }

    /**
     * Visibility rule for the full rebuild; the insert and update branches below repeat the same
     * truncated nonzero test inline.
     */
    public static boolean isVisibleOrder(Position order) {
        return SwapTransferListContentLayout.hasSwap(order);
    }

    private void handleOrderEvent(Event event) {
        // Set only when the adapter reports a change, so an event that changes nothing causes no
        // redraw or summary update.
        boolean shouldRefresh = false;
        switch(event.name) {
            case "insert": {
                Position adding = (Position)event.source;
                // An insert whose swap truncates to zero is ignored entirely, including the sort.
                if ((int)adding.getSwap().value != 0) {
                    if (adapter.addItem(adding)) {
                        shouldRefresh = true;
                    }
                    // Sorts whenever a qualifying position arrives, even if addItem reported no
                    // change.
                    adapter.sort(sortOrder);
                }
                break;
            }
            case "update": {
                Position updating = (Position)event.source;
                // An update that drops the swap to zero removes the row, so a position can leave
                // the list without a remove event.
                if ((int)updating.getSwap().value != 0) {
                    if (adapter.updateItem(updating)) {
                        shouldRefresh = true;
                    }
                } else {
                    if (adapter.removeItem(updating.getKey())) {
                        shouldRefresh = true;
                    }
                }
                break;
            }
            case "remove": {
                // Remove events carry an array of positions. The keys are gathered into a set, so
                // duplicate keys collapse into one removal.
                Position[] removing = (Position[])event.source;
                Set<String> keys = new HashSet<>();
                for (Position order : removing) {
                    keys.add(((Position) order).getKey());
                }
                if (adapter.removeItems(keys)) {
                    shouldRefresh = true;
                }
                break;
            }
        }

        if (shouldRefresh) {
            adapter.notifyDataSetChanged();
            refreshSummary();
        }
    }

    /**
     * Only "connected" triggers a rebuild, and the other names do nothing. Progress is hidden
     * after any connection event, whatever its name.
     */
    private void handleConnectionEvent(Event event) {
        switch(event.name) {
            case "connected":
                refreshSwapTransferList(false);
                break;
            case "disconnected":
            case "cantreconnect":
            case "reconnecting":
            default:
                break;
        }
        hideProgress();
    }

    /**
     * Full rebuild: filters every position in the refresh state by nonzero swap, applies the
     * header's current condition, then sorts, redraws, refreshes the summary and scrolls to the
     * top.
     */
    final void refreshSwapTransferList(boolean sendResultSuccess) {

        // 準備完了前は何もしない
        TradingClient raptor = getMainActivity().raptor;
        // Before login it returns at once and leaves the list, selection and summary as they were.
        if (!raptor.settings.loggedIn) {
            return;
        }

        // 以前の抽出で選ばれたものをクリアする
        if (sendResultSuccess) {
            adapter.resetSelection();
        }

        // 条件を更新
        adapter.setCondition(
                (SwapTransferListConditionHeaderView.ConditionForSwapTransferList) conditionHeader.getCondition(),
                filterSwapTransferTarget(((HashMap) raptor.refreshState.positions).values())
        );

        adapter.sort(sortOrder);
        adapter.notifyDataSetChanged();
        refreshSummary();
        listView.setSelection(0);
    }

    private void handleExecuteClick(View view) {
        // Collects checked items keyed by position id; if an id repeats, only the last amount is
        // kept.
        HashMap<String, Amount> selectedItems = new HashMap<>();
        for (SwapTransferListAdapter.Item item : adapter.getItemList()) {
            if (item.isChecked()) {
                selectedItems.put(item.getPositionId(), item.getAmount());
            }
        }
        SwapTransferConfirmViewLayout layout =
                new SwapTransferConfirmViewLayout(getMainActivity(), selectedItems);

        openNextScreen(layout, null);
    }

    /**
     * Keeps only positions that pass isVisibleOrder; every element of the source must be a
     * Position or the cast fails.
     */
    private List filterSwapTransferTarget(Collection source) {
        List target = new ArrayList<>();
        for (Object order : source) {
            if (isVisibleOrder((Position) order)) {
                target.add(order);
            }
        }
        return target;
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Public so the callback adapter can add options into an untyped list.
     */
    public static void addSortOrderOption(List items, SwapTransferListAdapter.SortOrder sortOrder) {
        addSortOrderOptionItem(items, sortOrder);
    }

    private static void addSortOrderOptionItem(List items, SwapTransferListAdapter.SortOrder sortOrder) {
        items.add(new ChooserOption(sortOrder.code, sortOrder, sortOrder.text));
    }

    /**
     * These static bridges let the listener classes reach private handlers on a given layout.
     */
    public static void forwardExecuteClick(SwapTransferListContentLayout layout, View view) {
        layout.handleExecuteClick(view);
    }

    public static void forwardConnectionEvent(SwapTransferListContentLayout layout, Event event) {
        layout.handleConnectionEvent(event);
    }

    public static void forwardSummaryChanged(SwapTransferListContentLayout layout, Amount totalCount, Amount totalAmount) {
        layout.handleSummaryChanged(totalCount, totalAmount);
    }

    public static void forwardOrderEvent(SwapTransferListContentLayout layout, Event event) {
        layout.handleOrderEvent(event);
    }
}
