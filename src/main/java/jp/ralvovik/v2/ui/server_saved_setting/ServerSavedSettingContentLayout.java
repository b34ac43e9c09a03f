/*
 * A settings screen that asks the server for a one-time URL and opens it in the browser. Pressing
 * the launch button shows a progress dialog and starts the request. A response or an error is
 * posted back to the view's thread through OneTimeUrlStepListener. There the dialog is dismissed,
 * and the screen either opens the URL and returns to the menu or shows an error dialog. The public
 * static methods give callback classes outside this type a way to reach its private steps.
 */
package jp.ralvovik.v2.ui.server_saved_setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import callbacks.OneTimeUrlStepListener;
import callbacks.ServerSavedSettingUrlCallback;

/**
 * The lint warning is suppressed because the only constructor takes a MainActivity instead of the
 * standard View constructor arguments.
 */
@SuppressLint("ViewConstructor")
public class ServerSavedSettingContentLayout extends BaseContentGroupLayout {
    private AlertDialog progressDialog;

    private void onLaunchClicked(View v) {
        getOneTimeUrlServerSavedSetting();
    }

    /**
     * The screen flags and the title are set before setupView, which then styles and wires the
     * inflated views.
     */
    public ServerSavedSettingContentLayout(MainActivity context) {
        super(context);
        setEnabledFXService(false);
        setRequireLogin(true);
        setRootScreenId(ScreenId.SERVER_SAVED_SETTING);
        setTitle(getString(R.string.SETTING_LABEL_SERVER_SAVED));
        setShowSecondBar(false);
        setupView();
    }

    // Entry points used by the click and request callback classes
    public static void callOnLaunchClicked(ServerSavedSettingContentLayout layout, View view) {
        layout.onLaunchClicked(view);
    }

    public static void callOpenOneTimeUrl(ServerSavedSettingContentLayout layout, Object resp) {
        layout.openOneTimeUrl(resp);
    }

    public static void callSchedulePostResponse(ServerSavedSettingContentLayout layout, Object resp) {
        layout.schedulePostResponse(resp);
    }

    public static void callShowUrlError(ServerSavedSettingContentLayout layout, Object err) {
        layout.showUrlError(err);
    }

    public static Object callSchedulePostError(ServerSavedSettingContentLayout layout, Object err) {
        return layout.schedulePostError(err);
    }

    /**
     * Each view is null-checked, so a layout that lacks the message or the button is skipped
     * instead of failing.
     */
    public void setupView() {
        TextView launchBrowserMessage = (TextView) findViewById(R.id.launch_browser_message);
        if (launchBrowserMessage != null) {
            getThemeManager().formatTextLabel(launchBrowserMessage);
            launchBrowserMessage.setText(getString(R.string.LAUNCH_BROWSER, new Object[]{AppConfig.getString("applicationName")}));
        }
        Button launchButton = (Button) findViewById(R.id.launch_browser_button);
        if (launchButton != null) {
            getThemeManager().formatCurrencyPairSelectButton(launchButton);
            launchButton.setText(R.string.ALERTVIEW_BUTTON_PROCEES);
            launchButton.setOnClickListener(new ViewClickDispatcher(25, this));
        }
    }

    @Override
    public View onCreateContentLayout(Bundle savedInstanceState) {
        LayoutInflater inflator = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflator.inflate(R.layout.server_saved_setting, (ViewGroup) null);
    }

    /**
     * Any earlier dialog is dismissed first, because the field is overwritten on the next line and
     * a second tap would otherwise leave the old dialog open with no reference to it.
     */
    private void getOneTimeUrlServerSavedSetting() {
        hideProgress();
        this.progressDialog = this.mMainActivity.showProgress();
        HttpRequest request = this.mMainActivity.raptor.createCompanyRequest("/condor-server-ws/services/oneTimeService/getOneTimeUrlServerSavedSetting");
        // Instances of the same callback class are registered both as the step that follows the
        // request and as its receiver.
        this.mMainActivity.raptor.startRequest(request).then(new ServerSavedSettingUrlCallback(this)).receiver = new ServerSavedSettingUrlCallback(this);
    }

    /**
     * View.post runs the listener on the UI thread. The listener's kind 0 is used for a successful
     * response.
     */
    private void schedulePostResponse(Object resp) {
        post(new OneTimeUrlStepListener(this, resp, 0));
    }

    /**
     * Kind 1 is used for errors. The method returns null so that, when it is used as a mapping
     * step, it produces no value.
     */
    private Object schedulePostError(Object err) {
        post(new OneTimeUrlStepListener(this, err, 1));
        return null;
    }

    /**
     * The field is cleared after dismissing, so repeated calls do nothing once the dialog is gone.
     */
    private void hideProgress() {
        AlertDialog alertDialog = this.progressDialog;
        if (alertDialog != null) {
            alertDialog.dismiss();
            this.progressDialog = null;
        }
    }

    /**
     * The progress dialog is closed before the browser opens. The URL is read from the
     * "oneTimeURL" field of the JSON response, and openMenu runs after the browser intent has been
     * started.
     */
    private void openOneTimeUrl(Object resp) {
        hideProgress();
        String url = ((RawResponse) resp).parseJson().optString("oneTimeURL");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        getContext().startActivity(intent);
        openMenu();
    }

    /**
     * The message comes from TradingClient.describeError. The OK button is given no listener.
     */
    private void showUrlError(Object err) {
        hideProgress();
        String title = getString(R.string.dialog_title_error);
        String msg = TradingClient.describeError(err);
        String str = getString(R.string.label_ok);
        this.mMainActivity.getHelper().showErrorDialog(title, msg, str, null);
    }

    // Entry points called by the shared callback classes.
    public static void onOneTimeUrlResponse(ServerSavedSettingContentLayout layout, Object resp) {
        layout.schedulePostResponse(resp);
    }

    /**
     * Does the same as callSchedulePostError, and returns null after the error step has been
     * posted.
     */
    public static Object onOneTimeUrlError(ServerSavedSettingContentLayout layout, Object err) {
        return layout.schedulePostError(err);
    }

    public static void openOneTimeUrl(ServerSavedSettingContentLayout layout, Object resp) {
        layout.openOneTimeUrl(resp);
    }

    public static void showUrlError(ServerSavedSettingContentLayout layout, Object err) {
        layout.showUrlError(err);
    }
}
