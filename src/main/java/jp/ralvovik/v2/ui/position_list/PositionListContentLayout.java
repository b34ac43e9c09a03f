/*
 * Shows the open positions as a list that can be sorted and filtered, and sends taps on a row to
 * detail, related-order, close-order, chart or immediate market-close actions. The constructor
 * reads the saved sort order and an optional symbol from the extras, then setupView builds the
 * header, the condition header and the adapter. While the screen is resumed, subscriptions on the
 * trading client rebuild the list on connect, patch single rows on insert, remove and update
 * events, and push new profit maps into the visible rows. onPauseScreen and onDestroy dispose of
 * those subscriptions. The market-close and lock-toggle requests show a progress dialog and post
 * their result or error back to the view's thread, where hideProgress clears the dialog.
 */
package jp.ralvovik.v2.ui.position_list;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import app.logging.DisposeBag;
import app.logging.Event;
import app.logging.EventBus;
import app.logging.Subscription;
import app.popover.Popover;
import app.popover.PopoverGridView;
import app.settings.AppSettings;
import app.settings.ThrottleGate;
import app.trading.HttpRequest;
import app.trading.JsonBuilder;
import app.trading.KaikeiResult;
import app.trading.KaikeiSummary;
import app.trading.OrderRequestBuilder;
import app.trading.Position;
import app.trading.PositionData;
import app.trading.Side;
import app.trading.SymbolInfo;
import app.trading.TextValue;
import app.trading.TradingClient;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.ui.ChooserOption;
import jp.ralvovik.ui.ConditionHeaderListener;
import jp.ralvovik.ui.ConditionHeaderView;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.ui.common.CustomToast;
import jp.ralvovik.v2.ui.common.layout.CustomListView;
import jp.ralvovik.v2.ui.dialogs.listener.ConfirmDialogListener;
import jp.ralvovik.v2.ui.newchart.ChartContentLayout;
import jp.ralvovik.v2.ui.newchart.setting.ChartEnums;
import jp.ralvovik.v2.ui.order.close.CloseOrderLayout;
import jp.ralvovik.v2.ui.order_list.OrderListContentLayout;
import jp.ralvovik.v2.ui.position_list.adapter.PositionListAdapter;
import jp.ralvovik.v2.ui.position_list.adapter.PositionListItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Takes a MainActivity and extras instead of the usual View constructors, which is why the lint
 * check is suppressed.
 */
@SuppressLint("ViewConstructor")
public class PositionListContentLayout extends BaseContentGroupLayout {
    private static final String TAG = PositionListContentLayout.class.getSimpleName();
    /**
     * Labels of the popover now open, in display order. handlePopoverSelection turns a tapped
     * index back into an action through this list, so the list must match the open popover.
     */
    private List<String> mPopOverItemList;
    /**
     * The last popover opened; it is dismissed before a new one is built, so at most one is held.
     */
    private Popover mPopOver;
    /**
     * Progress dialog of the request in flight, or null; hideProgress dismisses it and clears the
     * field.
     */
    private AlertDialog progressDialog;

    CustomListView mListView;
    ConditionHeaderView conditionHeader;

    /**
     * Current sort order. It is applied after each full rebuild and each insert, and passed to the
     * detail screen as sort_order.
     */
    PositionListAdapter.SortOrder sortOrder;
    private ThrottleGate fireControlTimer;
    PositionListAdapter mPositionListAdapter;
    /**
     * Holds every subscription made in onResumeScreen so that pause and destroy can dispose of
     * them together.
     */
    private final DisposeBag handlerList;
    /**
     * Constructor extras. The field is cleared after the symbol code is read, so the extras are
     * used only once.
     */
    private Bundle mBundle;

    public PositionListContentLayout(MainActivity mainActivity, Bundle extras) {
        super(mainActivity, extras);
        this.mPopOverItemList = new ArrayList<>();
        this.fireControlTimer = new ThrottleGate();
        this.handlerList = new DisposeBag();
        this.mBundle = extras;
        this.setRequireLogin(true);
        this.setEnabledFXService(false);
        this.setShowSecondBar(false);
        this.setRootScreenId(ScreenId.POSITION_LIST);
        this.setTitle(R.string.MENUITEM_POSITION_LIST);
        // Default order used when no saved view setting exists.
        this.sortOrder = PositionListAdapter.SortOrder.EXECDATE_DESC;

        AppSettings appSettings = mainActivity.getFXManager().getAppSettings();
        // Saved view settings for this list. The map may be null, and it is also passed on to the
        // condition header.
        Map appSettingsMap = appSettings.getViewSettings("POSITIONLIST");

        // The saved sortOrder is stored as an Integer code and mapped back to the enum through
        // getByCode.
        if (appSettingsMap != null && appSettingsMap.get("sortOrder") != null) {
            this.sortOrder = PositionListAdapter.SortOrder.getByCode((Integer) appSettingsMap.get("sortOrder"));
        }

        SymbolInfo symbolInfo = null;
        if (this.mBundle != null) {
            // An optional symbol code from the caller preselects that symbol in the condition
            // header; a missing or empty code leaves symbolInfo null.
            String cp = this.mBundle.getString("KEY_EXTRAS_CP");
            if (cp != null && !cp.equals("")) {
                symbolInfo = this.getMainActivity().raptor.symbolTable.getBySymbolCodeText(cp);
            }
            this.mBundle = null;
        }

        this.setupView(symbolInfo, appSettingsMap);
    }

    private void setupView(SymbolInfo symbolInfo, Map appSettingsMap) {
        LinearLayout linearLayoutList = findViewById(R.id.layout_list_header);
        LayoutInflater inflater = LayoutInflater.from(this.getContext());

        // Inflated with no parent, so layout params must be attached before it is added.
        ViewGroup headerContent = (ViewGroup)inflater.inflate(R.layout.position_list_header, (ViewGroup)null);
        for(int i = 0; i < headerContent.getChildCount(); i++) {
            View v = headerContent.getChildAt(i);
            if (v instanceof TextView) {
                TextView tv = (TextView)v;
                // Every direct TextView child of the header gets the theme's RECT_BACKGROUND_COLOR
                // as its text colour.
                int color = this.getThemeManager().getColorFromKey("RECT_BACKGROUND_COLOR");
                tv.setTextColor(color);
            }
        }
        // Full width (-1 is MATCH_PARENT), and exactly as tall as the table_header_20 theme
        // bitmap.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, this.getThemeManager().getBitmapFromKey("table_header_20").getHeight());

        headerContent.setLayoutParams(lp);
        // -1 as a colour int is opaque white.
        headerContent.setBackgroundColor(-1);
        linearLayoutList.addView(headerContent, new LinearLayout.LayoutParams(-1, -2));
        this.conditionHeader = new PositionListConditionHeaderView(this.getContext(), symbolInfo, appSettingsMap);

        ArrayList<ChooserOption> sortOrderOptions = new ArrayList<>();
        // Adds one chooser option per SortOrder constant, in enum declaration order.
        Arrays.asList(PositionListAdapter.SortOrder.values()).forEach((so) -> {
            addSortOrderItem(sortOrderOptions, so);
        });
        this.conditionHeader.setSortOrderItems((ChooserOption[])sortOrderOptions.toArray(new ChooserOption[sortOrderOptions.size()]));
        this.conditionHeader.setSortOrderSelectedItem(this.sortOrder.text, this.sortOrder.code);
        this.conditionHeader.setConditionHeaderListener(new ConditionHeaderListener() {
            @Override
            public void onChangeOrder(ChooserOption selectedOrder) {
                // The chooser option's tag holds the SortOrder itself, as set in addSortOrderItem.
                PositionListContentLayout.this.sortOrder = (PositionListAdapter.SortOrder)selectedOrder.tag;
                PositionListContentLayout.this.mPositionListAdapter.sort(PositionListContentLayout.this.sortOrder);
                PositionListContentLayout.this.mPositionListAdapter.notifyDataSetChanged();
                // Scrolls back to the top, then writes the new order into the condition object so
                // the condition carries the current order too.
                PositionListContentLayout.this.mListView.setSelection(0);
                ((PositionListConditionHeaderView.ConditionForPositionList)PositionListContentLayout.this.conditionHeader.getCondition()).sortOrder = PositionListContentLayout.this.sortOrder;
            }

            @Override
            public void onClickCondition() {
                // Opens the condition input screen on the current condition; its callback hands
                // the edited condition back to the header.
                PositionListConditionHeaderView.PositionListConditionInputLayout childContentLayout = new PositionListConditionHeaderView.PositionListConditionInputLayout(PositionListContentLayout.this.getMainActivity(), PositionListContentLayout.this.conditionHeader.getCondition(), condition -> PositionListContentLayout.this.conditionHeader.setCondition(condition));
                childContentLayout.setRootScreenId(PositionListContentLayout.this.getScreenId());
                PositionListContentLayout.this.openNextScreen(childContentLayout, null);
            }

            @Override
            public void onResetCondition() {
                // Reset rebuilds the whole list from the positions map, using the header's current
                // condition.
                PositionListContentLayout.this.setPositionList();
            }
        });
        linearLayoutList.addView(this.conditionHeader, new LinearLayout.LayoutParams(-1, -2));
        this.mListView = findViewById(R.id.list_rate);
        this.mListView.setEmptyView(findViewById(R.id.empty_view));
        this.mPositionListAdapter = new PositionListAdapter(this.getContext());
        // The adapter starts with the condition but no positions; setPositionList fills it on
        // connect or on return from another screen.
        this.mPositionListAdapter.setCondition((PositionListConditionHeaderView.ConditionForPositionList)this.conditionHeader.getCondition(), null);
        // A tap first checks that the position is still open, then runs the action stored in
        // onTapPositionCell: 1 detail, 2 related orders, 3 close order, 4 chart, 5 market close.
        // handlePopoverSelection writes the same codes when a popover choice is marked as a
        // favourite.
        this.mPositionListAdapter.setOnItemClickListener((listView, view, position, id) -> {
            PositionListItem item = (PositionListItem) this.mPositionListAdapter.getItem(position);
            if (item != null) {
                if (this.checkPositionExistence(item.getPositionId())) {
                    AppSettings appSettings = this.getFXManager().getAppSettings();
                    if (appSettings.getOnTapPositionCell() == 1) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("position", position);
                        bundle.putInt("sort_order", this.sortOrder.code);
                        bundle.putBundle("condition", this.conditionHeader.getCondition().toBundle());
                        // Passes the row index together with the sort order and the condition as a
                        // bundle.
                        this.openNextScreen(new PositionDetailContentLayout(this.getMainActivity(), bundle), null);
                    } else if (appSettings.getOnTapPositionCell() == 2 && item.getCheckSettlementFlag().equals("1")) {
                        this.openNextScreen(new OrderListContentLayout(this.getMainActivity(), item.getPositionId()), null);
                    } else {
                        BaseContentGroupLayout nextContent;
                        // Close order is opened only for a positive exit quantity. Example:
                        // setting 3 with exitPossibleQty "0" parses to 0 and fails here, matches
                        // neither 4 nor 5, and ends at the popover. Setting 2 with a flag other
                        // than "1" also ends at the popover.
                        if (appSettings.getOnTapPositionCell() == 3 && item.getExitPossibleQty() != null && !item.getExitPossibleQty().equals("") && Long.parseLong(item.getExitPossibleQty()) > 0L) {
                            Bundle bundle = new Bundle();
                            bundle.putString("positionId", item.getPositionId());
                            nextContent = new CloseOrderLayout(this.getMainActivity(), bundle);
                            this.openNextScreen(nextContent, null);
                        } else {
                            if (appSettings.getOnTapPositionCell() == 4) {
                                Bundle bundle = new Bundle();
                                bundle.putString("KEY_EXTRAS_CP", item.getSymbolCode().symbolCodeText);
                                // Side "1" opens the chart on BID; any other side opens it on ASK.
                                ChartEnums.RMakingType rt = item.getSide().equals("1") ? ChartEnums.RMakingType.BID : ChartEnums.RMakingType.ASK;
                                bundle.putInt("KEY_EXTRAS_BID_ASK", rt.code);
                                nextContent = new ChartContentLayout(this.getMainActivity(), bundle);
                                this.openNextScreen(nextContent, null);
                            } else if (appSettings.getOnTapPositionCell() == 5) {
                                this.confirmCloseNariOrder(item.getSrc());
                            } else {
                                // Any other setting, or an action whose condition failed above,
                                // shows the action popover.
                                this.onDisplayItemClickPopover(view, position);
                            }

                        }
                    }
                }
            }
        });
        this.mPositionListAdapter.setOnItemLongClickListener((listView, view, position, id) -> {
            // A position at or beyond the end of the item list is ignored, and returning false
            // leaves the long click unconsumed.
            if (this.mPositionListAdapter.getPositionListItemList().size() <= position) {
                return false;
            } else {
                this.onDisplayItemClickPopover(view, position);
                return true;
            }
        });
        this.mListView.setAdapter(this.mPositionListAdapter);
    }

    /**
     * The option holds the code, the enum constant as its tag, and the text; onChangeOrder reads
     * the tag back as the SortOrder.
     */
    static void addSortOrderItem(List<ChooserOption> sortOrderItems, PositionListAdapter.SortOrder order) {
        sortOrderItems.add(new ChooserOption(order.code, order, order.text));
    }

    /**
     * Builds the action popover for one row. Entries are added only when their conditions hold, so
     * indices differ from row to row. For that reason a selection is matched by its label rather
     * than its index.
     */
    private void onDisplayItemClickPopover(View view, int position) {
        AppSettings appSettings = this.getFXManager().getAppSettings();
        if (this.mPopOver != null) {
            this.mPopOver.dismiss();
        }
        // Cleared before refilling so the labels match only the popover about to open.
        this.mPopOverItemList.clear();
        PositionListItem item = (PositionListItem) this.mPositionListAdapter.getItem(position);
        if (item == null) {
            return;
        }

        this.mPopOverItemList.add(this.getString(R.string.POPOVER_ITEM_POSITION_DETAIL));
        // Uses the same rules as the tap handler: related orders need flag "1", and close order
        // needs a positive exit quantity.
        if (item.getCheckSettlementFlag().equals("1")) {
            this.mPopOverItemList.add(this.getString(R.string.POPOVER_ITEM_RELATE_ORDER));
        }
        if (item.getExitPossibleQty() != null && !item.getExitPossibleQty().equals("") && Long.parseLong(item.getExitPossibleQty()) > 0L) {
            this.mPopOverItemList.add(this.getString(R.string.POPOVER_ITEM_CLOSE_ORDER));
        }
        this.mPopOverItemList.add(this.getString(R.string.POPOVER_ITEM_CHART));
        // The market-close entry is a literal label, and handlePopoverSelection matches it with
        // equals on the same literal.
        if (appSettings.getBoolean("market_order_from_position_list", false)) {
            this.mPopOverItemList.add("即時成行決済");
        }

        this.mPopOver = this.mMainActivity.getHelper().createPopoverWithUseAlways(null, this.mPopOverItemList, 1, view);
        // The listener captures this row's item and index, so the choice acts on the row that
        // opened the popover.
        this.mPopOver.setOnGridItemClickListener((itemView, index, id, isFavorite) ->
                this.handlePopoverSelection(item, appSettings, position, null, itemView, index, id, isFavorite));
        View contentView = this.mPopOver.contentView;

        // Optional lock/unlock checkbox inside the popover
        if (this.getFXManager().getAppSettings().getBoolean("confirm_position_lock", false)) {
            // The checkbox shows locked when the current status is "1". Its listener toggles from
            // that status and does not use the checked value.
            PositionListItem lockItem = (PositionListItem) this.mPositionListAdapter.getItem(position);
            if (lockItem == null) {
                return;
            }
            AppCompatCheckBox lockCheckBox = (AppCompatCheckBox) contentView.findViewById(R.id.popover_position_lock);
            lockCheckBox.setVisibility(View.VISIBLE);
            lockCheckBox.setText(this.getString(R.string.label_do_lock));
            lockCheckBox.setChecked(item.getPositionLockStatus().equals("1"));
            lockCheckBox.setOnCheckedChangeListener((button, isChecked) -> this.onPositionLockCheckedChanged(lockItem, button, isChecked));
        }

        // Measured with UNSPECIFIED specs (mode 0, size 0), so the content, including a checkbox
        // just made visible, reports its natural size.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
        view.setClickable(false);
        this.mPopOver.dismiss();
        // Caps the grid at the height of the content container.
        int containerHeight = this.mMainActivity.mContentGroupLayout.getContainerHeight();
        PopoverGridView gridView = this.mPopOver.grid;
        if (gridView != null) {
            gridView.setHeightLimit(containerHeight);
        }
        this.mPopOver.showOnScreen(view);
    }

    /**
     * Closes the popover and sends the toggled lock status: "1" becomes "2", and anything else
     * becomes "1".
     */
    private void onPositionLockCheckedChanged(PositionListItem item, CompoundButton button, boolean isChecked) {
        this.mPopOver.dismiss();
        this.positionLock(item.getPositionId(), item.getPositionLockStatus().equals("1") ? "2" : "1");
    }

    /**
     * Runs the popover entry at index i for the captured row. Out-of-range indices are ignored,
     * and the position must still exist. A favourite choice also becomes the default tap action,
     * stored with the same code the tap handler in setupView reads.
     */
    public void handlePopoverSelection(PositionListItem positionListItem, AppSettings appSettings, int position, AdapterView<?> parent, View view, int i, long l, boolean isFavorite) {
        if (i >= 0 && this.mPopOverItemList.size() > i) {
            String selectedItem = this.mPopOverItemList.get(i);
            if (selectedItem == null) {
                return;
            }

            if (this.checkPositionExistence(positionListItem.getPositionId())) {
                BaseContentGroupLayout nextContent;
                // Labels are compared case-insensitively against the same resource strings that
                // were used to build the popover.
                if (selectedItem.equalsIgnoreCase(this.getString(R.string.POPOVER_ITEM_POSITION_DETAIL))) {
                    // Remember the chosen action as the default for a tap on a position
                    if (isFavorite) {
                        appSettings.setOnTapPositionCell(1);
                    }

                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);
                    bundle.putInt("sort_order", this.sortOrder.code);
                    bundle.putBundle("condition", this.conditionHeader.getCondition().toBundle());
                    nextContent = new PositionDetailContentLayout(this.getMainActivity(), bundle);
                    this.openNextScreen(nextContent, null);
                    return;
                }

                if (selectedItem.equalsIgnoreCase(this.getString(R.string.POPOVER_ITEM_RELATE_ORDER))) {
                    if (isFavorite) {
                        appSettings.setOnTapPositionCell(2);
                    }

                    nextContent = new OrderListContentLayout(this.getMainActivity(), positionListItem.getPositionId());
                    this.openNextScreen(nextContent, null);
                    return;
                }

                if (selectedItem.equalsIgnoreCase(this.getString(R.string.POPOVER_ITEM_CLOSE_ORDER))) {
                    if (isFavorite) {
                        appSettings.setOnTapPositionCell(3);
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("positionId", positionListItem.getPositionId());
                    nextContent = new CloseOrderLayout(this.getMainActivity(), bundle);
                    this.openNextScreen(nextContent, null);
                    return;
                }

                if (selectedItem.equalsIgnoreCase(this.getString(R.string.POPOVER_ITEM_CHART))) {
                    if (isFavorite) {
                        appSettings.setOnTapPositionCell(4);
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("KEY_EXTRAS_CP", positionListItem.getSymbolCode().symbolCodeText);
                    ChartEnums.RMakingType rt = positionListItem.getSide().equals("1") ? ChartEnums.RMakingType.BID : ChartEnums.RMakingType.ASK;
                    bundle.putInt("KEY_EXTRAS_BID_ASK", rt.code);
                    nextContent = new ChartContentLayout(this.getMainActivity(), bundle);
                    this.openNextScreen(nextContent, null);
                    return;
                }

                // Matched exactly against the literal added in onDisplayItemClickPopover.
                if (selectedItem.equals("即時成行決済")) {
                    if (isFavorite) {
                        appSettings.setOnTapPositionCell(5);
                    }

                    this.confirmCloseNariOrder(positionListItem.getSrc());
                }
            }
        }
    }

    /**
     * Asks for confirmation with a message built from the position's symbol text, its formatted
     * exit price value and its market label. Only OK sends the order; cancel does nothing.
     */
    private void confirmCloseNariOrder(PositionData position) {
        Position p = (Position)position;
        String message = String.format("選択したポジションを成行で決済します。\n通貨ペア：%s　Lot数：%s　%s決済", p.getAccount().symbolText, p.getExitPrice().formatWithCommas(), p.getMarket().label);
        this.getMainActivity().getHelper().showConfirmDialog(null, message, "OK", "キャンセル", new ConfirmDialogListener() {
            public void onConfirmAction() {
                PositionListContentLayout.this.executeCloseNariOrder(position);
            }

            public void onCancelAction() {
            }
        });
    }

    /**
     * Builds an exit order from the position key, its market, the exit price value truncated to
     * int, and the current rate for the position's account. It then sends the order through
     * settleOrder.
     */
    private void executeCloseNariOrder(PositionData position) {
        TradingClient raptor = this.getMainActivity().raptor;
        Position p = (Position)position;
        OrderRequestBuilder orderBuilder = new OrderRequestBuilder();
        orderBuilder.exitPosition(p.key, p.market, (int) p.exitPrice.value, raptor.connectionState.findRate(p.account));
        // Any previous progress dialog is dismissed first, so the field always refers to the
        // single open dialog.
        this.hideProgress();
        this.progressDialog = this.mMainActivity.showProgress();
        // Success goes to postCloseNariOrderResult and failure to postCloseNariOrderError. Both
        // post back to the view's thread before touching the UI.
        raptor.orderService.settleOrder(orderBuilder).then(this::postCloseNariOrderResult).receiver = this::postCloseNariOrderError;
    }

    /**
     * Returns null as the continuation's value; the result is handled only through the posted
     * message.
     */
    Object postCloseNariOrderResult(Object result) {
        this.post(() -> this.showCloseNariOrderMessage(result));
        return null;
    }

    /**
     * Treats the error as a TextValue and shows its text in the dialog that offers order history.
     */
    void showCloseNariOrderError(Object error) {
        this.hideProgress();
        this.showDialog((TextValue)error);
    }

    void postCloseNariOrderError(Object error) {
        this.post(() -> this.showCloseNariOrderError(error));
    }

    /**
     * Shows a result text with a button that jumps to the order history screen; cancel just closes
     * the dialog.
     */
    private void showDialog(TextValue result) {
        this.getMainActivity().getHelper().showConfirmDialog(null, result.value, this.getString(R.string.ALERTVIEW_BUTTON_GO_ORDER_HISTORY), this.getString(R.string.ALERTVIEW_BUTTON_CLOSE), new ConfirmDialogListener() {
            public void onConfirmAction() {
                PositionListContentLayout.this.getMainActivity().changeScreen(ScreenId.ORDER_HISTORY, false, false, null);
            }

            public void onCancelAction() {
            }
        });
    }

    /**
     * Reports the close result as a dialog when yakujyo_message_type reads 0, and as a toast
     * otherwise. In both cases the progress dialog is removed first.
     */
    void showCloseNariOrderMessage(Object result) {
        this.hideProgress();
        if (this.getMainActivity().getFXManager().getAppSettings().getInt(0, "yakujyo_message_type") == 0) {
            this.showDialog((TextValue)result);
        } else {
            CustomToast.showToastOrderResult(this.getMainActivity(), ((TextValue)result).value);
        }
    }

    /**
     * Looks the id up in the client's positions map. A missing entry means the position is gone:
     * an error dialog is shown and false is returned, which stops the caller's action.
     */
    public boolean checkPositionExistence(String positionId) {
        TradingClient raptor = this.mMainActivity.raptor;
        HashMap<String, PositionData> positionMap = (HashMap)raptor.refreshState.positions;
        if (positionMap.get(positionId) == null) {
            this.mMainActivity.getHelper().showErrorDialog(null, "選択されたポジションはすでに決済されております。", "閉じる", null);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public View onCreateContentLayout(Bundle extras) {
        // The content view is the rate_base layout, which holds the layout_list_header, list_rate
        // and empty_view views that setupView looks up.
        return LayoutInflater.from(this.getContext()).inflate(R.layout.rate_base, null);
    }

    @Override
    public void onResumeScreen() {
        // Subscribes again on every resume. onPauseScreen disposes of these subscriptions, so
        // resume and pause must stay paired or handlers would be duplicated.
        super.onResumeScreen();
        TradingClient raptor = this.getMainActivity().raptor;
        Subscription raptorStatusSub = raptor.subscribe(this::handleConnectionStatus);
        this.handlerList.add(raptorStatusSub);
        EventBus positionUpdateBus = (EventBus)raptor.refreshState.eventBus;
        Subscription positionUpdateSub = positionUpdateBus.subscribe(this::handlePositionUpdate);
        this.handlerList.add(positionUpdateSub);
        // Any change to the orders hands the new order map to the adapter.
        Subscription orderMapSub = raptor.orderEvents.notifier.subscribe((ev) -> {
            this.onOrderMapChanged(raptor, ev);
        });
        this.handlerList.add(orderMapSub);
        // Summary events from loginState carry the profit data used for the visible rows.
        Subscription profitSub = ((EventBus) raptor.loginState.eventBus).subscribe(this::updatePositionProfit);
        this.handlerList.add(profitSub);
    }

    @Override
    public void onPauseScreen() {
        super.onPauseScreen();
        // Drops all subscriptions so that no handler touches this screen while it is paused.
        this.handlerList.disposeAll();
        this.hideProgress();
    }

    @Override
    public void onBackFromNextScreen(Object result) {
        super.onBackFromNextScreen(result);
        this.setPositionList();
    }

    @Override
    public void onDestroy() {
        // After the base teardown, saves the current condition to the app settings, then drops the
        // subscriptions and any progress dialog.
        super.onDestroy();
        ((PositionListConditionHeaderView.ConditionForPositionList)this.conditionHeader.getCondition()).saveCondition(this.getFXManager().getAppSettings());
        this.handlerList.disposeAll();
        this.hideProgress();
    }

    @Override
    public void onPrepareTopRightPopover(ArrayList<String> menuItems) {
        super.onPrepareTopRightPopover(menuItems);
        // Removes the third entry of the base menu; ArrayList.remove throws if the base list has
        // fewer than three entries.
        menuItems.remove(2);
    }

    /**
     * Rebuilds the whole list from the positions map and scrolls back to the top. It does nothing
     * until raptor.settings.loggedIn, and the profit map is kept as before when there is no summary.
     */
    final void setPositionList() {
        TradingClient raptor = this.getMainActivity().raptor;
        if (!raptor.settings.loggedIn) {
            return;
        }

        // The order map, and the profit map when a summary exists, are handed to the adapter
        // before the list is rebuilt.
        this.mPositionListAdapter.setOrderMap(raptor.orderEvents.ordersByKey);
        KaikeiSummary summary = (KaikeiSummary) raptor.loginState.summary;
        if (summary != null) {
            this.mPositionListAdapter.setPositionProfitMap(((KaikeiResult) summary).symbolMap);
        }

        HashMap<String, PositionData> map = (HashMap<String, PositionData>)raptor.refreshState.positions;
        this.mPositionListAdapter.setCondition((PositionListConditionHeaderView.ConditionForPositionList)this.conditionHeader.getCondition(), map.values());
        // Sorted after setCondition, so the rebuilt list follows the current order.
        this.mPositionListAdapter.sort(this.sortOrder);
        this.mPositionListAdapter.notifyDataSetChanged();
        this.mListView.setSelection(0);
    }

    /**
     * Maps the status name to a code. Only connected (0) triggers a full rebuild, while every
     * status, known or unknown, hides the progress dialog.
     */
    void handleConnectionStatus(Event event) {
        String type = event.name;
        int i;

        switch (type) {
            case "connected" -> i = 0;
            case "disconnected" -> i = 1;
            case "reconnecting" -> i = 2;
            case "cantreconnect" -> i = 3;
            default -> i = -1;
        }

        switch (i) {
            case 0 -> this.setPositionList();
        }
        this.hideProgress();
    }

    /**
     * Applies one position event to the adapter. Insert adds the item and resorts; remove drops
     * every key in the event's array; update replaces the matching row in place. An unknown name,
     * or an update for a row not in the list, returns without notifying.
     */
    void handlePositionUpdate(Event event) {
        String type = event.name;

        int i;
        switch (type) {
            case "insert" -> i = 0;
            case "remove" -> i = 1;
            case "update" -> i = 2;
            default -> i = -1;
        }

        Object v = event.source;
        switch (i) {
            case 0 -> {
                PositionData position = (PositionData) v;
                this.mPositionListAdapter.addItem(position);

                this.mPositionListAdapter.sort(this.sortOrder);
            }
            case 1 -> {
                // A remove event carries an array, so several positions can be removed with one
                // notify; rows are matched by their Position key.
                PositionData[] removePositions = (PositionData[]) v;
                HashSet<String> removeIdSet = new HashSet<>();
                for (PositionData p : removePositions) {
                    removeIdSet.add(((Position) p).getKey());
                }
                this.mPositionListAdapter.removeItem(removeIdSet);
            }
            case 2 -> {
                PositionData position = (PositionData) v;
                // Scans the list for the row whose position id equals the event's key. For
                // example, a key found at index 3 replaces item 3, which keeps its place because
                // update does not resort.
                int position_index = -1;
                for (int i1 = 0; i1 < this.mPositionListAdapter.getPositionListItemList().size(); i1++) {
                    PositionListItem item = this.mPositionListAdapter.getPositionListItemList().get(i1);
                    if (isSamePosition(position, item)) {
                        position_index = i1;
                        break;
                    }
                }
                if (position_index < 0) {
                    return;
                }
                this.mPositionListAdapter.setItem(position_index, position);
            }
            default -> {
                return;
            }
        }

        // Reached only by insert, remove and a matched update, so the list redraws once per
        // applied event.
        this.mPositionListAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the adapter's order map without notifying or resorting.
     */
    public void onOrderMapChanged(TradingClient raptor, Event event) {
        this.mPositionListAdapter.setOrderMap(raptor.orderEvents.ordersByKey);
    }

    /**
     * Stores the new profit map and redraws only the rows on screen instead of the whole list. A
     * null summary changes nothing, and an empty adapter stops after storing the map.
     */
    void updatePositionProfit(Event event) {
        KaikeiSummary summary = (KaikeiSummary) event.source;
        if (summary != null) {
            this.mPositionListAdapter.setPositionProfitMap(((KaikeiResult) summary).symbolMap);
            if (this.mPositionListAdapter.getCount() == 0) {
                return;
            }

            int firstIndex = this.mListView.getFirstVisiblePosition();
            int lastIndex = this.mListView.getLastVisiblePosition();

            // Child views are counted from the first visible row. With first 5 and last 9, row 7
            // reuses child 2.
            for (int i = firstIndex; i <= lastIndex; i++) {
                if (this.mPositionListAdapter.getItem(i) != null) {
                    this.mPositionListAdapter.getView(i, this.mListView.getChildAt(i - this.mListView.getFirstVisiblePosition()));
                }
            }
        }
    }

    /**
     * Returns null as the continuation's value; the message shown depends on the status that was
     * requested.
     */
    public Object postPositionLockResult(String status, Object result) {
        this.post(() -> this.showPositionLockResult(status));
        return null;
    }

    /**
     * Sends one lock update to the positionLockService endpoint. The body's positionLockDtos is an
     * array that holds a single object with positionId and positionLockStatus.
     */
    private void positionLock(String position, String status) {
        this.hideProgress();
        this.progressDialog = this.mMainActivity.showProgress();
        HttpRequest request = this.mMainActivity.raptor.createCompanyRequest("/condor-server-ws/services/positionLockService/update");
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("positionId", position);
        } catch (JSONException ignored) {
        }

        try {
            jsonObject.put("positionLockStatus", status);
        } catch (JSONException ignored) {
        }

        JSONArray data = new JSONArray();
        data.put(jsonObject);
        JsonBuilder body = request.body;
        try {
            body.json.put("positionLockDtos", data);
        } catch (JSONException ignored) {
        }
        // Success and failure are both posted back to the view's thread, and both hide the
        // progress dialog shown above.
        this.mMainActivity.raptor.startRequest(request).then(result -> this.postPositionLockResult(status, result)).receiver = this::postPositionLockError;
    }

    private void showPositionLockResult(String status) {
        this.hideProgress();
        // Status "1" reports that locking finished; any other status reports that unlocking
        // finished.
        String message = this.getString(status.equals("1") ? R.string.message_position_lock_finished : R.string.message_position_unlock_finished);
        this.mMainActivity.getHelper().showErrorDialog(null, message, this.getResources().getString(R.string.ALERTVIEW_BUTTON_CLOSE), null);
    }

    void postPositionLockError(Object error) {
        this.post(() -> this.showPositionLockError(error));
    }

    void showPositionLockError(Object error) {
        this.hideProgress();
        // The error text comes from TradingClient.describeError.
        this.mMainActivity.getHelper().showErrorDialog(this.getString(R.string.dialog_title_error), TradingClient.describeError(error), this.getString(R.string.label_ok), null);
    }

    /**
     * Does nothing when no dialog is showing, so every path may call it without checking first.
     */
    private void hideProgress() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    /**
     * Matches a row to a position by comparing its position id with the Position key; an argument
     * that is not a Position fails the cast.
     */
    static boolean isSamePosition(PositionData position2, PositionListItem positionListItem) {
        return positionListItem.getPositionId().equals(((Position) position2).getKey());
    }
}
