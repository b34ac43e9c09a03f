/*
 * Shows one profit-and-loss summary for a date range, for a logged-in user. On each resume it
 * subscribes to raptor events. On the first "connected" event after that resume, it sends the date
 * range and any currency-pair, trade-category and cash-flow-type filters to the period summary
 * service. Subscriptions go into a DisposeBag that is emptied on pause and destroy, so events are
 * handled only while the screen is active. The reply's searchDto object fills nine amount fields,
 * each formatted with grouping and colored by sign. The condition labels next to them are read
 * from settings.
 */
package jp.ralvovik.v2.ui.profit_loss_summary_search;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.logging.DisposeBag;
import app.logging.Subscription;
import app.trading.FixedDecimal;
import app.trading.HttpRequest;
import app.trading.RawResponse;
import app.trading.CashFlowType;
import app.trading.TradeCategory;
import app.trading.TradingClient;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.ScreenId;

import org.json.JSONException;
import org.json.JSONObject;

import compat.ColorResolver;

public class ProfitLossPeriod extends BaseContentGroupLayout {

    private static final String TAG = ProfitLossPeriod.class.getSimpleName();

    /** ProfitLossSearch Setting を参照する */
    private ProfitLossSearchSettings settings;

    /**
     * Lets only the first "connected" event after a resume send a request. A later reconnect
     * within the same resume does not fetch again.
     */
    private boolean isFirstApiRequest = true;

    private TextView mEntryExecQty;
    private TextView mExitExecQty;
    private TextView mTransactionProfitLoss;
    private TextView mSwapProfitLoss;
    private TextView mTotalSettledProfitLoss;
    private TextView mPipProfitLoss;
    private TextView mDepositAmount;
    private TextView mWithdrawalAmount;
    private TextView mNetAmount;
    private TextView mPeriod;
    private TextView mCurrencyPair;
    private TextView mCashFlowType;
    private TextView mCashFlowDivision;

private AlertDialog progressDialog;

/**
 * Holds the event subscriptions so that pause and destroy can dispose them together.
 */
private final DisposeBag handlerList = new DisposeBag();

    public ProfitLossPeriod(MainActivity activity) {
        super(activity);

        // パラメータの設定
        settings = ProfitLossSearchSettings.build(activity);
        setRequireLogin(true);
        setEnabledFXService(false);
        setShowSecondBar(false);
        setShowTopBar(true);
        setRootScreenId(ScreenId.PROFITLOSS_PERIOD);
        setTitle(R.string.MENUITEM_PROFITLOSS_PERIOD);


        setupTopBar();
    }

    @Override
    public View onCreateContentLayout(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.profitloss_period_layout, null);

         // Every text field is bound here, so setViewData relies on this layout having been
         // inflated first.
         mEntryExecQty = (TextView) view.findViewById(R.id.txt_entryExecQty);
        mExitExecQty = (TextView) view.findViewById(R.id.txt_exitExecQty);
        mTransactionProfitLoss = (TextView) view.findViewById(R.id.txt_transactionProfitLoss);
        mSwapProfitLoss = (TextView) view.findViewById(R.id.txt_swapProfitLoss);
        mTotalSettledProfitLoss = (TextView) view.findViewById(R.id.txt_totalSettledProfitLoss);
        mPipProfitLoss = (TextView) view.findViewById(R.id.txt_pipProfitLoss);
        mDepositAmount = (TextView) view.findViewById(R.id.txt_depositAmount);
        mWithdrawalAmount = (TextView) view.findViewById(R.id.txt_withdrawalAmount);
        mNetAmount = (TextView) view.findViewById(R.id.txt_netAmount);
        mPeriod = (TextView) view.findViewById(R.id.txt_period);
        mCurrencyPair = (TextView) view.findViewById(R.id.txt_currncy_pair);
        mCashFlowType = (TextView) view.findViewById(R.id.txt_cashflow_type);
        mCashFlowDivision = (TextView) view.findViewById(R.id.txt_subject);

        return view;
    }

    @Override
    public void onResumeScreen() {
        super.onResumeScreen();

        // The gate is reset before subscribing, so returning from the search-setting screen
        // fetches again with the new conditions.
        isFirstApiRequest = true;
        Subscription handler = mMainActivity.raptor.subscribe( event -> {

            if (event.name.equals("connected")) {
                if (isFirstApiRequest) {
                    isFirstApiRequest = false;
                    getProfitLossPeriodSummary();
                }
            }
        });
        // Each resume adds a new subscription. The previous one has already been disposed in
        // onPauseScreen.
        handlerList.add(handler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        handlerList.disposeAll();
        hideProgress();
    }

    @Override
    public void onPauseScreen() {
        super.onPauseScreen();

        // Disposing on pause stops "connected" events from starting a request while the screen is
        // hidden.
        handlerList.disposeAll();

        hideProgress();
    }

    private void getProfitLossPeriodSummary() {
        if (!mMainActivity.raptor.settings.loggedIn) {
            // 未ログインの場合は何もしない
            return;
        }

        // Any earlier dialog is dismissed before a new one is shown, so only one dialog is
        // tracked.
        hideProgress();
progressDialog = mMainActivity.showProgress();
    
        HttpRequest request = mMainActivity.raptor.createCompanyRequest("/condor-server-ws/services/profitLossSummarySearchService/getProfitLossPeriodSummary");

        JSONObject dtoSearch = new JSONObject();
        String tmp;
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");

        tmp = settings.getFromDate().toDotString();
        try { dtoSearch.put("dateTimeFrom", tmp); } catch (JSONException ignored) { }

        tmp = settings.getToDate().toDotString();
        try { dtoSearch.put("dateTimeTo", tmp); } catch (JSONException ignored) { }

        // sumRange is always sent as the fixed string "3", the same as in the monthly request.
        try { dtoSearch.put("sumRange", "3"); } catch (JSONException ignored) { }

        // Filters left at "all" are omitted from the request rather than sent. This applies to a
        // null currency pair, TradeCategory.ALL and CashFlowType.ALL.
        if (settings.getCurrencyPair() != null) {
            tmp = settings.getCurrencyPair().symbolCodeText;
            try { dtoSearch.put("symbolCode", tmp); } catch (JSONException ignored) { }
        }
        if(settings.getCashFlowDivision() != TradeCategory.ALL){
            // Enum filters are sent as the decimal string of their code field.
            tmp = Integer.toString(settings.getCashFlowDivision().code);
            try { dtoSearch.put("cashFlowDivision", tmp); } catch (JSONException ignored) { }
        }

        if(settings.getCashFlowType() != CashFlowType.ALL){
            tmp = Integer.toString(settings.getCashFlowType().code);
            try { dtoSearch.put("cashFlowType", tmp); } catch (JSONException ignored) { }
        }

        try { request.body.json.put("profitLossSummarySearchConditionDto", dtoSearch); } catch (JSONException ignored) { }
// A new ProfitLossPeriodCallback around this screen is set both as the then handler and as the
// receiver.
mMainActivity.raptor.startRequest(request).then(new ProfitLossPeriodCallback(this)).receiver = new ProfitLossPeriodCallback(this);
    }

    void onSummaryReceived(Object response) {
        JSONObject searchDto = null;

        try {
            searchDto = ((RawResponse) response).parseJson().getJSONObject("searchDto");
            setViewData(searchDto);

        } catch (JSONException ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }

        hideProgress();
    }

    void showSummaryError(Object error) {
        hideProgress();
        mMainActivity.getHelper().showErrorDialog(
                getString(R.string.dialog_title_error),
                TradingClient.describeError(error),
                getString(R.string.label_ok),
                null
        );
    }

    /**
     * The condition rows show the current settings, not values echoed in the reply. A null
     * currency pair is shown as the all-pairs label.
     */
    private void setViewData(JSONObject jSearchDto) {
        // 期間
        mPeriod.setText(String.format("%s 〜 %s",
                settings.getFromDate().toDateTimeString(),
                settings.getToDate().toDateTimeString()));

        //通貨ペア
        mCurrencyPair.setText((settings.getCurrencyPair() != null)
                ? settings.getCurrencyPair().symbolText
                : getString(R.string.CONDITION_ALL_CURRENCYPAIR));

        // 取引区分
        mCashFlowDivision.setText(settings.getCashFlowDivision().label);

        //決済区分
        mCashFlowType.setText(settings.getCashFlowType().label);

        // Maps each reply key to the field that displays it. Entries are handled independently, so
        // the HashMap iteration order does not matter.
        Map<String, TextView> propertyViewMap = new HashMap<>();
        propertyViewMap.put("entryExecQty", mEntryExecQty);
        propertyViewMap.put("exitExecQty", mExitExecQty);
        propertyViewMap.put("transactionProfitLoss", mTransactionProfitLoss);
        propertyViewMap.put("swapProfitLoss", mSwapProfitLoss);
        propertyViewMap.put("totalSettledProfitLoss", mTotalSettledProfitLoss);
        propertyViewMap.put("pipProfitLoss", mPipProfitLoss);
        propertyViewMap.put("depositAmount", mDepositAmount);
        propertyViewMap.put("withdrawalAmount", mWithdrawalAmount);
        propertyViewMap.put("netAmount", mNetAmount);
for (Map.Entry<String, TextView> entry : propertyViewMap.entrySet()) {
            TextView view = entry.getValue();
            // A field whose id is missing from the layout stays null and is skipped.
            if (view != null) {
                String value = entry.getKey();
                // A missing key is shown as 0 and colored as plus.
                FixedDecimal number = FixedDecimal.parse(jSearchDto.optString(value, "0"));
view.setText(number.formatGrouped());
            

                // The color is chosen by the sign of the unscaled value, and zero counts as plus.
                // For example, "-1200" is shown with value_minus and "0" with value_plus.
                if (number.unscaled >= 0L) {
                    view.setTextColor(ColorResolver.resolve(getContext(), R.color.value_plus));
                } else {
                    view.setTextColor(ColorResolver.resolve(getContext(), R.color.value_minus));
                }
            }
        }
                // Requests a redraw once all fields have been updated.
                invalidate();
    }

    void onSearchSettingClick(View v) {
        openNextScreen(new ProfitLossPeriodSearchSetting(getMainActivity()), null);
    }

/**
 * Can be called any number of times. When no dialog is shown, it only leaves the field null.
 */
private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    
        progressDialog = null;
    }

    /**
     * The top-bar button opens the period search-setting screen. Resuming afterwards triggers a
     * new fetch through the connected-event gate.
     */
    private void setupTopBar() {
        setSettingForTopBar(this::onSearchSettingClick);
    }

}
