/*
 * Shows the details of one deposit or withdrawal history entry as label/value rows, lets the user
 * page to neighbouring entries and cancels an accepted withdrawal. The constructor builds the top
 * bar holding the cancel button and wires page up/down to move the model's cursor. It then parses
 * the entries and the selected id from the Bundle passed as param. The initial load and every page
 * move go through refreshView, which rebuilds the rows and re-evaluates the paging and
 * cancel-button states. Cancelling goes from an action sheet to a session HTTP request whose
 * callback object reaches the static result handlers, which close the progress dialog and show a
 * message dialog.
 */
package jp.ralvovik.v2.ui.receipt_history;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import app.dispatch.ChartDispatchTask;
import app.settings.SwitchTask;
import app.trading.HttpRequest;
import app.trading.OrderState;
import app.trading.CashFlowType;
import app.trading.TradingClient;

import java.util.ArrayList;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.OnPageMoveListener;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.ui.common.adapter.ConfirmContentAdapter;
import jp.ralvovik.v2.ui.common.layout.CustomListView;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ViewConstructor")
public class ReceiptHistoryDetailContentLayout extends BaseContentGroupLayout {

    /**
     * Holds the parsed entries and the cursor marking the displayed one; it is created in
     * setupModel during construction, and the page listeners and refreshView dereference it
     * without null checks.
     */
    private CashFlowHistoryModel cashFlowHistoryModel;

    // UI
    private CustomListView listView;
    private ConfirmContentAdapter adapter;

    // bottom
    private Button buttonCancel;

    /**
     * Tracked so that hideProgress can dismiss it; it is set again for each cancel request and
     * cleared on dismissal.
     */
    private AlertDialog progressDialog;

    /**
     * param must be a Bundle, because setupModel casts it; any other type throws
     * ClassCastException during construction.
     */
    public ReceiptHistoryDetailContentLayout(final MainActivity mainActivity, Object param) {
        super(mainActivity, param);

        mMainActivity = mainActivity;
        setEnabledFXService(false);
        setRequireLogin(true);
        setRootScreenId(ScreenId.DEPOSITS_N_WITHDRAWALS);

        setEnabledTopRightBtn(true);

        // タイトル
        setTitle(R.string.SCREENNAME_DEPOSITS_N_WITHDRAWALS_DETAIL);

        // 出金取消ボタンのツールバー
        View view = createTopBar();
        // The bar holding the cancel button goes into the second slot on the right of the top bar.
        addLayoutToRightSecondBar(view);

        setEnabledPageUpDownFeature(true, new OnPageMoveListener() {
            @Override
            public void onPageDown() {
                // Page moves are ignored while a screen change is in progress, so the cursor is
                // not moved under a departing screen.
                if (isChangingScreen()) {
                    return;
                }
                // Moves the cursor first, then redraws the entry that getCache returns;
                // refreshView then re-evaluates whether further moves are enabled.
                cashFlowHistoryModel.cursor.forward();
                refreshView(cashFlowHistoryModel.getCache());
            }

            @Override
            public void onPageUp() {
                if (isChangingScreen()) {
                    return;
                }
                cashFlowHistoryModel.cursor.backward();
                refreshView(cashFlowHistoryModel.getCache());
            }
        });

        setupView();
        setupModel((Bundle) param);
    }

    @Override
    public View onCreateContentLayout(Object param) {
        // setupView looks up list_rate in this inflated layout, so the layout must contain that
        // id.
        return LayoutInflater.from(getContext()).inflate(R.layout.rate_base, null);
    }

    /**
     * Does nothing when no dialog is tracked, so it can run before each new request and in both
     * result handlers.
     */
    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    // --------------------------------------------------------------------------------
    // view
    // --------------------------------------------------------------------------------

    private View createTopBar() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        buttonCancel = new Button(getContext(), null, 0, R.style.btn_bottom_bar);
        buttonCancel.setText("出金取消");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // dp2px converts the right margin; at density 2.0 it is 10 px.
        params.setMargins(0, 0, dp2px(5), 0);
        buttonCancel.setLayoutParams(params);
        buttonCancel.setGravity(Gravity.CENTER);
        buttonCancel.setTextSize(14.0f);
        // Uses the same enabled styling that refreshView reapplies, so the button looks active
        // before the first entry is evaluated.
        getThemeManager().formatBottomBarBtn(buttonCancel, 3, 1);
        buttonCancel.setMinWidth(dp2px(70));
        buttonCancel.setMinHeight(dp2px(30));
        buttonCancel.setOnClickListener(new ReceiptHistoryClickListener(1, this));
        layout.addView(buttonCancel);

        return layout;
    }

    private void setupView() {
        // Must run before setupModel, because refreshView writes into this adapter.
        listView = (CustomListView) findViewById(R.id.list_rate);
        adapter = new ConfirmContentAdapter(getContext());
        listView.setAdapter(adapter);
    }

    /**
     * BundleからModelを生成し、Viewを更新.
     */
    private void setupModel(Bundle bundle) {
        // Each string under cash_flow_history_list is parsed as JSON and converted; a parse
        // failure ends the loop and keeps the entries converted so far, while a missing key gives
        // a null list and the loop throws.
        ArrayList<ReceiptHistoryListContentLayout.CashFlowHistory> cashFlowHistories = new ArrayList<>();
        try {
            ArrayList<String> jsonList = bundle.getStringArrayList("cash_flow_history_list");
            for (String value : jsonList) {
                cashFlowHistories.add(ReceiptHistoryListContentLayout.convertJsonToCashFlowHistory(getMainActivity().raptor, new JSONObject(value)));
            }
        } catch (JSONException e) {
        }

        cashFlowHistoryModel = new CashFlowHistoryModel(cashFlowHistories);
        // The id defaults to null when the key is absent; initSelectedId positions the cursor from
        // it before the first refresh.
        String cashFlowId = bundle.getString("cash_flow_id", null);
        cashFlowHistoryModel.cursor.initSelectedId(cashFlowId);
        refreshView(cashFlowHistoryModel.getCache());
    }

    /**
     * Rebuilds all nine rows on every call; clearing first keeps rows from piling up when paging.
     */
    private void refreshView(ReceiptHistoryListContentLayout.CashFlowHistory cashFlowHistory) {
        adapter.clearItem();
        adapter.addItem(new ConfirmContentAdapter.ConfirmContentItem().setLeftItem(getString(R.string.CASHFLOW_ID_LABEL), cashFlowHistory.getCashFlowId()));
        adapter.addItem(new ConfirmContentAdapter.ConfirmContentItem().setLeftItem(getString(R.string.CASHFLOW_ACCEPT_DATETIME_LABEL), cashFlowHistory.getCashFlowAcceptDateTime().toDateTimeString()));
        // Null value dates and null amounts become empty strings, so the row still appears and the
        // row count stays nine.
        adapter.addItem(new ConfirmContentAdapter.ConfirmContentItem().setLeftItem(getString(R.string.CASHFLOW_VALUE_DATETIME_LABEL), cashFlowHistory.getValueDate() != null ? cashFlowHistory.getValueDate().toDateTimeString() : ""));
        adapter.addItem(new ConfirmContentAdapter.ConfirmContentItem().setLeftItem(getString(R.string.CASHFLOW_TYPE_LABEL), cashFlowHistory.getCashFlowType().label));
        adapter.addItem(new ConfirmContentAdapter.ConfirmContentItem().setLeftItem(getString(R.string.CASHFLOW_DIVISION_LABEL_SHORT), cashFlowHistory.getCashFlowDivision().label));
        // A non-null amount shows as its formatWithCommas text followed by a space and 円.
        String custodyAmount = cashFlowHistory.getFoundAmount() != null ? String.format("%s 円", cashFlowHistory.getFoundAmount().formatWithCommas()) : "";
        adapter.addItem(new ConfirmContentAdapter.ConfirmContentItem().setLeftItem(getString(R.string.CASHFLOW_FOUND_AMOUNT_LABEL), custodyAmount));
        String bookDepositAmount = cashFlowHistory.getBookDepositAmount() != null ? String.format("%s 円", cashFlowHistory.getBookDepositAmount().formatWithCommas()) : "";
        adapter.addItem(new ConfirmContentAdapter.ConfirmContentItem().setLeftItem(getString(R.string.CASHFLOW_BOOK_DEPOSIT_AMOUNT_LABEL), bookDepositAmount));
        String depositAmount = cashFlowHistory.getDepositAmount() != null ? String.format("%s 円", cashFlowHistory.getDepositAmount().formatWithCommas()) : "";
        adapter.addItem(new ConfirmContentAdapter.ConfirmContentItem().setLeftItem(getString(R.string.CASHFLOW_DEPOSIT_AMOUNT_LABEL), depositAmount));
        adapter.addItem(new ConfirmContentAdapter.ConfirmContentItem().setLeftItem(getString(R.string.CASHFLOW_STATUS_LABEL), cashFlowHistory.getCashFlowStatus().label));

        adapter.notifyDataSetChanged();

        // The first flag is false at the head of the list and the second follows cursor.hasNext(),
        // so the buttons cannot page past either end.
        setEnabledPageUpDown(!cashFlowHistoryModel.cursor.isHead(), cashFlowHistoryModel.cursor.hasNext());

        // 取消ボタン
        boolean enabledCancel = cashFlowHistory.getCashFlowStatus() == OrderState.ACCEPT &&
                (cashFlowHistory.getCashFlowType() == CashFlowType.WITHDRAW
                        || cashFlowHistory.getCashFlowType() == CashFlowType.TRANSFER_WITHDRAW
                        || cashFlowHistory.getCashFlowType() == CashFlowType.REALTIME_WITHDRAW);
        if (enabledCancel) {
            // Styling is reapplied in both branches because one button serves every page, and an
            // enabled entry after a disabled one would otherwise keep the disabled look.
            getThemeManager().formatBottomBarBtn(buttonCancel, 3, 1);
            buttonCancel.setEnabled(true);
        } else {
            getThemeManager().formatDisableBottomBarBtn(buttonCancel, 3);
            buttonCancel.setEnabled(false);
        }
    }

    // --------------------------------------------------------------------------------
    // communication
    // --------------------------------------------------------------------------------

    private void cancel(String cashFlowId) {
        // Closes any earlier dialog before showing a new one, so only one progress dialog is
        // tracked.
        hideProgress();
        progressDialog = getMainActivity().showProgress();
        // The cancel request carries only cashFlowId in its body.
        HttpRequest request = getMainActivity().raptor.createSessionRequest("/condor-server-ws/services/cancelPaymentRequestService/request");
        request.body.putString("cashFlowId", cashFlowId);

        // 成功時・失敗時とも同じコールバックで結果を処理する
        getMainActivity().raptor.startRequest(request).then(new ReceiptHistoryDetailCallback(this, cashFlowId)).receiver = new ReceiptHistoryDetailCallback(this, cashFlowId);
    }

    /**
     * Shows the text from TradingClient.describeError for the failure result; str is the cash flow
     * id, passed on to the dialog's close listener.
     */
    public static void handleCancelError(Object obj, String str, ReceiptHistoryDetailContentLayout qVar) {
        qVar.hideProgress();
        qVar.showErrorDialog(null, TradingClient.describeError(obj), qVar.getString(R.string.ALERTVIEW_BUTTON_CLOSE), new ReceiptHistoryDetailClickListener(qVar, str, 1));
    }

    /**
     * Same dialog shape as the error handler; only the message and the listener's last argument (0
     * here, 1 there) differ.
     */
    public static void handleCancelSuccess(ReceiptHistoryDetailContentLayout qVar, String str) {
        qVar.hideProgress();
        qVar.showErrorDialog(null, qVar.getString(R.string.WITHDRAWAL_REQUEST_DONE_MESSAGE), qVar.getString(R.string.ALERTVIEW_BUTTON_CLOSE), new ReceiptHistoryDetailClickListener(qVar, str, 0));
    }

    // --------------------------------------------------------------------------------
    // ActionSheet
    // --------------------------------------------------------------------------------

    private static void displayCancelActionSheet(final ReceiptHistoryDetailContentLayout qVar) {
        // The id is read from the cursor when the option is chosen, not when the sheet is opened.
        qVar.displayActionSheet(new String[]{qVar.getString(R.string.WITHDRAWAL_REQUEST_CANCEL_CONFIRM_BUTTON)}, (dialogInterface, i) -> qVar.cancel(qVar.cashFlowHistoryModel.cursor.getSelectedId()), qVar.getThemeManager());
    }

    // --------------------------------------------------------------------------------
    // OnClickListener
    // --------------------------------------------------------------------------------

    public static void onReturnClick(final ReceiptHistoryDetailContentLayout qVar, final String str, View v) {
        // Same action as onBackClick: returns to the previous screen, passing str through.
        qVar.backToPreviousScreen(str);
    }

    /**
     * Only opens the confirmation sheet; the request is sent once its single option is chosen.
     */
    public static void onCancelButtonClick(final ReceiptHistoryDetailContentLayout qVar, View v) {
        displayCancelActionSheet(qVar);
    }

    public static void onBackClick(ReceiptHistoryDetailContentLayout qVar, String str, View v) {
        qVar.backToPreviousScreen(str);
    }

    /**
     * The cast truncates; for example, 5 dp at density 1.5 is 7.5, which becomes 7 px.
     */
    private int dp2px(float dp) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale);
    }

    // --------------------------------------------------------------------------------
    // Post Process
    // --------------------------------------------------------------------------------

    public static Object postRefreshRequest(final Object obj, final String str, final ReceiptHistoryDetailContentLayout qVar) {
        // View.post queues the task on the UI thread; the method always returns null.
        qVar.post(new ChartDispatchTask(qVar, 13, str));
        return null;
    }

    public static void postCancelResult(final Object obj, final String str, final ReceiptHistoryDetailContentLayout qVar) {
        // Queues SwitchTask with the result object, the id and this layout, so it runs on the UI
        // thread.
        qVar.post(new SwitchTask(obj, str, qVar));
    }
}
