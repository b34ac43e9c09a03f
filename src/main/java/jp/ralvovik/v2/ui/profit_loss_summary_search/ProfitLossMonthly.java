/*
 * Shows a monthly profit-and-loss table for a logged-in user. On each resume, unless the last
 * return from the search-setting screen was a cancel, it sends the From and To months from
 * ProfitLossSearchSettings to the monthly summary service and shows a progress dialog while it
 * waits. MonthlyForwarder objects wrapping this screen are attached to the request.
 * onSummaryReceived turns a response into rows, and showSummaryError dismisses the progress dialog
 * and shows an error dialog. The rows are kept in one list that is shared with ProfitLossAdapter,
 * so the table is redrawn by refilling that list in place and notifying the adapter.
 */
package jp.ralvovik.v2.ui.profit_loss_summary_search;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.trading.FixedDecimal;
import app.trading.HttpRequest;
import app.trading.RawResponse;
import app.trading.TradingClient;

import java.util.ArrayList;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.theme.ThemeManager;
import jp.ralvovik.v2.ui.common.layout.CustomListView;
import jp.ralvovik.v2.ui.profit_loss_summary_search.adapter.ProfitLossAdapter;
import jp.ralvovik.v2.ui.profit_loss_summary_search.data.ProfitLossMonthlyData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfitLossMonthly extends BaseContentGroupLayout {

    private static final String TAG = ProfitLossMonthly.class.getSimpleName();

    private TextView mTxtPeriod;

    private CustomListView mListView;

private ProfitLossAdapter mProfitLossAdapter;

    /**
     * setupView hands this same list instance to the adapter, so setViewData must clear and refill
     * it rather than assign a new list, or the table would stop updating.
     */
    private ArrayList<ProfitLossMonthlyData> mProfitLossMonthlyDataList = new ArrayList<>();

    /** キャンセルされたか */
    private boolean isCancel = false;

    /** ProfitLossSearch Setting を参照する */
    private ProfitLossSearchSettings settings;

/**
 * Holds the progress dialog currently shown by this screen, or null when none is shown.
 * hideProgress dismisses it and resets it to null.
 */
private AlertDialog progressDialog;

    public ProfitLossMonthly(MainActivity activity) {
        super(activity);
        settings = ProfitLossSearchSettings.build(getMainActivity());
        setRequireLogin(true);
        setShowSecondBar(false);
        setShowTopBar(true);
        setRootScreenId(ScreenId.PROFITLOSS_MONTHLY);
        setTitle(R.string.MENUITEM_PROFITLOSS_MONTHLY);

        // The top-bar button is wired before the header and list are built. Both steps run once
        // per screen instance.
        setupTopBar();
        setupView();

        setEnabledFXService(false);
    }

    @Override
    public View onCreateContentLayout(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The generic rate_base layout supplies the list_rate list and the layout_list_header
        // container that setupView looks up.
        View view = inflater.inflate(R.layout.rate_base, null);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        hideProgress();
    }

    @Override
    public void onResumeScreen() {
        super.onResumeScreen();

        // isCancel is false on first display, so the summary loads then. After a cancelled search
        // setting, the previous table stays and no request is sent.
        if (!isCancel) {
            getProfitLossMonthlySummary();
        }
    }

    @Override
    public void onPauseScreen() {
        super.onPauseScreen();

        // The dialog is dismissed on pause so it does not outlive the screen. A reply that arrives
        // later still calls hideProgress, which accepts a null dialog.
        hideProgress();

    }

    @Override
    public void onBackFromNextScreen(Object result) {
        super.onBackFromNextScreen(result);

        // Only a Boolean TRUE counts as confirmed. FALSE, null or any other object marks the
        // return as a cancel. For example, the setting screen's search button passes TRUE, which
        // clears isCancel so the next resume reloads.
        boolean isCancelled = true;
        if (result instanceof Boolean && (Boolean) result) {
            isCancelled = false;
        }

        this.isCancel = isCancelled;
    }

    private void getProfitLossMonthlySummary() {
        if (!mMainActivity.raptor.settings.loggedIn) {
            // 未ログインの場合は何もしない
            return;
        }

        // Any earlier dialog is dismissed before a new one is shown, so repeated resumes do not
        // leave an untracked dialog on screen.
        hideProgress();
        progressDialog = mMainActivity.showProgress();
    

        HttpRequest request = mMainActivity.raptor.createCompanyRequest("/condor-server-ws/services/profitLossSummarySearchService/getProfitLossMonthlySummary");

        JSONObject dtoSearch = new JSONObject();
        String tmp;

        tmp = settings.getMonthlyFrom().toDotString();
        try { dtoSearch.put("monthFrom", tmp); } catch (JSONException ignored) { }

        tmp = settings.getMonthlyTo().toDotString();
        try { dtoSearch.put("monthTo", tmp); } catch (JSONException ignored) { }

        try { dtoSearch.put("sumRange", "3"); } catch (JSONException ignored) { }

        try { request.body.json.put("profitLossSummarySearchConditionDto", dtoSearch); } catch (JSONException ignored) { }
// A new MonthlyForwarder around this screen is set both as the then handler and as the receiver.
mMainActivity.raptor.startRequest(request).then(new MonthlyForwarder(this)).receiver = new MonthlyForwarder(this);
    }

    void onSummaryReceived(Object response) {
        JSONArray searchDtos = null;

        try {
            searchDtos = ((RawResponse) response).parseJson().getJSONArray("searchDtos");
            setViewData(searchDtos);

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

    private void setViewData(JSONArray jSearchDto) {
        // The period line is built from the current settings, not from the reply.
        mTxtPeriod.setText(String.format("期間：%s 〜 %s", settings.getMonthlyFrom().toSlashString(), settings.getMonthlyTo().toSlashString()));

        mProfitLossMonthlyDataList.clear();
        // Each array entry becomes one row, in server order. Missing fields fall back to "-" for
        // month and "0" for amounts. Only pipProfitLoss is parsed into a FixedDecimal; the other
        // amounts stay strings for the adapter.
        for (int i = 0; i < jSearchDto.length(); i++) {
            JSONObject item = jSearchDto.optJSONObject(i);
            ProfitLossMonthlyData data = new ProfitLossMonthlyData();

            data.setMonth(item.optString("month", "-"));

            data.setTransactionProfitLoss(item.optString("transactionProfitLoss", "0"));
            data.setSwapProfitLoss(item.optString("swapProfitLoss", "0"));
            data.setTotalSettledProfitLoss(item.optString("totalSettledProfitLoss", "0"));
            data.setPipProfitLoss(FixedDecimal.parse(item.optString("pipProfitLoss", "0")));
            data.setDepositAmount(item.optString("depositAmount", "0"));
            data.setWithdrawalAmount(item.optString("withdrawalAmount", "0"));
            data.setNetAmount(item.optString("netAmount", "0"));

            mProfitLossMonthlyDataList.add(data);
        }

        // The adapter notification is posted to this view's message queue so it runs on the UI
        // thread after the list has been refilled.
        post(() -> mProfitLossAdapter.notifyDataSetChanged());
    }

    void onSearchButtonClick(View v) {
        openNextScreen(new ProfitLossMonthlySearchSetting(getMainActivity()), null);

    }

    private void setupView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View headerList = inflater.inflate(R.layout.profitloss_monthly_header, null);

        {
            // All eight column titles take the theme's RECT_BACKGROUND_COLOR.
            int color = getThemeManager().getColorFromKey("RECT_BACKGROUND_COLOR");
            ((TextView) headerList.findViewById(R.id.monthly)).setTextColor(color);
            ((TextView) headerList.findViewById(R.id.profitloss)).setTextColor(color);
            ((TextView) headerList.findViewById(R.id.swap)).setTextColor(color);
            ((TextView) headerList.findViewById(R.id.settlement_profit_loss)).setTextColor(color);
            ((TextView) headerList.findViewById(R.id.pip_profit_loss)).setTextColor(color);
            ((TextView) headerList.findViewById(R.id.payment)).setTextColor(color);
            ((TextView) headerList.findViewById(R.id.withdrawal)).setTextColor(color);
            ((TextView) headerList.findViewById(R.id.deposits_and_withdrawals_difference)).setTextColor(color);
        }

        mTxtPeriod = (TextView) headerList.findViewById(R.id.txt_period);

        LinearLayout linear = (LinearLayout) headerList.findViewById(R.id.profitloss_monthly_header);

        ThemeManager themeManager = getMainActivity().getThemeManager();
        Bitmap background = themeManager.getBitmapFromKey("table_header_20");
        // The header row height is set to the pixel height of the table_header_20 bitmap so the
        // row lines up with that image.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, background.getHeight());
        linear.setLayoutParams(params);

        addHeader(headerList);

        mListView = (CustomListView) findViewById(R.id.list_rate);
        mProfitLossAdapter = new ProfitLossAdapter(getContext());
        mProfitLossAdapter.setItems(mProfitLossMonthlyDataList);

        mListView.setAdapter(mProfitLossAdapter);

    }

    private void addHeader(View header) {
        // The header row goes into layout_list_header, above the list, with full width and its own
        // height.
        LinearLayout headerLine = (LinearLayout) findViewById(R.id.layout_list_header);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        headerLine.addView(header, params);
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

    private void setupTopBar() {
        // The top-bar button opens the monthly search-setting screen. Its result comes back
        // through onBackFromNextScreen.
        setSettingForTopBar(this::onSearchButtonClick);
    }
}
