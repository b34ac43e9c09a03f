/*
 * Shows a screen with a message and one button; pressing it requests a one-time upload URL from
 * the company server and opens that URL in the browser. The button's ViewClickDispatcher, the
 * ResponseCallback objects and PostTask reach the private handlers only through the static
 * dispatch methods. Replies and errors from the request are requeued onto this view with post() as
 * PostTask objects. progressDialog holds the spinner shown from the request onward, which
 * openOneTimeUrl and showUploadError dismiss.
 */
package jp.ralvovik.v2.ui.my_number;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONObject;

import app.trading.AppConfig;
import app.trading.HttpRequest;
import app.trading.RawResponse;
import app.trading.TradingClient;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.ui.ViewClickDispatcher;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.ScreenId;

import r3.PostTask;
import r3.ResponseCallback;

public class MyNumberContentLayout extends BaseContentGroupLayout {

	/**
	 * Null when no spinner is showing; hideProgress dismisses it and clears the field.
	 */
	private android.app.AlertDialog progressDialog;

	public MyNumberContentLayout(MainActivity ma)
	{
		super(ma);
		setEnabledFXService(false);
		setRequireLogin(true);
		setRootScreenId(ScreenId.MY_NUMBER);
		setTitle("マイナンバー登録");
		setShowSecondBar(false);
		setupView();
	}

	// Entry points used by the click, callback and posted task classes.
	public static void dispatchShowUploadError(MyNumberContentLayout layout, Object error)
	{
		layout.showUploadError(error);
	}

	public static Object dispatchPostOneTimeUrlReply(MyNumberContentLayout layout, Object reply)
	{
		return layout.postOneTimeUrlReply(reply);
	}

	public static void dispatchLaunchButtonClick(MyNumberContentLayout layout, View view)
	{
		layout.onLaunchButtonClick(view);
	}

	public static void dispatchPostUploadError(MyNumberContentLayout layout, Object error)
	{
		layout.postUploadError(error);
	}

	public static void dispatchOpenOneTimeUrl(MyNumberContentLayout layout, Object result)
	{
		layout.openOneTimeUrl(result);
	}

	private void onLaunchButtonClick(View view)
	{
		getOneTimeUrlImageUpload();
	}

	private void getOneTimeUrlImageUpload()
	{
		// Dismisses any spinner left from an earlier press first, so repeated presses keep only
		// one dialog referenced.
		hideProgress();
		progressDialog = mMainActivity.showProgress();

		String uri = "/condor-server-ws/services/oneTimeService/getOneTimeUrlImageUpload";
		HttpRequest request = mMainActivity.raptor
				.createCompanyRequest(uri);
		// Two separate ResponseCallback instances bound to this layout are attached: one is passed
		// to then(), and the other is stored in the returned object's receiver field.
		mMainActivity.raptor.startRequest(request).then(new ResponseCallback(this)).receiver = new ResponseCallback(this);
	}

	@Override
	public View onCreateContentLayout(Bundle savedInstanceState)
	{
		LayoutInflater inflator = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflator.inflate(R.layout.my_number_contentlayout, null);
		return view;
	}

	public void setupView()
	{
		TextView v = (TextView) findViewById(R.id.launch_browser_message);
		if (v != null) {
			getThemeManager().formatTextLabel(v);
			// The LAUNCH_BROWSER string takes the applicationName setting as its format argument.
			v.setText(getString(R.string.LAUNCH_BROWSER, AppConfig.getStringOrDefault("applicationName", "")));
		}

		Button b = (Button) findViewById(R.id.launch_browser_button);
		if (b != null) {
			getThemeManager().formatCurrencyPairSelectButton(b);
			b.setText(R.string.ALERTVIEW_BUTTON_PROCEES);
			b.setOnClickListener(new ViewClickDispatcher(17, this));
		}
	}

	private Object postOneTimeUrlReply(Object hrr)
	{
		// The result is queued with post() instead of being handled here. Pass 1 for this reply
		// path, and 0 in postUploadError.
		post(new PostTask(this, hrr, 1));
		return null;
	}

	private void postUploadError(Object error)
	{
		post(new PostTask(this, error, 0));
	}

	private void openOneTimeUrl(Object r)
	{
		hideProgress();
		RawResponse response = (RawResponse) r;

		JSONObject jsonObject = response.parseJson();
		// optString yields an empty string when the reply has no oneTimeURL key, and that value is
		// still passed to the browser helper.
		String uri = jsonObject.optString("oneTimeURL");

		mMainActivity.getHelper().openUrlInBrowser(uri);
		// After the URL is handed to the browser, the screen returns to the menu.
		openMenu();
	}

	private void hideProgress()
	{
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
			this.progressDialog = null;
		}
	}

	private void showUploadError(Object hrr)
	{
		hideProgress();
		String title = getString(R.string.dialog_title_error);
		String message = TradingClient.describeError(hrr);
		mMainActivity.getHelper().showErrorDialog(title, message, getString(R.string.label_ok), null);
	}
}
