/*
 * Shows a paged, sortable and filterable list of a logged-in user's deposit and withdrawal
 * records. The constructor restores a saved sort code from the CASHFLOWLIST view settings and
 * builds the headers, the list and a refresh button. The first resume after login creates the
 * adapter and searches page 1. Each search builds a JSON body from the shared sortOrder field and
 * the condition held by conditionHeader, and its response is posted back onto this view.
 * onSearchResult merges each page into the adapter, skipping ids already shown. Tapping a row
 * opens a detail screen that carries every loaded record as JSON text, and a throttle gate blocks
 * further taps until the user comes back.
 */
package jp.ralvovik.v2.ui.receipt_history;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dispatch.ChartDispatchTask;

import app.settings.ThrottleGate;

import app.trading.Amount;
import app.trading.DateTime;
import app.trading.HttpRequest;
import app.trading.JsonFieldReader;
import app.trading.OrderState;
import app.trading.RawResponse;
import app.trading.CashFlowType;
import app.trading.TradeCategory;
import app.trading.TradingClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.ui.ChooserOption;
import jp.ralvovik.ui.ConditionHeaderListener;
import jp.ralvovik.ui.ConditionHeaderView;
import jp.ralvovik.ui.DeferredActionRunner;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.ui.common.adapter.PagingAdapter;
import jp.ralvovik.v2.ui.common.layout.CustomListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ViewConstructor")
public class ReceiptHistoryListContentLayout extends BaseContentGroupLayout
{
    /**
     * Starts as newest first. The constructor overwrites it with a saved code, and the header's
     * onChangeOrder overwrites it on each choice. Every request reads sortName and sortOrder from
     * it.
     */
    SortOrder sortOrder = SortOrder.ACCEPT_DATE_DESC;
    private CustomListView listView;
    private ReceiptHistoryPagingAdapter adapter;
    /**
     * Holds at most one open dialog, because hideProgress dismisses and clears it before each new
     * one is shown.
     */
    private AlertDialog progressDialog;
    /**
     * Set to blocked when a row is tapped and cleared in onBackFromNextScreen, so repeated taps
     * cannot open several detail screens.
     */
    private final ThrottleGate fireControlTimer = new ThrottleGate();

    /**
     * Owns the search condition (date range, optional type and division). Every request reads it,
     * and onDestroy saves it.
     */
    ConditionHeaderView conditionHeader;

    public ReceiptHistoryListContentLayout(MainActivity mainActivity, Bundle bundle)
    {
        super(mainActivity);

        setRequireLogin(true);
        setEnabledFXService(false);
        setShowSecondBar(false);
        setRootScreenId(ScreenId.DEPOSITS_N_WITHDRAWALS);
        setTitle(R.string.MENUITEM_DEPOSITS_N_WITHDRAWALS);

        //保存された並び順を復元
        Map<String, Object> map = mainActivity.getFXManager().getAppSettings().getViewSettings("CASHFLOWLIST");

        // Both checks are needed because the settings map or its key may be absent. The cast
        // expects the code to have been stored as an Integer, for example 1 restores
        // ACCEPT_DATE_ASC.
        if (map != null && map.get("sortOrder") != null)
        {
            sortOrder = SortOrder.getByCode((Integer) map.get("sortOrder"));
        }

        // Runs after sortOrder is restored because setupView preselects sortOrder in the header.
        // The same map is handed to the condition header's constructor.
        setupView(map);
    }

    @Override
    public View onCreateContentLayout(Bundle data)
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // setupView looks up layout_list_header, list_rate and empty_view in the layout this
        // returns.
        View view = inflater.inflate(R.layout.rate_base, null);

        return view;
    }

    private void setupView(Map<String, Object> map)
    {
        LinearLayout listHeaderContainer = (LinearLayout)findViewById(R.id.layout_list_header);
        LayoutInflater inflater = LayoutInflater.from(getContext());

        View layoutListHeaderInTable = inflater.inflate(R.layout.receipt_history_list_header, null);
        // The four column labels use the theme's RECT_BACKGROUND_COLOR, drawn on the white
        // background set below.
        for (int i : new int[] {R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4})
        {
            TextView tv = (TextView)layoutListHeaderInTable.findViewById(i);
            tv.setTextColor(getThemeManager().getColorFromKey("RECT_BACKGROUND_COLOR"));
        }
        // The header row takes the pixel height of the themed table_header_20 bitmap, so it
        // matches that image's size.
        int heightInPx = getThemeManager().getBitmapFromKey("table_header_20").getHeight();
        layoutListHeaderInTable.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightInPx));
        layoutListHeaderInTable.setBackgroundColor(Color.WHITE);
        listHeaderContainer.addView(layoutListHeaderInTable, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        conditionHeader = new ReceiptHistoryConditionHeaderView(getContext(), map);
        List<ChooserOption> options = new ArrayList<ChooserOption>();
        // Builds one option per constant in declaration order. Each option is tagged with its enum
        // constant, which onChangeOrder casts back from option.tag.
        for (SortOrder item : Arrays.asList(SortOrder.values()))
        {
            addSortOrderItem(options, item); // Entry -> Optionを変換
        }
        conditionHeader.setSortOrderItems(options.toArray(new ChooserOption[options.size()]));
        conditionHeader.setSortOrderSelectedItem(sortOrder.text, sortOrder.code);
        conditionHeader.setConditionHeaderListener(new ConditionHeaderListener()
        {
            @Override
            public void onChangeOrder(ChooserOption option)
            {
                // The request reads this field, not the condition, so the search already uses the
                // new order. condition.sortOrder is then updated so the saved condition carries
                // the same value.
                sortOrder = (SortOrder) option.tag;
                searchCashFlowHistory();

                ReceiptHistoryConditionHeaderView.ConditionForReceiptHistory condition = (ReceiptHistoryConditionHeaderView.ConditionForReceiptHistory) conditionHeader.getCondition();
                condition.sortOrder = sortOrder;
            }

            @Override
            public void onClickCondition()
            {
                // Opens a separate input screen on the current condition. Its callback replaces
                // the header's condition and searches again from page 1.
                ReceiptHistoryConditionHeaderView.ReceiptHistoryConditionInputLayout inputScreen = new ReceiptHistoryConditionHeaderView.ReceiptHistoryConditionInputLayout(
                        getMainActivity(),
                        conditionHeader.getCondition(),
                        (condition) -> {
                            conditionHeader.setCondition(condition);
                            searchCashFlowHistory();
                        }
                );
                inputScreen.setRootScreenId(getScreenId());
                openNextScreen(inputScreen, null);
            }

            @Override
            public void onResetCondition()
            {
                // Re-runs the page 1 search with whatever condition the header holds at this
                // point.
                searchCashFlowHistory();
            }
        });
        listHeaderContainer.addView(conditionHeader, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        listView = (CustomListView)findViewById(R.id.list_rate);
        // The list shows empty_view whenever the adapter has no rows.
        listView.setEmptyView(findViewById(R.id.empty_view));

        // 更新ボタン
        ImageView button = new ImageView(getContext(), null, 0, R.style.btn_bottom_bar);
        button.setImageResource(R.drawable.baseline_refresh_white_24);
        button.setBackgroundResource(R.drawable.bg_gradient_state);
        button.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        // Converts 5 density-independent pixels to physical pixels. For example, density 2.0 gives
        // 10 px of padding on each side.
        int padding = (int) (5 * getResources().getDisplayMetrics().density);
        button.setPadding(padding, 0, padding, 0);
        button.setOnClickListener(new ReceiptHistoryClickListener(2, this));
        addLayoutToRightTopBar(button);
    }

    @Override
    public void onBackFromNextScreen(Object param)
    {
        super.onBackFromNextScreen(param);
        // Releases the gate set by a row tap, so rows respond again after returning from the
        // detail screen.
        fireControlTimer.blocked = false;
        // A non-null result from the next screen reloads page 1. A null result keeps the pages
        // already loaded.
        if (param != null)
        {
            searchCashFlowHistory();
        }
    }

    @Override
    public void onResumeScreen()
    {
        super.onResumeScreen();

        // The adapter is created once, and only while logged in. A later resume therefore keeps
        // the loaded pages instead of searching again.
        if (getMainActivity().raptor.settings.loggedIn && adapter == null)
        {
            adapter = new ReceiptHistoryPagingAdapter(getContext());
            adapter.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // A throttled tap is dropped. Otherwise the gate stays blocked until
                    // onBackFromNextScreen clears it.
                    if (fireControlTimer.isThrottled())
                    {
                        return;
                    }
                    fireControlTimer.blocked = true;

                    ReceiptHistoryListContentLayout.CashFlowHistory history = adapter.getItem(position);

                    Bundle bundle = new Bundle();
                    bundle.putString("cash_flow_id", history.getCashFlowId());
                    // Serialises every loaded record, not only the tapped one, through toJsonText.
                    // The detail screen receives the full list plus the tapped id under
                    // cash_flow_id.
                    List<ReceiptHistoryListContentLayout.CashFlowHistory> items = adapter.getItems();
                    List<String> historyJsonList = items.stream()
                            .map(ReceiptHistoryListContentLayout::toJsonText)
                            .collect(Collectors.toList());
                    bundle.putStringArrayList(
                            "cash_flow_history_list",
                            new ArrayList<>(historyJsonList)
                    );

                    MainActivity mainActivity = getMainActivity();

                    ReceiptHistoryDetailContentLayout nextScreen = new ReceiptHistoryDetailContentLayout(mainActivity, bundle);
                    openNextScreen(nextScreen, null);
                }
            });
            // The adapter is attached before the first search so that onSearchResult has a list to
            // rebuild.
            listView.setAdapter(adapter);

            searchCashFlowHistory();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Save search condition
        ReceiptHistoryConditionHeaderView.ConditionForReceiptHistory condition = (ReceiptHistoryConditionHeaderView.ConditionForReceiptHistory) conditionHeader.getCondition();
        condition.saveCondition(getFXManager().getAppSettings());

        hideProgress();
    }

    /**
     * Page 1 entry point, used by refresh, header changes, the condition screen and returns with a
     * result.
     */
    final void searchCashFlowHistory()
    {
        searchCashFlowHistory(1);
    }

    @Override
    public void onPauseScreen()
    {
        super.onPauseScreen();

        hideProgress();
    }

    private void searchCashFlowHistory(int page)
    {
        // Dismisses any earlier dialog first, so overlapping searches never leave an orphaned
        // dialog.
        hideProgress();
        progressDialog = getMainActivity().showProgress();

        String uri = "/condor-server-ws/services/cashFlowHistorySearchService/searchCashFlowHistory";
        HttpRequest request = getMainActivity().raptor.createCompanyRequest(uri);

        JSONObject json = new JSONObject();
        // Values go to the server as strings. Page size is fixed at 20, and page 3 gives pageIndex
        // "3". Each put swallows JSONException, so a failed put only leaves that field out.
        try{json.put("pageRowSize", Integer.toString(20));}catch(JSONException ignored){}
        try{json.put("pageIndex", Integer.toString(page));}catch(JSONException ignored){}
        String name = sortOrder.sortName;
        try{json.put("sortname", name);}catch(JSONException ignored){}
        String order = sortOrder.sortOrder;
        try{json.put("sortorder", order);}catch(JSONException ignored){}

        ReceiptHistoryConditionHeaderView.ConditionForReceiptHistory condition = (ReceiptHistoryConditionHeaderView.ConditionForReceiptHistory) conditionHeader.getCondition();
        JSONObject jsonCondition = new JSONObject();
        String dateFrom = condition.getDateTimeRange().getStart().toDotString();
        try{jsonCondition.put("cashFlowAcceptDateFrom", dateFrom);}catch(JSONException ignored){}
        String dateTo = condition.getDateTimeRange().getEnd().toDotString();
        try{jsonCondition.put("cashFlowAcceptDateTo", dateTo);}catch(JSONException ignored){}
        // Type and division are optional filters. When not chosen they are left out of the body,
        // and when chosen their numeric code is sent as a string.
        if (condition.getCashFlowType() != null)
        {
            String cashFlowType = Integer.toString(condition.getCashFlowType().code);
            try{jsonCondition.put("cashFlowType", cashFlowType);}catch(JSONException ignored){}
        }
        if (condition.getCashFlowDivision() != null)
        {
            String cashFlowDivision = Integer.toString(condition.getCashFlowDivision().code);
            try{jsonCondition.put("cashFlowDivision", cashFlowDivision);}catch(JSONException ignored){}
        }

        // Nests the paging and sort object inside the condition. The whole condition then goes
        // into the request body under cashFlowSearchConditionDto.
        try{jsonCondition.put("tableResultConditionDto", json);}catch(JSONException ignored){}

        try{request.body.json.put("cashFlowSearchConditionDto", jsonCondition);}catch(JSONException ignored){}

        // On success, a DeferredActionRunner carrying this layout, the page, the result and 4 is
        // posted to this view's queue, so it runs on the UI thread. The then callback returns
        // null, and a ReceiptHistoryCallback targeting this layout is set as the receiver.
        getMainActivity().raptor.startRequest(request)
                .then(result -> {post(new DeferredActionRunner(this, page, result, 4)); return null;})
                .receiver = new ReceiptHistoryCallback(4, this);
    }

    /**
     * Static handler that takes the layout explicitly. It dismisses the progress dialog, converts
     * the page's records and passes them with the paging data to the adapter.
     */
    public static void onSearchResult(ReceiptHistoryListContentLayout listLayout, int page, Object result)
    {
        listLayout.hideProgress();

        Set<String> currentCashFlowIds = new HashSet<>();
        // Only later pages collect the ids already loaded. For page 1 the set stays empty, so
        // every row is kept.
        if (page > 1)
        {
            for (CashFlowHistory localHistory : listLayout.adapter.getItems())
            {
                String id = localHistory.getCashFlowId();
                currentCashFlowIds.add(id);
            }
        }

        List<CashFlowHistory> list = new ArrayList<>();
        RawResponse res = (RawResponse) result;
        JSONObject json = res.parseJson();
        JSONArray jsonArray = json.optJSONArray("cashFlowHistoryDtos");
        for (int index = 0; index < jsonArray.length(); index++)
        {
            JSONObject jsonCashFlowHistory = jsonArray.optJSONObject(index);
            CashFlowHistory item = convertJsonToCashFlowHistory(listLayout.getMainActivity().raptor, jsonCashFlowHistory);

            // Drops rows already present. For example, if ids A and B are loaded and page 2
            // returns B and C, only C is added.
            if (!currentCashFlowIds.contains(item.getCashFlowId()))
                list.add(item);
        }

        // The adapter receives the server's pagingResultDto together with the filtered rows.
        listLayout.adapter.rebuild(json.optJSONObject("pagingResultDto"), list);
        listLayout.adapter.notifyDataSetChanged();

        // Only a first-page load scrolls back to the top. Loading more pages keeps the current
        // position.
        if (page == 1)
        {
            listLayout.listView.setSelection(0);
        }
    }

    /**
     * Safe to call repeatedly because the field is cleared after dismissing. It is called before
     * each search, on result and on error, on pause and on destroy.
     */
    private void hideProgress()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Dismisses the progress dialog, then shows the message from TradingClient.describeError with
     * a close button and no title.
     */
    public static void onSearchError(ReceiptHistoryListContentLayout listLayout, Object errorResponse)
    {
        listLayout.hideProgress();
        String message = TradingClient.describeError(errorResponse);
        listLayout.showErrorDialog(null, message, listLayout.getString(R.string.ALERTVIEW_BUTTON_CLOSE), null);
    }

    /**
     * One list row with four text cells: date or time, type, amount and status.
     */
    public class ReceiptHistoryPagingItemLayout extends LinearLayout
    {

        private MainActivity mainActivity;

        private TextView textDate;
        private TextView textType;
        private TextView textAmount;
        private TextView textStatus;

        public ReceiptHistoryPagingItemLayout(MainActivity mainActivity)
        {
            super(mainActivity);
            this.mainActivity = mainActivity;
            setupView();
        }

        public void setItem(Object item)
        {
            // Anything that is not a CashFlowHistory leaves the row's current text unchanged.
            if (!(item instanceof CashFlowHistory))
            {
                return;
            }

            CashFlowHistory history = (CashFlowHistory)item;

            // A record from the server's current date shows hour and minute, for example 9:05
            // gives "09:05". Older records show month and day, for example month 7, day 3 gives
            // "07/03".
            if (history.getCashFlowAcceptDateTime().toLocalDate().equals(mainActivity.raptor.getServerCalendar().toLocalDate()))
            {
                String time = String.format("%02d", history.getCashFlowAcceptDateTime().hour)
                        + ":" + String.format("%02d", history.getCashFlowAcceptDateTime().minute);
                textDate.setText(time);
            }
            else
            {
                String time = String.format("%02d", history.getCashFlowAcceptDateTime().month)
                        + "/" + String.format("%02d", history.getCashFlowAcceptDateTime().day);
                textDate.setText(time);
            }

            textType.setText(history.getCashFlowType().shortLabel);

            // The type is checked before the status. The five deposit-style types always show
            // foundAmount, even when accepted. Other types show bookDepositAmount when ACCEPT or
            // CANCEL, and depositAmount otherwise.
            if (history.getCashFlowType() == CashFlowType.ONLINE_DEPOSIT ||
                    history.getCashFlowType() == CashFlowType.TRANSFER_DEPOSIT ||
                    history.getCashFlowType() == CashFlowType.DEPOSIT ||
                    history.getCashFlowType() == CashFlowType.TRANSFERRECEIPT_CFD ||
                    history.getCashFlowType() == CashFlowType.TRANSFERRECEIPT_CMD)
            {
                textAmount.setText(history.getFoundAmount().formatWithCommas());
            }
            else if (history.getCashFlowStatus() == OrderState.ACCEPT ||
                    history.getCashFlowStatus() == OrderState.CANCEL)
            {
                textAmount.setText(history.getBookDepositAmount().formatWithCommas());
            }
            else
            {
                textAmount.setText(history.getDepositAmount().formatWithCommas());
            }

            textStatus.setText(history.getCashFlowStatus().label);
        }

        public void setupView()
        {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // With attachToRoot true, the row layout is inflated into this LinearLayout, and the
            // returned view is this layout itself.
            View view = inflater.inflate(R.layout.receipt_history_item, this, true);

            textDate = (TextView) view.findViewById(R.id.receipt_date_time_tv);
            textType = (TextView) view.findViewById(R.id.receipt_type_tv);
            textAmount = (TextView) view.findViewById(R.id.receipt_amount_tv);
            textStatus = (TextView) view.findViewById(R.id.receipt_state_tv);
        }

    }

    /**
     * Inner adapter that uses the outer listView and adapter fields to manage the read-more
     * footer, and binds rows and row clicks.
     */
    public class ReceiptHistoryPagingAdapter extends PagingAdapter<CashFlowHistory>
    {
        private AdapterView.OnItemClickListener listener;

        public ReceiptHistoryPagingAdapter(Context context)
        {
            super(context);
        }

        @Override
        public void addReadMore()
        {
            // The footer is added only once, and the list's adapter is set again after it is
            // added.
            if (listView.getFooterViewsCount() > 0)
            {
                return;
            }

            listView.addFooter(new ReceiptHistoryClickListener(0, this));
            listView.setAdapter(adapter);
        }

        @Override
        public void removeReadMore()
        {
            listView.removeFooter();
        }

        @Override
        public View getView(int position, View convertView)
        {
            LinearLayout view;
            if (convertView == null)
            {
                // Rows are made clickable and focusable so that the click listener set below
                // receives taps.
                view = new ReceiptHistoryPagingItemLayout(mainActivity);
                convertView = view;
                convertView.setClickable(true);
                convertView.setFocusable(true);
            }
            else
            {
                // A recycled view is always a row layout created by this method, so the cast
                // holds.
                view = (ReceiptHistoryPagingItemLayout) convertView;
            }

            CashFlowHistory item = getItem(position);

            if (view instanceof ReceiptHistoryPagingItemLayout)
            {
                ((ReceiptHistoryPagingItemLayout)view).setItem(item);
            }

            if (listener != null)
            {
                // The listener is set on every bind, so the captured position matches the row's
                // current item. It passes null as the parent and the position as the id.
                convertView.setOnClickListener((v) -> {
                    listener.onItemClick(null, v, position, position);
                });
            }

            return convertView;
        }

        public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
        {
            this.listener = listener;
        }

        public void onReadMoreClicked(final View v)
        {
            // Requests the page after the adapter's current index, for example index 2 requests
            // page 3. onSearchResult then merges it with the loaded pages.
            searchCashFlowHistory(getPageIndex() + 1);
        }

    }

    // 各ソートオプションの表す意味（コードと，テキスト表現のペアのリスト）
    public enum SortOrder
    {
        /**
         * Each constant holds a code used as the option id and saved setting, a display label, and
         * the server sort field and direction sent as sortname and sortorder.
         */
        ACCEPT_DATE_DESC(0, "新しい順", "cashFlowAcceptDate", "DESC"),
        ACCEPT_DATE_ASC(1, "古い順", "cashFlowAcceptDate", "ASC");

        public final int code;
        public final String text;
        public final String sortName;
        public final String sortOrder;

        SortOrder(int code, String text, String sortName, String sortOrder)
        {
            this.code = code;
            this.text = text;
            this.sortName = sortName;
            this.sortOrder = sortOrder;
        }

        /**
         * Linear scan over the constants. A code that matches no constant returns null.
         */
        public static SortOrder getByCode(int code)
        {
            for (SortOrder sortOrder : values())
            {
                if (sortOrder.code == code)
                    return sortOrder;
            }
            return null;
        }

        /**
         * Returns the labels in declaration order, newest first before oldest first.
         */
        public static String[] getTextArray()
        {
            List<String> list = new ArrayList<>();
            for (SortOrder sortOrder : values())
            {
                list.add(sortOrder.text);
            }
            return list.toArray(new String[list.size()]);
        }

        /**
         * "1" gives ACCEPT_DATE_ASC. Non-numeric text returns null, and so does a number that
         * matches no code.
         */
        public static SortOrder parse(String value)
        {
            int code;
            try
            {
                code = Integer.parseInt(value);
            }
            catch (NumberFormatException ignored)
            {
                return null;
            }
            return SortOrder.getByCode(code);
        }
    }

    /**
     * Option id is the code, the tag is the enum constant that onChangeOrder casts back, and the
     * label is its text. ReceiptHistoryCallback.onEvent uses this too.
     */
    public static void addSortOrderItem(List<ChooserOption> options, ReceiptHistoryListContentLayout.SortOrder item) // Entry -> Optionを変換
    {
        ChooserOption option = new ChooserOption(item.code, item, item.text);
        options.add(option);
    }

    /**
     * Read-only view of one server record. toJsonString lets a record travel to the detail screen
     * as a string in a Bundle.
     */
    public interface CashFlowHistory
    {

        String toJsonString();

        DateTime getCashFlowAcceptDateTime();

        CashFlowType getCashFlowType();

        String getCashFlowId();

        Amount getBookDepositAmount();

        OrderState getCashFlowStatus();

        Amount getDepositAmount();

        Amount getFoundAmount();

        TradeCategory getCashFlowDivision();

        DateTime getValueDate();

    }

    /**
     * Wraps the JSON object in a JsonFieldReader with raptor as context. Each getter reads its
     * field again on every call, so nothing is read or converted at construction.
     */
    public static CashFlowHistory convertJsonToCashFlowHistory(TradingClient raptor, JSONObject json)
    {
        JsonFieldReader reader = new JsonFieldReader();
        reader.context = raptor;
        reader.json = json;
        return new CashFlowHistory()
        {

            @Override
            public String toJsonString()
            {
                // Returns the record's JSON text, which is what the detail screen receives.
                return json.toString();
            }

            @Override
            public DateTime getCashFlowAcceptDateTime()
            {
                return reader.readDateTime("cashFlowAcceptDateTime");
            }

            @Override
            public CashFlowType getCashFlowType()
            {
                String cashFlowType = reader.readString("cashFlowType");
                // A missing or empty code returns null, as does a non-numeric one. Any other value
                // is resolved by CashFlowType.fromCode.
                if (cashFlowType == null || cashFlowType.isEmpty()) return null;
                try
                {
                    return CashFlowType.fromCode(Integer.parseInt(cashFlowType));
                }
                catch (NumberFormatException e)
                {
                    return null;
                }
            }

            @Override
            public String getCashFlowId()
            {
                return reader.readString("cashFlowId");
            }

            @Override
            public Amount getBookDepositAmount()
            {
                return reader.readValue("bookDepositAmount");
            }

            @Override
            public OrderState getCashFlowStatus()
            {
                String cashFlowStatus = reader.readString("cashFlowStatus");
                // Finds the OrderState whose code equals the parsed number. A missing, empty,
                // non-numeric or unmatched code returns null.
                if (cashFlowStatus == null || cashFlowStatus.isEmpty()) return null;
                try
                {
                    int code = Integer.parseInt(cashFlowStatus);
                    for (OrderState orderState : OrderState.values())
                    {
                        if (orderState.code == code)
                        {
                            return orderState;
                        }
                    }
                }
                catch (NumberFormatException ignored)
                {
                }
                return null;
            }

            @Override
            public Amount getDepositAmount()
            {
                return reader.readValue("depositAmount");
            }

            @Override
            public Amount getFoundAmount()
            {
                return reader.readValue("foundAmount");
            }

            @Override
            public TradeCategory getCashFlowDivision()
            {
                String cashFlowDivision = reader.readString("cashFlowDivision");
                // Same rules as the type getter, resolved through TradeCategory.fromCode.
                if (cashFlowDivision == null || cashFlowDivision.isEmpty()) return null;
                try
                {
                    return TradeCategory.fromCode(Integer.parseInt(cashFlowDivision));
                }
                catch (NumberFormatException e)
                {
                    return null;
                }
            }

            @Override
            public DateTime getValueDate()
            {
                return reader.readDateTime("valueDate");
            }
        };
    }

    /**
     * Refresh always restarts from page 1 with the current sort order and condition.
     */
    public static void onRefreshClicked(final ReceiptHistoryListContentLayout cls, final View v)
    {
        cls.searchCashFlowHistory();
    }

    /**
     * Helper for the method reference that serialises every loaded record when a row is tapped.
     */
    public static String toJsonText(final CashFlowHistory item)
    {
        return item.toJsonString();
    }

    public static void onSearchPosted(final ReceiptHistoryListContentLayout cls, final Object result)
    {
        // Posts a ChartDispatchTask with this layout, 14 and the result to this view's queue.
        // ReceiptHistoryCallback.accept calls this method.
        cls.post(new ChartDispatchTask(cls, 14, result));
    }

    public static void collectCashFlowId(final Set<String> container, final CashFlowHistory history)
    {
        // Adds one record's id to the set, where a repeated id collapses into one entry.
        container.add(history.getCashFlowId());
    }


}
