/*
 * Builds the order list screen, which shows either every order or, when given a position id, only
 * the orders tied to that position. The constructor loads the saved sort order and builds the
 * header, footer, condition header and list adapter. onResumeScreen subscribes to session and
 * order events, whose handlers refill or patch the adapter, and onPauseScreen and onDestroy
 * dispose those subscriptions. Row taps run a remembered action or a popover of detail, correct
 * and cancel. Checked rows feed a bulk cancel that sends one delete request and reports the result
 * through the view's message queue.
 */
package jp.ralvovik.v2.ui.order_list;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.check.CommonUtils;
import app.logging.DisposeBag;
import app.logging.Event;
import app.trading.Amount;
import app.trading.HttpRequest;
import app.trading.OrderData;
import app.trading.LayoutClickHandler;
import app.trading.OrderGroup;
import app.trading.TradingClient;

import app.settings.AppSettings;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.ui.CheckableImageView;
import jp.ralvovik.ui.CheckedChangeListener;
import jp.ralvovik.ui.ChooserOption;
import jp.ralvovik.ui.ConditionHeaderView;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.ui.common.layout.CustomListView;
import jp.ralvovik.v2.ui.dialogs.listener.ConfirmDialogListener;
import jp.ralvovik.v2.ui.order.close.CloseOrderLayout;
import jp.ralvovik.v2.ui.order.open.OpenOrderLayout;
import jp.ralvovik.v2.ui.order_list.adapter.OrderListAdapter;
import jp.ralvovik.v2.ui.order_list.data.OrderListItemData;

import app.dispatch.ChartDispatchTask;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ViewConstructor")
public class OrderListContentLayout extends BaseContentGroupLayout {

    /**
     * Non-null puts the screen in close-order mode for one position; null shows all orders. It
     * decides the root screen, the title, whether the condition header is shown and saved, and
     * which incoming orders are kept.
     */
    private String mPositionId;
    ConditionHeaderView conditionHeader;
    /**
     * Used until a saved code overrides it; position mode never loads one, so there it stays at
     * this value.
     */
    OrderListAdapter.SortOrder sortOrder = OrderListAdapter.SortOrder.EXECDATE_DESC;
    CustomListView mListView;
    OrderListAdapter mOrderListAdapter;
    private CheckableImageView headerCheckBox;
    private Button bulkCancelOrderButton;
    /**
     * Holds the current progress dialog; hideProgress dismisses it and clears the field so the
     * same dialog is not dismissed twice.
     */
    private AlertDialog progressDialog;
    /**
     * Collects the event subscriptions made in onResumeScreen so pause and destroy can cancel them
     * together.
     */
    private DisposeBag handlers = new DisposeBag();

    public OrderListContentLayout(MainActivity _mMainActivity, Object arg) {
        super(_mMainActivity, arg);

        setRequireLogin(true);
        setEnabledFXService(false);
        setShowSecondBar(false);

        // The screen argument must be a String position id or null; anything else fails this cast.
        mPositionId = (String) arg;
        if (mPositionId != null) {
            setRootScreenId(ScreenId.POSITION_LIST);
            setTitle(R.string.SCREENNAME_CLOSE_ORDER_LIST);
        } else {
            setRootScreenId(ScreenId.ORDER_LIST);
            setTitle(R.string.MENUITEM_ORDER_LIST);
        }

        /// 条件を読込
        Map condition = null;
        if (mPositionId == null) {
            condition = _mMainActivity.getFXManager().getAppSettings().getViewSettings("ORDERLIST");
        } else {
            // An empty map has no saved sortOrder, so position mode keeps the default and starts
            // the condition header with nothing stored.
            condition = new HashMap();
        }
        if (condition != null) {
            // The stored code is read back as an Integer and mapped to an enum value with
            // getByCode.
            if (condition.get("sortOrder") != null) {
                sortOrder = OrderListAdapter.SortOrder.getByCode(
                        (Integer)condition.get("sortOrder"));
            }
        }

        /// view
        setupView(condition);
    }

    @Override
    public View onCreateContentLayout(Object arg) {
        return LayoutInflater.from(getContext()).inflate(R.layout.rate_base, null);
    }

    private void setupView(Map condition) {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        /// header
        LinearLayout headerArea = (LinearLayout)findViewById(R.id.layout_list_header);
        View headerView = inflater.inflate(R.layout.order_history_header, null);
        // Header labels get the theme's rectangle background colour, shown against the white
        // header background set below.
        final int[] textIds = {R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5, R.id.tv6};
        for (int textId : textIds) {
            TextView tv = (TextView)headerView.findViewById(textId);
            tv.setTextColor(getThemeManager().getColorFromKey("RECT_BACKGROUND_COLOR"));
        }
        // Header height follows the table_header_20 theme bitmap.
        headerView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, getThemeManager().getBitmapFromKey("table_header_20").getHeight()));
        headerView.setBackgroundColor(Color.WHITE);
        headerArea.addView(headerView,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // footer
        View footerView = inflater.inflate(R.layout.order_history_footer, null);
        LinearLayout footerArea = (LinearLayout)findViewById(R.id.layout_list_footer);
        footerArea.addView(footerView,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        /// condition header
        conditionHeader = new OrderListConditionHeaderView(getContext(), null, condition);
        {
            // One chooser option per SortOrder value, in enum order, built by the same
            // addSortOrderItem helper that OrderListCallback uses.
            List<ChooserOption> orderKeys = new ArrayList<>();
            for (OrderListAdapter.SortOrder sortOrder : Arrays.asList(OrderListAdapter.SortOrder.values()))
                addSortOrderItem(orderKeys, sortOrder);

            conditionHeader.setSortOrderItems(orderKeys.toArray(new ChooserOption[orderKeys.size()]));
            conditionHeader.setSortOrderSelectedItem(sortOrder.text, sortOrder.code);
	        // The header is built and wired in both modes because its condition also feeds the
	        // adapter and the detail screen bundle.
	        conditionHeader.setConditionHeaderListener(new OrderListConditionHeaderHandler(this));
        }

        // 決済注文一覧以外では条件ヘッダを表示
        if (mPositionId == null)
            headerArea.addView(conditionHeader, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        /// list
        mListView = (CustomListView)findViewById(R.id.list_rate);
        mListView.setEmptyView(findViewById(R.id.empty_view));
        mOrderListAdapter = new OrderListAdapter(getContext());
        // The adapter takes the header's condition, so the header must be created before this
        // line.
        mOrderListAdapter.setCondition((OrderListConditionHeaderView.ConditionForOrderList)(conditionHeader.getCondition()));

        mOrderListAdapter.setOnItemClickListener((parent, view, position, id) -> {
            // Positions at or beyond the item count are ignored, so getItem is only called for
            // real rows.
            if (mOrderListAdapter.getItems().size() <= position) return;
            final OrderData order = ((OrderListItemData) mOrderListAdapter.getItem(position)).getOrder();
            if (order == null) {
                return;
            }
            // The stored tap action defaults to 0: 0 or any unknown value opens the popover, 1
            // opens details, 2 corrects and 3 cancels; onPopoverItemSelected writes 1 to 3.
            int tapOrderListCellCommand = getFXManager().getAppSettings().getInt(0, "on_tap_order_list_cell");
            switch (tapOrderListCellCommand) {
                default:
                    onDisplayItemClickPopover(view, position);
                    break;
                case 1:
                    onTapOrderDetail(order);
                    break;
                case 2:
                    onTapCorrectOrder(order);
                    break;
                case 3:
                    onTapCancelOrder(order);
                    break;
            }
        });
        // A long press shows the popover whatever tap action is stored, and returns true to
        // consume the press.
        mOrderListAdapter.setOnItemLongClickListener((parent, view, position, id) -> {
            if (mOrderListAdapter.getItems().size() <= position) return false;
            onDisplayItemClickPopover(view, position);
            return true;
        });
        // The header check mirrors whether any row is checked, and bulk cancel is enabled only
        // while it is. Both fields are assigned later in setupView, so this listener must not fire
        // before setup ends.
        mOrderListAdapter.setOnCheckedChangeListener((compoundButton, b) -> {
            headerCheckBox.setChecked(mOrderListAdapter.isExistsCheck());
            bulkCancelOrderButton.setEnabled(headerCheckBox.getChecked());
        });
        mListView.setAdapter(mOrderListAdapter);

        /// 注文取消ボタン
        bulkCancelOrderButton = (Button) footerView.findViewById(R.id.btn_bulk_cancel_order);
        // Starts disabled because no row is checked yet.
        bulkCancelOrderButton.setEnabled(false);
        getThemeManager().formatOrderExecutionButton(bulkCancelOrderButton);
        bulkCancelOrderButton.setOnClickListener(v -> {
            // Collects the orders of checked rows in list order; repeated order ids are removed
            // later in bulkCancelOrders.
            List<OrderData> orders = new ArrayList<>();
            for (OrderListItemData item : mOrderListAdapter.getItems()) {
                if (item.getCheck())
                    orders.add(item.getOrder());
            }
            bulkCancelOrders(orders);
        });

        // 全選択項目
        LinearLayout allSelectArea = (LinearLayout) findViewById(R.id.layout_check_all);
        allSelectArea.setVisibility(View.VISIBLE);
        headerCheckBox = (CheckableImageView) findViewById(R.id.check_all);
        headerCheckBox.setChecked(false);
        headerCheckBox.setOnCheckedChangeListener(new CheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckableImageView button, boolean isChecked) {
                // With no cancelable rows, the header check is forced back off and no row changes.
                if (!mOrderListAdapter.isExistsCancelable()) {
                    headerCheckBox.setChecked(false);
                    return;
                }
                mOrderListAdapter.setCheckToAll(isChecked);
                mOrderListAdapter.notifyDataSetChanged();
            }
        });
    }

    private void onDisplayItemClickPopover(View view, int position) {
        final OrderData order = ((OrderListItemData) mOrderListAdapter.getItem(position)).getOrder();
        if (order == null) {
            return;
        }
		// Detail is always first; correct and cancel appear only when their flags are 1. Item
		// positions therefore shift, which is why the selection is resolved by text, not by index.
		ArrayList<String> items = new ArrayList<>();
		items.add(getString(R.string.POPOVER_ITEM_ORDER_DETAIL));
        if ((int)order.getCorrectableFlag().value == 1)
			items.add(getString(R.string.POPOVER_ITEM_ORDER_CORRECT));
        if ((int)order.getCancelableFlag().value == 1)
			items.add(getString(R.string.POPOVER_ITEM_ORDER_CANCEL));
        // The handler gets the items, the row position and the order, so the chosen entry can
        // later be checked against the row.
        displayPopoverWithUseAlways(
                null,
                items,
                1,
                view,
                null)
                .setOnGridItemClickListener(new LayoutClickHandler(this, items, position, order, 3));
    }

    /**
     * Rebuilds the whole list from the session's order map. In position mode only orders whose
     * position id equals mPositionId are kept; the rows are then replaced, sorted by the current
     * order and scrolled to the top.
     */
    final void setOrderList() {
        Collection<OrderData> orders = getMainActivity().raptor.orderEvents.ordersByKey.values();
        if (mPositionId != null) {
            List<OrderData> filtered = new ArrayList<>();
            for (OrderData order : orders) {
                if (matchesPosition(this, order))
                    filtered.add(order);
            }
            orders = filtered;
        }
        mOrderListAdapter.setOrders(orders);
        mOrderListAdapter.sort(sortOrder);
        mOrderListAdapter.notifyDataSetChanged();
        mListView.setSelection(0);
    }

    @Override
    public void onResumeScreen() {
        super.onResumeScreen();
        {
            TradingClient session = getMainActivity().raptor;
            // Each resume adds one subscription on the session and one on the order notifier; they
            // are released by disposeAll in onPauseScreen and onDestroy.
            handlers.add(session.subscribe(new OrderListEventListener(this, 0)));
            handlers.add(session.orderEvents.notifier.subscribe(new OrderListEventListener(this, 1)));
        }
    }

    @Override
    public void onBackFromNextScreen(Object arg) {
        super.onBackFromNextScreen(arg);
    }

    @Override
    public void onPauseScreen() {
        super.onPauseScreen();
        // Stops event delivery while the screen is hidden and drops any visible progress dialog.
        handlers.disposeAll();
        hideProgress();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the full order list saves its condition, matching the constructor, which loads it
        // only in that mode.
        if (mPositionId == null) {
            ((OrderListConditionHeaderView.ConditionForOrderList)conditionHeader.getCondition()).saveCondition(getFXManager().getAppSettings());
        }
        handlers.disposeAll();
        hideProgress();
    }

    private void onTapCancelOrder(final OrderData order) {
        // A one-button action sheet confirms; choosing it deletes just this order's id.
        displayActionSheet(new String[]{getString(R.string.CANCEL_ORDER_CONFIRM_BUTTON)},
                (interf, index) -> executeOrderDelete(Arrays.asList(order.getOrderId())),
                getThemeManager());
    }

    /**
     * Sends one delete request for all given ids, so ["A","B"] becomes {"orderIds":["A","B"]}.
     * Success posts the done message and failure posts a ChartDispatchTask, both through the
     * view's message queue.
     */
    public void executeOrderDelete(Collection<String> orderIDs) {
        // Dismissing first keeps progressDialog pointing at the only dialog this screen shows.
        hideProgress();
        progressDialog = mMainActivity.showProgress();
        HttpRequest req = mMainActivity.raptor.createCompanyRequest("/condor-server-ws/services/orderDeleteService/executeOrderDelete");
        JSONArray jsonOrderIDs = new JSONArray();
        for (String orderID : orderIDs)
            jsonOrderIDs.put(orderID);
        try {
            // A JSONException here is ignored and the request is still sent, possibly without
            // orderIds.
            req.body.json.put("orderIds", jsonOrderIDs);
        } catch (JSONException e) {
            // 設定できなくても送信は続ける
        }
        mMainActivity.raptor.startRequest(req).then(result -> invokeDeleteDone(this, result)).receiver = error -> postDeleteFailure(this, error);
    }

    private void onTapCorrectOrder(OrderData order) {
        correctOrder(order.getOrderId());
    }

    public void correctOrder(String orderID) {
        // validate returns null when the group can be corrected; otherwise it returns an Amount
        // whose value is used as the string resource id of the error message.
        OrderGroup ordersGroup = getMainActivity().raptor.orderEvents.findOrderGroup(orderID);
        Amount errorCode = ordersGroup.validate();
        if (errorCode != null) {
            getMainActivity().getHelper().showErrorDialog(
                    null, getString((int)errorCode.value),
                    getString(R.string.ALERTVIEW_BUTTON_CLOSE),
                    null);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("orderId", orderID);
        // A non-empty position id on the group's first order selects the close-order screen;
        // otherwise the open-order screen edits the order.
        openNextScreen(ordersGroup.first.getPositionId() != null && !ordersGroup.first.getPositionId().isEmpty()
                ? new CloseOrderLayout(getMainActivity(), bundle)
                : new OpenOrderLayout(getMainActivity(), bundle), null);
    }

    private void onTapOrderDetail(OrderData order) {
        Bundle bundle = new Bundle();
        bundle.putString("order_id", order.getOrderId());
        bundle.putInt("order_sub_id", order.getOrderSubId().code);
        // The condition, sort order and position id go along, so the detail screen receives the
        // list's current settings; position_id may be null.
        bundle.putBundle("condition", conditionHeader.getCondition().toBundle());
        bundle.putInt("sort_order", sortOrder.code);
        bundle.putString("position_id", mPositionId);
        openNextScreen(new OrderDetailContentLayout(getMainActivity(), bundle), null);
    }

    /**
     * Hides the progress dialog before showing the error text that TradingClient.describeError
     * builds from the failure.
     */
    public static void showDeleteError(OrderListContentLayout self, Object error) {
        self.hideProgress();
        self.showErrorDialog(null, TradingClient.describeError(error), self.getString(R.string.ALERTVIEW_BUTTON_CLOSE), null);
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Shown after a successful delete; it reuses the error dialog to display the done message.
     */
    public static void showCancelDoneMessage(OrderListContentLayout self) {
        self.hideProgress();
        self.showErrorDialog(null, self.getString(R.string.CANCEL_ORDER_DONE_MESSAGE), self.getString(R.string.ALERTVIEW_BUTTON_CLOSE), null);
    }

    private void bulkCancelOrders(final Collection<OrderData> orders)
    {
        getMainActivity().getHelper().showConfirmDialog(null,
                getString(R.string.BULK_CANCEL_ORDER_CONFIRM_TITLE),
                getString(R.string.ALERTVIEW_BUTTON_PROCEES),
                getString(R.string.ALERTVIEW_BUTTON_CANCEL),
                new ConfirmDialogListener() {
                    @Override
                    public void onConfirmAction() {
                        // Rows that share an order id, such as different sub ids of one order,
                        // send that id once: rows (A,1), (A,2) and (B,1) give [A, B].
                        List<String> orderIds = new ArrayList<>();
                        for (OrderData order : orders) {
                            if (!orderIds.contains(order.getOrderId()))
                                orderIds.add(order.getOrderId());
                        }
                        executeOrderDelete(orderIds);
                    }

                    @Override
                    public void onCancelAction() {

                    }
                });
    }

    /**
     * Orders without a position id never match, even while mPositionId is null.
     */
    public static boolean matchesPosition(OrderListContentLayout self, OrderData order) {
        return (order.getPositionId() != null && order.getPositionId().equals(self.mPositionId));
    }

    /**
     * Each option carries the enum's code, the enum value itself and its display text.
     */
    public static void addSortOrderItem(List orderKeys, OrderListAdapter.SortOrder sortOrder) {
        orderKeys.add(new ChooserOption(sortOrder.code, sortOrder, sortOrder.text));
    }

    /**
     * The UI work is posted to the view rather than done inside the request callback; null is
     * returned as the chained result.
     */
    public static Object invokeDeleteDone(OrderListContentLayout self, Object res) {
        self.post(() -> showCancelDoneMessage(self));
        return null;
    }

    public static void postDeleteFailure(OrderListContentLayout self, Object err) {
        // The error is handed to a ChartDispatchTask with the value 10, and the task is run
        // through the view's queue.
        self.post(new ChartDispatchTask(self, 10, err));
    }

    public static boolean matchesOrder(OrderData order, OrderListItemData item) {
        // A row matches only when both the order id and the sub id are equal.
        return (item.getOrder().getOrderId().equals(order.getOrderId()) &&
                item.getOrder().getOrderSubId().equals(order.getOrderSubId()));
    }

    /**
     * Only a "connected" event reloads the list; every event hides the progress dialog.
     */
    public static void onConnectionStateChanged(OrderListContentLayout self, Event event) {
        if (event.name.equals("connected"))
            self.setOrderList();
        self.hideProgress();
    }

    public static void onOrderUpdateEvent(OrderListContentLayout self, Event event) {
        OrderData order = (OrderData) event.source;
        // In position mode, orders for other positions or for no position are dropped before any
        // change.
        if (self.mPositionId != null && (order.getPositionId() == null || !order.getPositionId().equals(self.mPositionId))) {
            return;
        }
        switch (event.name) {
            case "insert":
                self.mOrderListAdapter.addOrder(order);
                self.mOrderListAdapter.sort(self.sortOrder);
                break;
            case "remove":
                // Removal resets the header check and the bulk cancel button because a removed row
                // may have been the checked one. It notifies the adapter itself and returns early.
                self.mOrderListAdapter.removeItem(order.getOrderId());
                self.mOrderListAdapter.notifyDataSetChanged();
                self.headerCheckBox.setChecked(self.mOrderListAdapter.isExistsCheck());
                self.bulkCancelOrderButton.setEnabled(self.headerCheckBox.getChecked());
                return;
            case "update":
                // Type 4 reaches OrderListCallback's default branch, which matches rows by order
                // id and sub id; an order with no row is ignored.
                int index = CommonUtils.indexOfFirst(self.mOrderListAdapter.getItems(), new OrderListCallback(4, order));
                if (index >= 0) {
                    self.mOrderListAdapter.setOrder(index, order);
                    self.mOrderListAdapter.sort(self.sortOrder);
                }
                break;
            default:
                // Unknown event names change nothing and skip the refresh.
                return;
        }
        self.mOrderListAdapter.notifyDataSetChanged();
    }

    public static void onPopoverItemSelected(OrderListContentLayout self, List items, int position, OrderData order, View view, int tag, long index, boolean dismissed) {
        // tag indexes the popover items; a null entry ends the selection.
        String item = (String) items.get(tag);
        if (item == null) {
            return;
        }
        final OrderData targetOrder = ((OrderListItemData) self.mOrderListAdapter.getItem(position)).getOrder();
        // The row at position must still hold the same order, since event updates may reorder or
        // replace rows while the popover is open.
        if (targetOrder == null || !targetOrder.getId().equals(order.getId()))
            return;
        AppSettings appSettings = self.getFXManager().getAppSettings();
        if (item.equals(self.getString(R.string.POPOVER_ITEM_ORDER_DETAIL))) {
            // When dismissed is true, the choice is saved as the tap action, so later taps skip
            // the popover.
            if (dismissed)
                appSettings.putInt(1, "on_tap_order_list_cell");
            self.onTapOrderDetail(order);
        } else if (item.equals(self.getString(R.string.POPOVER_ITEM_ORDER_CORRECT))) {
            if (dismissed)
                appSettings.putInt(2, "on_tap_order_list_cell");
            self.onTapCorrectOrder(order);
        } else if (item.equals(self.getString(R.string.POPOVER_ITEM_ORDER_CANCEL))) {
            if (dismissed)
                appSettings.putInt(3, "on_tap_order_list_cell");
            self.onTapCancelOrder(order);
        }
    }

    /**
     * Same logic as the adapter's check listener in setupView.
     */
    public static void onItemCheckChanged(OrderListContentLayout self, CompoundButton compoundButton, boolean b) {
        self.headerCheckBox.setChecked(self.mOrderListAdapter.isExistsCheck());
        self.bulkCancelOrderButton.setEnabled(self.headerCheckBox.getChecked());
    }

    /**
     * Same logic as the bulk cancel button's click listener in setupView.
     */
    public static void onBulkCancelClicked(OrderListContentLayout self, View view) {
        List<OrderData> orders = new ArrayList<>();
        for (OrderListItemData item : self.mOrderListAdapter.getItems()) {
            if (item.getCheck())
                orders.add(item.getOrder());
        }
        self.bulkCancelOrders(orders);
    }

    /**
     * Same logic as the header check listener in setupView.
     */
    public static void onCheckAllChanged(OrderListContentLayout self, CheckableImageView buttonView, boolean isChecked) {
        if (!self.mOrderListAdapter.isExistsCancelable()) {
            self.headerCheckBox.setChecked(false);
            return;
        }
        self.mOrderListAdapter.setCheckToAll(isChecked);
        self.mOrderListAdapter.notifyDataSetChanged();
    }
}
