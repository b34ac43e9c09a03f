/*
 * Shows the user's trade executions as a paged list, with a sort and filter header above it and a
 * refresh button in the top bar. The constructor restores the saved sort order and builds the
 * header, and the first resume while logged in creates the adapter and asks for page 1. Each
 * request packs the current filter, sort order and page number into a JSON body. Each reply
 * becomes Contract objects that read their fields on demand; these are filtered by exec ID and
 * handed to the paging adapter. Tapping a row opens a detail screen that carries every loaded
 * contract as JSON, and the filter is saved to app settings when the screen is destroyed.
 */
package jp.ralvovik.v2.ui.dealing_history;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import currency.CurrencyFlagIcon;

import app.settings.ThrottleGate;

import app.trading.Amount;
import app.trading.AppConfig;
import app.trading.DateTime;
import app.trading.FixedDecimal;
import app.trading.HedgeFlag;
import app.trading.HttpRequest;
import app.trading.JsonBuilder;
import app.trading.JsonFieldReader;
import app.trading.OrderSubType;
import app.trading.ExecutionType;
import app.trading.PositionStatus;
import app.trading.RawResponse;
import app.trading.Side;
import app.trading.SymbolInfo;
import app.trading.TradingClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ViewConstructor")
public class DealingHistoryContentLayout extends BaseContentGroupLayout {
    private CustomListView listView;
    private DealingHistoryPagingAdapter adapter;
    /**
     * Holds the progress dialog of the request in flight, or null. hideProgress dismisses it and
     * clears it, so at most one dialog is tracked at a time.
     */
    private AlertDialog progressDialog;
    ConditionHeaderView conditionHeader;
    /**
     * Current sort order, defaulting to newest first. The request body reads this field directly,
     * so it must be set before a fetch starts.
     */
    SortOrder sortOrder = SortOrder.EXECDATE_DESC;
    
    /**
     * Set blocked on a row tap and cleared when the next screen returns, so repeated taps cannot
     * open several detail screens.
     */
    private final ThrottleGate fireControlTimer = new ThrottleGate();

    /**
     * Sets screen flags and title, restores the saved sort order from the view settings, then
     * builds the header, list and refresh button.
     */
    public DealingHistoryContentLayout(MainActivity mainActivity) {
        super(mainActivity);
        
        setRequireLogin(true);
        setEnabledFXService(false);
        setShowSecondBar(false);
        setRootScreenId(ScreenId.DEALING_HISTORY);
        setTitle(R.string.MENUITEM_TRADE_HISTORY);
        
        // The settings map may be null. It is passed to setupView either way, and from there to
        // the condition header.
        Map map = mainActivity.getFXManager().getAppSettings().getViewSettings("CONTRACTHISTORY");
        if (map != null) {
            Integer integer = (Integer) map.get("sortOrder");
            if (integer != null) {
                // The saved value is the SortOrder code, so 1 maps back to CP_ASC.
                sortOrder = SortOrder.getByCode(integer);
            }
        }
        
        setupView(map);
    }
    
    /**
     * Supplies the content view. setupView looks up the header container, list and empty view by
     * id inside it.
     */
    @Override
    public View onCreateContentLayout(Bundle bundle) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        return inflater.inflate(R.layout.rate_base, null);
    }
    
    /**
     * Builds the column header, the condition header with its sort chooser and listeners, the list
     * with its empty view, and the refresh button.
     */
    private void setupView(final Map map) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View headerView = inflater.inflate(R.layout.dealing_history_header, null);
        
        // These header labels take the theme's rectangle background color as their text color.
        int[] headerTextIds = new int[] {
                R.id.tv1,
                R.id.tv2,
                R.id.tv3,
                R.id.tv4,
                R.id.tv5,
                R.id.tv7,
                R.id.tv8,
                R.id.tv10
        };
        
        for(int i = 0; i < headerTextIds.length; i++) {
            TextView tv = headerView.findViewById(headerTextIds[i]);
            tv.setTextColor(getThemeManager().getColorFromKey("RECT_BACKGROUND_COLOR"));
        }
        
        // The header is fixed to the bitmap's height, and the bitmap repeats along X so a narrow
        // image fills the full width.
        Bitmap bgHeader = getThemeManager().getBitmapFromKey("table_header_20");
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bgHeader.getHeight());
        headerView.setLayoutParams(layoutParams);
        BitmapDrawable bgDrawable = new BitmapDrawable(getResources(), bgHeader);
        bgDrawable.setTileModeX(Shader.TileMode.REPEAT);
        headerView.setBackground(bgDrawable);
        
        LinearLayout headerLayout = findViewById(R.id.layout_list_header);
        headerLayout.addView(headerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        
        // Built from the saved settings map so a previous filter can be shown again.
        conditionHeader = new DealingHistoryConditionHeaderView(getContext(), map);
        
        // One chooser option per SortOrder, in declaration order. Each option's tag holds the enum
        // itself, which onChangeOrder casts back.
        List<ChooserOption> items = new ArrayList<ChooserOption>();
        for (SortOrder sortOrder : Arrays.asList(SortOrder.values())) {
            addSortOrderItem(items, sortOrder);
        }
        ChooserOption[] itemsArray = items.toArray(new ChooserOption[items.size()]);
        conditionHeader.setSortOrderItems(itemsArray);
        conditionHeader.setSortOrderSelectedItem(sortOrder.text, sortOrder.code);
        conditionHeader.setConditionHeaderListener(new ConditionHeaderListener() {
            @Override
            public void onChangeOrder(ChooserOption chooserOption) {
                // The field is assigned before the fetch because the request reads this.sortOrder.
                // The value is then copied into the condition object as well.
                sortOrder = (SortOrder) chooserOption.tag;
                getContractInformationByCondition();
                DealingHistoryConditionHeaderView.ConditionForDealingHistory condition = (DealingHistoryConditionHeaderView.ConditionForDealingHistory) conditionHeader.getCondition();
                condition.sortOrder = sortOrder;
            }
            @Override
            public void onResetCondition() {
                getContractInformationByCondition();
            }
            @Override
            public void onClickCondition() {
                // Opens the filter input screen with the current condition. Its callback stores
                // the chosen condition and reloads from page 1.
                DealingHistoryConditionHeaderView.DealingHistoryConditionInputLayout layout = new DealingHistoryConditionHeaderView.DealingHistoryConditionInputLayout(getMainActivity(), conditionHeader.getCondition(),
                        c -> onConditionSelected((Condition) c));
                layout.setRootScreenId(DealingHistoryContentLayout.this.getScreenId());
                openNextScreen(layout, null);
            }
            private void onConditionSelected(Condition c) {
                conditionHeader.setCondition(c);
                getContractInformationByCondition();
            }
        });
        headerLayout.addView(conditionHeader, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        
        listView = findViewById(R.id.list_rate);
        listView.setEmptyView(findViewById(R.id.empty_view));
        
        // Side padding is 5 dp converted to pixels; at a density of 2.0 this is 10 px on each
        // side.
        ImageView btnRefresh = new ImageView(getContext(), null, 0, R.style.btn_bottom_bar);
        btnRefresh.setImageResource(R.drawable.baseline_refresh_white_24);
        btnRefresh.setBackgroundResource(R.drawable.bg_gradient_state);
        btnRefresh.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        btnRefresh.setPadding((int) (5 * getResources().getDisplayMetrics().density), 0, (int) (5 * getResources().getDisplayMetrics().density), 0);
        btnRefresh.setOnClickListener(view -> onRefreshClicked(view));
        addLayoutToRightTopBar(btnRefresh);
    }
    
    /**
     * Runs on the UI thread through onContractsPosted. It removes the spinner first, so the error
     * dialog is not hidden behind it.
     */
    private void showLoadError(final Object obj) {
        hideProgress();
        String errReason = TradingClient.describeError(obj);
        String closeBtnLabel = getString(R.string.ALERTVIEW_BUTTON_CLOSE);
        showErrorDialog(null, errReason, closeBtnLabel, null);
    }
    
    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    
    @Override
    public void onResumeScreen() {
        super.onResumeScreen();
        
        // The adapter is created only once and only when logged in. A resume while logged out
        // leaves it null, so a later resume tries again.
        if (adapter == null && getMainActivity().raptor.settings.loggedIn) {
            adapter = new DealingHistoryPagingAdapter(getContext());
            
            adapter.setOnItemClickListener((parent, view, position, id) -> onContractItemClick(parent, view, position, id));
            
            listView.setAdapter(adapter);
            
            // The first load always asks for page 1.
            getContractInformationByCondition();
        }
    }
    
    /**
     * Turns a contract back into the raw JSON object it was built from, so the detail screen gets
     * the server's fields as sent.
     */
    public static String contractToJson(Contract contract) {
        return contract.toJsonString();
    }
    
    /**
     * Reopens the row-tap gate that onContractItemClick closed.
     */
    @Override
    public void onBackFromNextScreen(Object data) {
        fireControlTimer.blocked = false;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // Saves the current filter to app settings before dismissing any leftover spinner.
        DealingHistoryConditionHeaderView.ConditionForDealingHistory c = (DealingHistoryConditionHeaderView.ConditionForDealingHistory) conditionHeader.getCondition();
        c.saveCondition(getFXManager().getAppSettings());
        
        hideProgress();
    }
    
    @Override
    public void onPauseScreen() {
        super.onPauseScreen();
        // Dismisses the spinner so it does not stay on screen while paused. A reply that arrives
        // later still calls hideProgress, which does nothing when the field is null.
        hideProgress();
    }
    
    void onRefreshClicked(View view) {
        getContractInformationByCondition();
    }
    
    /**
     * Ignores the tap while the gate is throttled. Otherwise it blocks the gate until
     * onBackFromNextScreen, then opens the detail screen for the tapped row.
     */
    private void onContractItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (fireControlTimer.isThrottled()) {
            return;
        }

        fireControlTimer.blocked = true;
        Contract contract = adapter.getItem(position);
        Bundle b = new Bundle();
        b.putString("exec_id", contract.getExecId());
        List<Contract> items = adapter.getItems();
        // Every loaded contract, not just the tapped one, goes along as a JSON string, together
        // with the tapped exec ID.
        String[] jsonArray = new String[items.size()];
        for (int i = 0; i < jsonArray.length; i++) {
            jsonArray[i] = contractToJson(items.get(i));
        }
        b.putStringArrayList("contract_list", new ArrayList(Arrays.asList(jsonArray)));
        MainActivity mainActivity = getMainActivity();
        openNextScreen(new DealingHistoryDetailContentLayout(mainActivity, b), null);
    }
    
    /**
     * Converts dp to pixels, dropping any fraction: 18 dp at a density of 2.625 gives 47.25, which
     * becomes 47.
     */
    private int dp2px(float dp) {
        Resources r = mMainActivity.getResources();
        float px = dp * r.getDisplayMetrics().density;
        return (int) px;
    }
    
    /**
     * Restarts the list from page 1. Refresh, a sort change, a condition reset and a new condition
     * all use it.
     */
    final void getContractInformationByCondition() {
        getContractInformationByCondition(1);
    }
    
    /**
     * Builds the search body from paging, sort and filter values, shows a spinner, and starts the
     * request. On success the reply is posted to the UI thread for loadContracts.
     */
    private void getContractInformationByCondition(final int pageIndex) {
        // Any earlier dialog is dismissed first, so replacing the field never leaves a showing
        // dialog untracked.
        hideProgress();
        progressDialog = getMainActivity().showProgress();

        final HttpRequest request = getMainActivity().raptor.createCompanyRequest("/condor-server-ws/services/contractSearchService/getContractInfomationByCondition");
        
        JSONObject tableResultConditionDto = new JSONObject();
        // The server is sent numeric values as strings: 20 rows per page, the page index, and
        // later the settle type and side codes.
        String pageRowSize = Integer.toString(20);
        try {
            tableResultConditionDto.put("pageRowSize", pageRowSize);
        } catch (JSONException e) {
            // Ignore
        }
        String pageIndexStr = Integer.toString(pageIndex);
        try {
            tableResultConditionDto.put("pageIndex", pageIndexStr);
        } catch (JSONException e) {
            // Ignore
        }
        // EXECDATE_DESC has null sortName and sortOrder. JSONObject.put with a null value removes
        // the key, so that order sends no sort fields at all.
        String sortname = this.sortOrder.sortName;
        try {
            tableResultConditionDto.put("sortname", sortname);
        } catch (JSONException e) {
            // Ignore
        }
        String sortorder = this.sortOrder.sortOrder;
        try {
            tableResultConditionDto.put("sortorder", sortorder);
        } catch (JSONException e) {
            // Ignore
        }
        
        DealingHistoryConditionHeaderView.ConditionForDealingHistory condition = (DealingHistoryConditionHeaderView.ConditionForDealingHistory) conditionHeader.getCondition();
        JSONObject contractSearchConditionDto = new JSONObject();
        // Both ends of the date range are always sent, in dotted form.
        String execDateTimeFrom = condition.getDateTimeRange().getStart().toDotString();
        try {
            contractSearchConditionDto.put("execDateTimeFrom", execDateTimeFrom);
        } catch (JSONException e) {
            // Ignore
        }
        String execDateTimeTo = condition.getDateTimeRange().getEnd().toDotString();
        try {
            contractSearchConditionDto.put("execDateTimeTo", execDateTimeTo);
        } catch (JSONException e) {
            // Ignore
        }
        // Currency pair, settle type and side are optional filters. A null value leaves the key
        // out, so no filtering is done on it.
        if (condition.getCPCode() != null) {
            String symbolCode = condition.getCPCode();
            try {
                contractSearchConditionDto.put("symbolCode", symbolCode);
            } catch (JSONException e) {
                // Ignore
            }
        }
        if (condition.getSettleType() != null) {
            int settleType = condition.getSettleType().code;
            try {
                contractSearchConditionDto.put("settleType", Integer.toString(settleType));
            } catch (JSONException e) {
                // Ignore
            }
        }
        if (condition.getSide() != null) {
            int side = condition.getSide().code;
            try {
                contractSearchConditionDto.put("side", Integer.toString(side));
            } catch (JSONException e) {
                // Ignore
            }
        }
        // The paging and sort object is nested inside the search condition, which then becomes the
        // body's single top-level entry.
        try {
            contractSearchConditionDto.put("tableResultConditionDto", tableResultConditionDto);
        } catch (JSONException e) {
            // Ignore
        }
        JsonBuilder body = request.body;
        try {
            body.json.put("contractSearchConditionDto", contractSearchConditionDto);
        } catch (JSONException e) {
            // Ignore
        }
        // The success handler may run off the UI thread, so it posts loadContracts to this view.
        getMainActivity().raptor.startRequest(request).then(obj -> {
            post(() -> loadContracts(pageIndex, obj));
            return null;
        }).receiver = new DealingHistoryCallback(0, this);
    }

    /**
     * Moves error display onto the UI thread, where showLoadError hides the spinner and shows a
     * dialog.
     */
    void onContractsPosted(Object obj) {
        post(() -> showLoadError(obj));
    }
    
    /**
     * Parses the reply into contracts, drops those already shown, and rebuilds the adapter with
     * the server's paging data.
     */
    public void loadContracts(int pageIndex, Object obj) {
        hideProgress();
        HashSet<String> execIds = new HashSet<String>();
        
        // For later pages, every exec ID already in the adapter is collected first. For example,
        // if page 1 holds A and B and page 2 returns B and C, only C is kept. For page 1 the set
        // stays empty and nothing is dropped.
        if (pageIndex > 1) {
            List<Contract> items = adapter.getItems();
            for (Contract c : items) {
                addExecIdToSet(execIds, c);
            }
        }
        
        ArrayList<Contract> contractList = new ArrayList<Contract>();
        RawResponse rawResponse = (RawResponse) obj;
        JSONObject responseBody = rawResponse.parseJson();
        JSONArray contractSearchDtos = responseBody.optJSONArray("contractSearchDtos");
        for (int i = 0; i < contractSearchDtos.length(); i++) {
            Contract contract = convertJsonToContract(getMainActivity().raptor, contractSearchDtos.optJSONObject(i));
            if (!execIds.contains(contract.getExecId())) {
                contractList.add(contract);
            }
        }

        adapter.rebuild(responseBody.optJSONObject("pagingResultDto"), contractList);
        adapter.notifyDataSetChanged();
        
        // A fresh first page scrolls the list back to the top.
        if (pageIndex == 1) {
            listView.setSelection(0);
        }
    }
    
    /**
     * One execution from the search reply. Fields marked settle-only are null unless the execution
     * is a close.
     */
    public interface Contract {
        Amount getChannel();
        String getChannelName();
        Amount getCommission();
        String getExecId();
        Amount getExecQty();
        DateTime getNewExecDate();
        FixedDecimal getNewExecRate();
        String getOrderId();
        OrderSubType getOrderSubId();
        ExecutionType getOrderType();
        FixedDecimal getPipProfitLoss();
        String getPositionId();
        FixedDecimal getRate();
        DateTime getSettleExecDate();
        FixedDecimal getYenConvertRate();
        FixedDecimal getSettleExecRate();
        Amount getSettleProfitLoss();
        PositionStatus getSettleType();
        Side getSide();
        HedgeFlag getStraddle();
        Amount getSwapProfitLoss();
        SymbolInfo getSymbolCode();
        Amount getTotalProfitLoss();
        String toJsonString();
    }
    
    /**
     * Wraps one search result object. Only the symbol and settle type are read up front; every
     * other getter reads from the JSON again each time it is called.
     */
    public static Contract convertJsonToContract(final TradingClient raptor, final JSONObject jsonObject) {
        final JsonFieldReader builder = new JsonFieldReader();
        builder.context = raptor;
        builder.json = jsonObject;
        final SymbolInfo symbolInfo = builder.readAccount("symbolCode");
        // An empty, missing or non-numeric settleType, or one whose code matches no
        // PositionStatus, leaves the settle type null.
        String settleTypeStr = builder.readString("settleType");
        PositionStatus tmpSettleType = null;
        if (settleTypeStr != null && !settleTypeStr.isEmpty()) {
            try {
                int settleTypeCode = Integer.parseInt(settleTypeStr);
                PositionStatus[] values = PositionStatus.values();
                for (PositionStatus positionStatus : values) {
                    if (positionStatus.code == settleTypeCode) {
                        tmpSettleType = positionStatus;
                        break;
                    }
                }
            } catch (NumberFormatException e) {
                // Ignore
            }
        }
        // A final copy lets the anonymous Contract capture it.
        final PositionStatus settleType = tmpSettleType;
        
        return new Contract() {
            @Override
            public SymbolInfo getSymbolCode() {
                return symbolInfo;
            }

            @Override
            public Amount getChannel() {
                return builder.readValue("channel");
            }

            @Override
            public Amount getCommission() {
                return builder.readValue("commission");
            }

            // optString returns an empty string, not null, when the key is missing.
            @Override
            public String getExecId() {
                return jsonObject.optString("execId");
            }

            @Override
            public Amount getExecQty() {
                return builder.readValue("execQty");
            }

            @Override
            public DateTime getNewExecDate() {
                return builder.readDateTime("newExecDate");
            }

            @Override
            public FixedDecimal getNewExecRate() {
                return builder.readPriceAt("newExecRate", symbolInfo);
            }

            @Override
            public String getOrderId() {
                return jsonObject.optString("orderId");
            }

            @Override
            public OrderSubType getOrderSubId() {
                return builder.readOrderSubType("orderSubId");
            }

            @Override
            public ExecutionType getOrderType() {
                return builder.readOrderType("orderType");
            }

            @Override
            public FixedDecimal getPipProfitLoss() {
                return builder.readAmount("pipProfitLoss");
            }

            @Override
            public String getPositionId() {
                return jsonObject.optString("positionId");
            }

            @Override
            public FixedDecimal getRate() {
                return builder.readPriceAt("rate", symbolInfo);
            }

            // Close-only field: any other settle type returns null without reading the JSON.
            @Override
            public DateTime getSettleExecDate() {
                if (settleType == PositionStatus.CLOSE) {
                    return builder.readDateTime("settleExecDate");
                }
                return null;
            }

            // When the symbol names a yen evaluation symbol, the rate is read against that symbol
            // from the symbol table. Otherwise it uses the contract's own symbol.
            @Override
            public FixedDecimal getYenConvertRate() {
                return builder.readPriceAt("yenConvertRate", symbolInfo
                        .yenEvaluationSymbolCode != null ?
                        raptor.symbolTable.getById((int) symbolInfo.yenEvaluationSymbolCode.value) :
                        symbolInfo);
            }

            @Override
            public FixedDecimal getSettleExecRate() {
                if (settleType == PositionStatus.CLOSE) {
                    return builder.readPriceAt("settleExecRate", symbolInfo);
                }
                return null;
            }

            @Override
            public Amount getSettleProfitLoss() {
                if (settleType == PositionStatus.CLOSE) {
                    return builder.readValue("settleProfitLoss");
                }
                return null;
            }

            @Override
            public PositionStatus getSettleType() {
                return settleType;
            }

            @Override
            public Side getSide() {
                return builder.readSide("side");
            }

            @Override
            public HedgeFlag getStraddle() {
                return builder.readStatus("straddle");
            }

            @Override
            public Amount getSwapProfitLoss() {
                if (settleType == PositionStatus.CLOSE) {
                    return builder.readValue("swapProfitLoss");
                }
                return null;
            }

            @Override
            public Amount getTotalProfitLoss() {
                if (settleType == PositionStatus.CLOSE) {
                    return builder.readValue("totalProfitLoss");
                }
                return null;
            }

            @Override
            public String getChannelName() {
                return jsonObject.optString("channelName");
            }

            @Override
            public String toJsonString() {
                return jsonObject.toString();
            }
        };
    }
    
    /**
     * Sort choices for the list. The code identifies a choice in the chooser and in saved
     * settings, and sortName and sortOrder go into the request.
     */
    public enum SortOrder {
        EXECDATE_DESC(0, "新しい順", null, null),
        CP_ASC(1, "通貨ペア順", "symbolCode", "ASC"),
        ;
        public final int code;
        public final String text;
        public final String sortName;
        public final String sortOrder;
        
        SortOrder(int code, String text, String sortName, String sortOrder) {
            this.code = code;
            this.text = text;
            this.sortName = sortName;
            this.sortOrder = sortOrder;
        }
        
        /**
         * Returns null for text that is not an integer, or for an integer that matches no code.
         */
        public static SortOrder parse(String codeStr) {
            try {
                int code = Integer.parseInt(codeStr);
                return getByCode(code);
            } catch(NumberFormatException e) {
                return null;
            }
        }
        
        /**
         * Linear search over all values, returning null when no code matches.
         */
        public static SortOrder getByCode(int i) {
            for (SortOrder sortOrder : SortOrder.values()) {
                if (sortOrder.code == i) {
                    return sortOrder;
                }
            }
            return null;
        }
        
        /**
         * Labels in declaration order, matching the order of values().
         */
        public static String[] getTextArray() {
            List<String> list = new ArrayList<String>();
            for (SortOrder sortOrder : SortOrder.values()) {
                list.add(sortOrder.text);
            }
            String[] array = list.toArray(new String[list.size()]);
            return array;
        }
    }
    
    /**
     * Adds one chooser option that carries the SortOrder as its tag.
     */
    static void addSortOrderItem(List<ChooserOption> list, SortOrder sortOrder) {
        addSortOrderChoice(list, sortOrder);
    }
    
    private static void addSortOrderChoice(List<ChooserOption> list, SortOrder sortOrder) {
        list.add(new ChooserOption(sortOrder.code, sortOrder, sortOrder.text));
    }
    
    /**
     * Adds the contract's exec ID to the set. loadContracts uses this set to skip rows already
     * shown.
     */
    static void addExecIdToSet(Set<String> set, Contract contract) {
        addExecId(set, contract);
    }
    
    private static void addExecId(Set<String> set, Contract contract) {
        set.add(contract.getExecId());
    }
    
    /**
     * Paging adapter for contracts. Its "read more" footer asks the enclosing layout for the page
     * after the adapter's current one.
     */
    public class DealingHistoryPagingAdapter extends PagingAdapter<Contract> {
        private AdapterView.OnItemClickListener listener;
        
        /**
         * The footer count check keeps repeated calls from adding a second footer. The adapter is
         * set again after the footer is added.
         */
        @Override
        public void addReadMore() {
            if (listView.getFooterViewsCount() <= 0) {
                listView.addFooter(view -> onReadMoreClicked(view));
                listView.setAdapter(adapter);
            }
        }

        @Override
        public void removeReadMore() {
            listView.removeFooter();
        }
        
        /**
         * Reuses the recycled row when one is given; otherwise it makes a new clickable, focusable
         * row. Then it binds the item at this position.
         */
        @Override
        public View getView(int position, View convertView) {
            DealingHistoryPagingItemLayout item = null;
            if (convertView == null) {
                item = new DealingHistoryPagingItemLayout(mainActivity);
                item.setClickable(true);
                item.setFocusable(true);
            } else {
                item = (DealingHistoryPagingItemLayout) convertView;
            }
            
            Object obj = getItem(position);
            item.setItem(obj);
            if (listener != null) {
                // The row's own click listener forwards to the outer listener, so the tap works
                // even though the row is clickable itself.
                item.setOnClickListener(view -> onItemClicked(position, view));
            }
            return item;
        }
        
        public DealingHistoryPagingAdapter(Context context) {
            super(context);
        }
        
        public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
            this.listener = listener;
        }
        
        /**
         * Passes a null parent, and the position again as the id. onContractItemClick only uses
         * the position.
         */
        private void onItemClicked(int position, View view) {
            listener.onItemClick(null, view, position, position);
        }
        
        /**
         * Loads the page after the adapter's current page index.
         */
        void onReadMoreClicked(View view) {
            getContractInformationByCondition(getPageIndex() + 1);
        }
    }
    
    /**
     * One list row, showing the pair with both currency flags, execution time and price, side,
     * settle type, quantity and profit or loss figures.
     */
    public class DealingHistoryPagingItemLayout extends LinearLayout {
        private TextView textCp;
        private TextView textExecDateTime;
        private TextView textExecPrice;
        private TextView textPipProfitLoss;
        private ImageView flagL;
        private ImageView flagR;
        private TextView textSettleType;
        private TextView textBuySell;
        private TextView textOrderQty;
        private TextView textTotalProfitLoss;
        private TextView textSettleProfitLoss;
        private MainActivity mainActivity;
        
        public DealingHistoryPagingItemLayout(MainActivity mainActivity) {
            super(mainActivity);
            this.mainActivity = mainActivity;
            
            setupView();
        }
        
        public void setupView() {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.dealing_history_item_data, this, true);
            
            textCp = view.findViewById(R.id.currency_pair);
            flagL = view.findViewById(R.id.po_flag1);
            flagR = view.findViewById(R.id.po_flag2);
            
            textExecDateTime = view.findViewById(R.id.tv_orderDatetime);
            textExecPrice = view.findViewById(R.id.tv_executionCondition);
            textPipProfitLoss = view.findViewById(R.id.tv_pip_prpfit_loss);
            textSettleType = view.findViewById(R.id.type);
            textBuySell = view.findViewById(R.id.po_bid_ask);
            textOrderQty = view.findViewById(R.id.tv_lotNumber);
            textTotalProfitLoss = view.findViewById(R.id.tv_tread_profit_loss);
            textSettleProfitLoss = view.findViewById(R.id.tv_settle_profit_loss);

            // With the newLionDesign config flag on, both flags are resized to 18 dp squares with
            // no margins.
            boolean newLionDesign = AppConfig.getBoolean("newLionDesign", Boolean.FALSE);
            if (newLionDesign) {
                LinearLayout.LayoutParams currencyFlagParams = new LinearLayout.LayoutParams(DealingHistoryContentLayout.this.dp2px(18), DealingHistoryContentLayout.this.dp2px(18));
                currencyFlagParams.setMargins(0, 0, 0, 0);
                flagL.setLayoutParams(currencyFlagParams);
                flagR.setLayoutParams(currencyFlagParams);
            }
        }
        
        /**
         * Binds a Contract to the row; any other object leaves the row unchanged.
         */
        public void setItem(Object obj) {
            if (!(obj instanceof Contract)) {
                return;
            }

            ThemeManager themeManager = mainActivity.getThemeManager();
            Contract contract = (Contract) obj;
            
            textCp.setText(contract.getSymbolCode().symbolText);
            
            flagL.setImageBitmap(((CurrencyFlagIcon) contract.getSymbolCode().currencyPair.base).getFlagBitmap(themeManager));
            flagR.setImageBitmap(((CurrencyFlagIcon) contract.getSymbolCode().currencyPair.quote).getFlagBitmap(themeManager));
            
            // An opening execution shows its new-position time. Any other settle type shows the
            // settle time, which is null unless closed and then leaves the text empty.
            DateTime dateTime;
            if (contract.getSettleType() == PositionStatus.OPEN) {
                dateTime = contract.getNewExecDate();
            } else {
                dateTime = contract.getSettleExecDate();
            }
            String val = dateTime != null ? dateTime.toShortString() : "";
            textExecDateTime.setText(val);
            
            textSettleType.setText(contract.getSettleType().label);
            
            // The side label is styled for buy, and for any side other than BUY it is styled as a
            // sell.
            if (contract.getSide() == Side.BUY) {
                themeManager.setupBuyLabel(textBuySell);
            } else {
                themeManager.setupSellLabel(textBuySell);
            }
            textBuySell.setText(contract.getSide().label);
            
            // The rate is chosen the same way as the time: the opening rate for OPEN, otherwise
            // the settle rate. A null rate shows as "-".
            FixedDecimal rate;
            if (contract.getSettleType() == PositionStatus.OPEN) {
                rate = contract.getNewExecRate();
            } else {
                rate = contract.getSettleExecRate();
            }
            val = rate != null ? rate.formatGrouped() : "-";
            textExecPrice.setText(val);
            
            FixedDecimal pipProfitLoss = contract.getPipProfitLoss();
            val = pipProfitLoss != null ? pipProfitLoss.formatGrouped() : "-";
            textPipProfitLoss.setText(val);
            
            Amount orderQty = contract.getExecQty();
            val = orderQty.formatWithCommas();
            textOrderQty.setText(val);
            
            // Total and settle profit or loss are null for non-close executions and show as "-".
            Amount totalProfitLoss = contract.getTotalProfitLoss();
            val = totalProfitLoss != null ? totalProfitLoss.formatWithCommas() : "-";
            textTotalProfitLoss.setText(val);
            
            Amount settleProfitLoss = contract.getSettleProfitLoss();
            val = settleProfitLoss != null ? settleProfitLoss.formatWithCommas() : "-";
            textSettleProfitLoss.setText(val);
        }
    }
}
