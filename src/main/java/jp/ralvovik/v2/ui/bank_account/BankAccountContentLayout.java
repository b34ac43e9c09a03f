/*
 * Shows a message and a button whose press requests a one-time URL from the company server and
 * opens it in a browser. Reply and error callbacks are wrapped in PostResultRunnable and passed to
 * View.post, so their handling runs on the UI thread. One progress dialog field is shared, and
 * both the browser-opening and error-dialog handlers dismiss it.
 */
package jp.ralvovik.v2.ui.bank_account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.trading.AppConfig;
import app.trading.HttpRequest;
import app.trading.RawResponse;
import app.trading.TradingClient;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.ui.ViewClickDispatcher;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.ScreenId;

import m3.PostResultRunnable;
import m3.UrlRequestCallback;

public class BankAccountContentLayout extends BaseContentGroupLayout {
    /**
     * Null when no progress dialog is referenced. It is set by getOneTimeUrlBankAccount and
     * cleared by hideProgress.
     */
    private AlertDialog progressDialog;

    private void getOneTimeUrlBankAccount() {
        // Dismisses any dialog left from an earlier tap, so repeated taps keep only one dialog
        // referenced.
        hideProgress();
        progressDialog = mMainActivity.showProgress();
        HttpRequest httpRequest = mMainActivity.raptor.createCompanyRequest("/condor-server-ws/services/oneTimeService/getOneTimeUrlBankAccount");
        // success callback first, then the failure handler
        mMainActivity.raptor.startRequest(httpRequest).then(new UrlRequestCallback(this)).receiver = new UrlRequestCallback(this);
    }

    public BankAccountContentLayout(MainActivity mainActivity) {
        super(mainActivity);
        setEnabledFXService(false);
        setRequireLogin(true);
        setRootScreenId(ScreenId.BANK_ACCOUNT);
        setTitle("\u767b\u9332\u60c5\u5831");
        setShowSecondBar(false);
        setupView();
    }

    /**
     * These static forwarders let callback helpers reach the private handlers of a given layout
     * instance.
     */
    public static void postRequestError(BankAccountContentLayout bankAccountContentLayout, Object object) {
        bankAccountContentLayout.postError(object);
    }

    public static Object postOneTimeUrlReply(BankAccountContentLayout bankAccountContentLayout, Object object) {
        return bankAccountContentLayout.postReply(object);
    }

    public static void showRequestError(BankAccountContentLayout bankAccountContentLayout, Object object) {
        bankAccountContentLayout.showRequestErrorDialog(object);
    }

    public static void openOneTimeUrlInBrowser(BankAccountContentLayout bankAccountContentLayout, Object object) {
        bankAccountContentLayout.openBrowserWithUrl(object);
    }

    public static void onLaunchButtonClicked(BankAccountContentLayout bankAccountContentLayout, View view) {
        bankAccountContentLayout.onLaunchClicked(view);
    }

    private void hideProgress() {
        Dialog progressDialog = this.progressDialog;
        if (progressDialog != null) {
            progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    private void openBrowserWithUrl(Object object) {
        hideProgress();
        // Parses the response body as JSON and reads the oneTimeURL field, which becomes the data
        // of a VIEW intent so the system chooses an app to open it.
        String string = ((RawResponse)object).parseJson().optString("oneTimeURL");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(string));
        getContext().startActivity(intent);
        openMenu();
    }

    /**
     * Returns null right after queueing. Mode 0 marks this reply path, and mode 1 marks postError.
     */
    private Object postReply(Object object) {
        post(new PostResultRunnable(this, object, 0));
        return null;
    }

    private void showRequestErrorDialog(Object object) {
        hideProgress();
        // Dismisses the progress dialog first, then shows the text from
        // TradingClient.describeError with a single OK button and no listener.
        mMainActivity.getHelper().showErrorDialog(getString(R.string.dialog_title_error), TradingClient.describeError(object), getString(R.string.label_ok), null);
    }

    private void postError(Object object) {
        post(new PostResultRunnable(this, object, 1));
    }

    private void onLaunchClicked(View view) {
        getOneTimeUrlBankAccount();
    }

    @Override
    public View onCreateContentLayout(Bundle bundle) {
        return ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bank_account_view_layout, null);
    }

    /**
     * Called at the end of the constructor. Each lookup is null-checked, so a layout lacking
     * either id skips that view instead of throwing.
     */
    public void setupView() {
        TextView textView = (TextView)this.findViewById(R.id.launch_browser_message);
        if (textView != null) {
            this.getThemeManager().formatTextLabel(textView);
            // Fills the LAUNCH_BROWSER format with the applicationName config value, or the given
            // default when it is not configured.
            textView.setText(this.getString(R.string.LAUNCH_BROWSER, AppConfig.getStringOrDefault("applicationName", "")));
        }
        Button button = (Button)this.findViewById(R.id.launch_browser_button);
        if (button != null) {
            this.getThemeManager().formatCurrencyPairSelectButton(button);
            button.setText(R.string.ALERTVIEW_BUTTON_PROCEES);
            button.setOnClickListener(new ViewClickDispatcher(8, this));
        }
    }
}
