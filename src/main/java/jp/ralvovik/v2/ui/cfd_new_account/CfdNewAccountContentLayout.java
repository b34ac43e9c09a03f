/*
 * Shows a login-required screen with a message and a button that asks the server session for a
 * one-time URL for opening a CFD account. While the request runs, a progress dialog is shown. The
 * returned URL is then opened in an external browser and the menu is opened. The static dispatch
 * methods forward to private handlers. The response and failure handlers post a PostRunnable
 * carrying the result onto the view's queue, and each outcome path dismisses the shared
 * progressDialog first.
 */
package jp.ralvovik.v2.ui.cfd_new_account;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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

import cfdaccount.PostRunnable;
import app.webjs.RequestCallback;

// CFD新規口座開設画面
@SuppressLint("ViewConstructor")
public class CfdNewAccountContentLayout extends BaseContentGroupLayout {
	/**
	 * Progress dialog for the pending one-time URL request; null when none is shown.
	 */
	private AlertDialog progressDialog;

	public CfdNewAccountContentLayout(MainActivity activity) {
		super(activity);
		setEnabledFXService(false);
		setRequireLogin(true);
		setRootScreenId(ScreenId.CFD_NEW_ACCOUNT);
		setTitle(getString(R.string.MENUITEM_CFD_NEW_ACCOUNT));
		setShowSecondBar(false);
		setupView();

	}

	public void setupView() {
		// テキストのフォーマット
		TextView textLaunchBrowser = (TextView) findViewById(R.id.launch_browser_message);
		// Null-checked, so if this view is missing the formatting and text are simply skipped.
		if (textLaunchBrowser != null) {
			getThemeManager().formatTextLabel(textLaunchBrowser);
			// The application name from AppConfig fills the placeholder in the LAUNCH_BROWSER
			// format string.
			textLaunchBrowser.setText(getString(R.string.LAUNCH_BROWSER, AppConfig.getString("applicationName")));
		}

		Button launchBrowserButton = (Button) findViewById(R.id.launch_browser_button);
		if (launchBrowserButton != null) {
			getThemeManager().formatCurrencyPairSelectButton(launchBrowserButton);
			launchBrowserButton.setText(R.string.ALERTVIEW_BUTTON_PROCEES);
			// Click handling is delegated to a ViewClickDispatcher that holds this layout.
			launchBrowserButton.setOnClickListener(new ViewClickDispatcher(9, this));
		}
	}

	@Override
	public View onCreateContentLayout(Bundle savedInstanceState) {
		// xmlファイルをViewに変換
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null root, so the view is returned unattached.
		View view = inflater.inflate(R.layout.cfd_new_account, null);

		return view;
	}
	/**
	 * ワンタイムURL取得（CFD口座開設）要求
	 */
	private void getOneTimeUrlCfdNewAccount() {
		// Dismisses a dialog from an earlier press first; otherwise the field would be overwritten
		// and that dialog could no longer be dismissed.
		hideProgress();
		// プログレス表示
		progressDialog = mMainActivity.showProgress();

		// Built as a session request, so it depends on the login this screen requires.
		HttpRequest request = mMainActivity.raptor.createSessionRequest("/condor-server-ws/services/oneTimeService/getOneTimeUrlCfdOpenAccount");
		// Two separate RequestCallback instances wrapping this layout are attached, one as the
		// continuation and one as the receiver.
		mMainActivity.raptor.startRequest(request).then(new RequestCallback(this)).receiver = new RequestCallback(this);
	}

	// コールバッククラスから呼ばれる中継メソッド
	public static void dispatchOpenOneTimeUrl(CfdNewAccountContentLayout layout, Object result) {
		layout.openOneTimeUrl(result);
	}

	public static void dispatchLaunchClick(CfdNewAccountContentLayout layout, View view) {
		layout.handleLaunchClick(view);
	}

	public static void dispatchOneTimeUrlError(CfdNewAccountContentLayout layout, Object result) {
		layout.showOneTimeUrlError(result);
	}

	public static Object dispatchOneTimeUrlResponse(CfdNewAccountContentLayout layout, Object result) {
		return layout.handleOneTimeUrlResponse(result);
	}

	public static void dispatchOneTimeUrlFailure(CfdNewAccountContentLayout layout, Object result) {
		layout.handleOneTimeUrlFailure(result);
	}

	private void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Dismisses the progress dialog and reads oneTimeURL from the JSON body; optString returns a
	 * default instead of throwing when the key is absent. The URL is then opened with ACTION_VIEW.
	 */
	private void openOneTimeUrl(Object result) {
		hideProgress();
		// URL文字列を取得
		String oneTimeUrl = ((RawResponse) result).parseJson().optString("oneTimeURL");
		// ブラウザでURLを開く
		Intent openBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(oneTimeUrl));
		getContext().startActivity(openBrowser);
		// メニューを開く
		openMenu();
	}

	private Object handleOneTimeUrlResponse(Object result) {
		// Queues the result with code 0 on the view's queue and returns null at once.
		post(new PostRunnable(this, result, 0));
		return null;
	}

	/**
	 * TradingClient.describeError turns the failure result into the dialog message.
	 */
	private void showOneTimeUrlError(Object result) {
		hideProgress();
		mMainActivity.getHelper().showErrorDialog(getString(R.string.dialog_title_error), TradingClient.describeError(result), getString(R.string.label_ok), null);
	}

	private void handleOneTimeUrlFailure(Object result) {
		// Same hand-off as the response path, but with code 1.
		post(new PostRunnable(this, result, 1));
	}

	/**
	 * Each press starts a new request; any earlier progress dialog is cleared inside
	 * getOneTimeUrlCfdNewAccount.
	 */
	private void handleLaunchClick(View view) { getOneTimeUrlCfdNewAccount(); }
}
