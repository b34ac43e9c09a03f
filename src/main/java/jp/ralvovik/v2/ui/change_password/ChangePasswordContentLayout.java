/*
 * Lets a logged-in user change the login password through three masked fields (old password, new
 * password and its confirmation) and an execute button. Pressing execute checks the input in a
 * fixed order and shows the first failing rule in a dialog. Otherwise it sends both passwords
 * under passwordChangeDto to the password change service while a progress dialog is shown. The
 * static dispatch methods forward to private handlers: the response and result handlers post tasks
 * to the view, and success shows a completion dialog whose button goes to ClickListener with code
 * 1. The progress dialog is also dismissed when the screen pauses or is destroyed.
 */
package jp.ralvovik.v2.ui.change_password;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.dispatch.ArrivalTask;

import app.trading.AppConfig;
import app.trading.HttpRequest;
import app.trading.TradingClient;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.orderform.Validation;
import jp.ralvovik.v2.theme.CustomizeButton;
import jp.ralvovik.v2.ui.common.layout.SecureEditTextView;

import app.dispatch.ChartDispatchTask;
import passwordchange.ClickListener;
import app.webjs.RequestCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * login password change
 *
 */
@SuppressLint("ViewConstructor")
public class ChangePasswordContentLayout extends BaseContentGroupLayout {
	/**
	 * Inner edit fields taken from the SecureEditTextView wrappers in setupView; null until then.
	 */
	private EditText editOldPassword;
	private EditText editNewPassword;
	private EditText editNewPasswordConfirm;
	/** パスワード入力可能最小文字数 */
	private static final int PASSWORD_MIN_LENGTH = 8;
	/** パスワード入力可能最大文字数 */
	private static final int PASSWORD_MAX_LENGTH = 13;

	/** View */
	private View view;

	/**
	 * Progress dialog for the pending change request; null when none is shown.
	 */
	private AlertDialog progressDlg = null;

	public ChangePasswordContentLayout(MainActivity activity) {
		super(activity);
		setRequireLogin(true);
		setEnabledTopRightBtn(false);
		setShowSecondBar(false);
		setTitle(R.string.MENUITEM_CHANGE_PASSWORD);
		setRootScreenId(ScreenId.CHANGE_PASSWORD);
		// Passes the view field that onCreateContentLayout assigns; setupView dereferences it at
		// once, so it must already be set here.
		setupView(view);
	}

	/**
	 * Empties and unfocuses all three fields; reached only through handleClearButtonClick.
	 */
	private void clear() {
		EditText[] editTexts = { editOldPassword, editNewPassword, editNewPasswordConfirm };
		for (EditText editText : editTexts) {
			editText.setText("");
			editText.clearFocus();
		}
	}

	// コールバッククラスから呼ばれる中継メソッド
	public static void dispatchChangeSuccess(ChangePasswordContentLayout layout) {
		layout.handleChangeSuccess();
	}

	public static void dispatchClearButtonClick(ChangePasswordContentLayout layout, View view) {
		layout.handleClearButtonClick(view);
	}

	public static void dispatchChangeError(ChangePasswordContentLayout layout, Object result) {
		layout.handleChangeError(result);
	}

	public static Object dispatchChangeResponse(ChangePasswordContentLayout layout, Object result) {
		return layout.handleChangeResponse(result);
	}

	public static void dispatchChangeResult(ChangePasswordContentLayout layout, Object response) {
		layout.handleChangeResult(response);
	}

	public static void dispatchExecuteButtonClick(ChangePasswordContentLayout layout, View view) {
		layout.handleExecuteButtonClick(view);
	}

	@Override
	public View onCreateContentLayout(Bundle savedInstanceState) {
		// xmlファイルをViewに変換
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Kept in the field so setupView can look up child views in it.
		view = inflater.inflate(R.layout.change_password, null);

		return view;
	}

	/**
	 * 保持しているデータを解放します。
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		hideProgress();
	}

	@Override
	public void onPauseScreen() {
		super.onPauseScreen();
		// If a request is still pending when the screen pauses, its dialog is removed here; later
		// handlers calling hideProgress then find null and do nothing.
		hideProgress();
	}

	private void setupView(View view) {
		// 角丸枠線を作成
		CustomizeButton btn = new CustomizeButton();
		// Border drawable built from the theme's MENU_BACKGROUND_COLOR and a transparent color,
		// then used as the table background.
		Drawable bg = btn.getDrawableHaveBorder(3, getThemeManager().getColorFromKey("MENU_BACKGROUND_COLOR"),
				Color.TRANSPARENT);
		// 角丸枠線に更新
		View table = view.findViewById(R.id.table);
		table.setBackground(bg);

		// 旧パスワード入力欄　文字列最大入力文字数設定
		editOldPassword = ((SecureEditTextView) view.findViewById(R.id.text_old_password_view)).getEditText();
		// LengthFilter stops input beyond 13 characters; the 8-character minimum is checked only
		// at execute time.
		editOldPassword.setFilters(new InputFilter[] { new InputFilter.LengthFilter(PASSWORD_MAX_LENGTH) });
		// Select-all on focus lets new input replace the whole value, and IME_FLAG_NO_EXTRACT_UI
		// keeps the full-screen extract editor from appearing.
		editOldPassword.setSelectAllOnFocus(true);
		editOldPassword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

		// 新パスワード入力欄　文字列最大入力文字数設定
		editNewPassword = ((SecureEditTextView) view.findViewById(R.id.text_new_password_view)).getEditText();
		editNewPassword.setFilters(new InputFilter[] { new InputFilter.LengthFilter(PASSWORD_MAX_LENGTH) });
		editNewPassword.setSelectAllOnFocus(true);
		editNewPassword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

		// 新パスワード確認入力欄　文字列最大入力文字数設定
		editNewPasswordConfirm = ((SecureEditTextView) view.findViewById(R.id.text_new_password_confirm_view)).getEditText();
		editNewPasswordConfirm.setFilters(new InputFilter[] { new InputFilter.LengthFilter(PASSWORD_MAX_LENGTH) });
		editNewPasswordConfirm.setSelectAllOnFocus(true);
		editNewPasswordConfirm.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		// メッセージ部分・文字列と数値の組み合わせ
		TextView tv = (TextView) view.findViewById(R.id.text_message);
		// The guide text is formatted with both limits (8 and 13), so changing the constants also
		// changes the message.
		tv.setText(getResources().getString(R.string.MESSAGE_CHANGE_PASSWORD_GUIDE, PASSWORD_MIN_LENGTH, PASSWORD_MAX_LENGTH));

		// CFD契約者向けメッセージ
		TextView tvCfdMessage = (TextView) view.findViewById(R.id.text_message_cfd);
		tvCfdMessage.setText(getResources().getString(R.string.MESSAGE_CHANGE_PASSWORD_CFD));
		// Visible only when AppConfig has showPwChgCfdMsg set to true; a missing key counts as
		// false.
		if (AppConfig.getBoolean("showPwChgCfdMsg", false)) {
			tvCfdMessage.setVisibility(View.VISIBLE);
		} else {
			tvCfdMessage.setVisibility(View.GONE);
		}

		// 実行ボタン
		Button buttonExecute = (Button) view.findViewById(R.id.button_execute);
		getThemeManager().formatOrderExecutionButton(buttonExecute);
		// Execute clicks go to ClickListener with code 0; the completion dialog later uses code 1.
		buttonExecute.setOnClickListener(new ClickListener(this, 0));
	}

	/**
	 * Checks stop at the first failure, in this order: old, new and confirmation non-empty, then
	 * new at least 8 characters, then new equal to confirmation. For example, a 6-character new
	 * password with a matching confirmation passes the first three checks and fails the length
	 * rule, so only that message is shown.
	 */
	private void handleExecuteButtonClick(View view) {
		try {
			// 各入力項目のバリデーションチェックをかけ、規約に沿わなければ例外を投げる
			Validation.validateTrue(editOldPassword.getText().length() > 0, getString(R.string.VALIDATE_REQUIRED_OLD_PASSWORD));
			Validation.validateTrue(editNewPassword.getText().length() > 0, getString(R.string.VALIDATE_REQUIRED_NEW_PASSWORD));
			Validation.validateTrue(editNewPasswordConfirm.getText().length() > 0, getString(R.string.VALIDATE_REQUIRED_NEW_PASSWORD_CONFIRM));
			Validation.validateTrue(editNewPassword.getText().length() >= PASSWORD_MIN_LENGTH,
					getString(R.string.VALIDATE_MIN_LENGTH_NEW_PASSWORD, PASSWORD_MIN_LENGTH));
			Validation.validateTrue(editNewPassword.getText().toString().equals(editNewPasswordConfirm.getText().toString()),
					getString(R.string.VALIDATE_NOT_SAME_NEW_PASSWORD));

			// 入力チェックが完了したことを確認したうえで、パスワード変更実行要求メッセージを呼び出す
			changePassword(editOldPassword.getText().toString(), editNewPassword.getText().toString());
			return;
		} catch (Validation.ValidateException e) {
			// The message chosen for the failed rule above becomes the dialog text, shown with a
			// close button.
			showErrorDialog(null, e.getMessage(), getString(R.string.label_close), null);
		}
	}

	//===============================================================================
	// +++  HTTPクライアント:パスワード変更実行要求
	//===============================================================================
	/**
	 * パスワード変更実行要求
	 * @param  oldPass 旧パスワード
	 * @param  newPass 新パスワード
	 */
	private void changePassword(String oldPass, String newPass) {
		// Dismisses any dialog from a previous attempt before the field is replaced.
		hideProgress();
		// プログレス表示
		progressDlg = mMainActivity.showProgress();

		HttpRequest request = mMainActivity.raptor.createSessionRequest("/condor-server-ws/services/passwordChangeService/update");

		// JSONObject.put fails only for null names or non-finite numbers, neither possible with
		// these literal keys and string values.
		JSONObject data = new JSONObject();
		try {
			data.put("loginPasswordOld", oldPass);
		} catch (JSONException e) {}
		try {
			data.put("loginPasswordNew1", newPass);
		} catch (JSONException e) {}
		// 「passwordChangeDto」はbodyにセットする。
		try {
			// The nested object is stored under passwordChangeDto in the request's JSON body.
			request.body.json.put("passwordChangeDto", data);
		} catch (JSONException e) {}
		// Two RequestCallback instances wrapping this layout serve as the continuation and the
		// receiver.
		mMainActivity.raptor.startRequest(request).then(new RequestCallback(this)).receiver = new RequestCallback(this);
	}

	/** インジケータ解除処理 */
	private void hideProgress() {
		if (progressDlg != null) {
			progressDlg.dismiss();
			progressDlg = null;
		}
	}

	private Object handleChangeResponse(Object result) {
		// Queues an ArrivalTask for this layout on the view and returns null.
		post(new ArrivalTask(11, this));
		return null;
	}

	private void handleChangeResult(Object response) {
		// Queues a ChartDispatchTask carrying the response with code 0.
		post(new ChartDispatchTask(this, 0, response));
	}

	/**
	 * Dismisses the progress dialog, then shows the text that describeError derives from the
	 * failure result.
	 */
	private void handleChangeError(Object result) {
		hideProgress();
		// エラーダイアログを呼び出し
		mMainActivity.getHelper().showErrorDialog(null, TradingClient.describeError(result), getString(R.string.label_close), null);
	}

	private void handleChangeSuccess() {
		// インジケータ削除
		hideProgress();
		// Reuses the error-dialog helper to show the completion message; its button is handled by
		// ClickListener with code 1.
		showErrorDialog(null, getString(R.string.MESSAGE_CHANGE_PASSWORD_DONE), getString(R.string.label_ok), new ClickListener(this, 1));
	}

	private void handleClearButtonClick(View view) {
		clear();
	}
}
