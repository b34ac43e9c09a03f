package jp.ralvovik.v2.ui.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.dispatch.DispatchTask;

import app.logging.AppLogger;

import app.settings.AppSettings;
import app.settings.SwitchTask;

import app.trading.AgreementDocument;
import app.trading.ApiResponse;
import app.trading.AppConfig;
import app.trading.EventRelay;
import app.trading.HttpRequest;
import app.trading.MarketDataLoader;
import app.trading.NetworkError;
import app.trading.PasswordStatus;
import app.trading.TradingClient;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;

/**
 * The login screen, shown in place of a screen that needs login (or a link that does) while the
 * user is logged out. The user id and password can be remembered in the app settings
 * (learn_user_id / user_id, learn_password / password, the password encrypted).
 *
 * The login runs on the client's worker: MarketDataLoader sends the login request, reads the
 * saved server settings and the market conditions, and reports to a relay; the result comes back
 * to the UI thread. After a successful login the push stream is reconnected as the logged-in user,
 * then two steps follow before the listener is told: the password check (an expired login
 * password sends the user to the password change screen) and the agreement to a new document
 * when the server asks for one. The listener gets the screen to open instead of the requested one,
 * or -1.
 */
@SuppressLint("ViewConstructor")
public class LoginContentLayout extends BaseContentGroupLayout {
	private static final String TAG = "LoginContentLayout";
	/** Path of the consent to a document (the agreementDto's consentDocumentId). */
	private static final String AGREEMENT_PATH = "/condor-server-ws/services/agreementService/agree";
	private static final String BUTTON_TAG_DOCUMENT = "agreement";
	private static final String BUTTON_TAG_EXECUTE = "execute";
	private static final String BUTTON_TAG_DISMISS = "dismiss";
	/** The password change screen, opened after login when the login password has expired. */
	private static final int SCREEN_CHANGE_PASSWORD = 48;

	/**
	 * Told once the login has finished, with the screen to open instead of the requested one
	 * (a value below 0 when the requested screen is to be opened).
	 */
	public interface LoginListener {
		void onLoginFinished(int callbackScreenId);
	}

	// These are set while the superclass constructor builds the content, so they carry no
	// initializers (an initializer would run afterwards and clear them).
	private EditText mUserIdText;
	private EditText mPasswordText;
	private CheckBox mLearnUserIdCheck;
	private CheckBox mLearnPasswordCheck;
	private Button mLoginButton;

	private LoginListener mLoginListener;
	private AlertDialog mProgressDlg;
	private String mLoginId;
	private String mPassword;
	private int mCallbackScreenId;

	public LoginContentLayout(MainActivity mainActivity) {
		super(mainActivity);
		setRequireLogin(false);
		setEnabledFXService(false);
		setShowSecondBar(false);
		setEnabledTopRightBtn(false);
		setTitle("ログイン");
	}

	public void setLoginListener(LoginListener listener) {
		this.mLoginListener = listener;
	}

	@Override
	public View onCreateContentLayout(Bundle savedInstanceState) {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.login_content, null);
		mUserIdText = (EditText) view.findViewById(R.id.login_user_id);
		mPasswordText = (EditText) view.findViewById(R.id.login_password);
		mLearnUserIdCheck = (CheckBox) view.findViewById(R.id.login_learn_user_id);
		mLearnPasswordCheck = (CheckBox) view.findViewById(R.id.login_learn_password);
		mLoginButton = (Button) view.findViewById(R.id.login_button);
		Button createAccountButton = (Button) view.findViewById(R.id.login_create_account_button);
		TextView createDemoAccountText = (TextView) view.findViewById(R.id.login_create_demo_account);

		getThemeManager().formatTextLabel((TextView) view.findViewById(R.id.login_user_id_label));
		getThemeManager().formatTextLabel((TextView) view.findViewById(R.id.login_password_label));
		getThemeManager().formatTextLabel(mLearnUserIdCheck);
		getThemeManager().formatTextLabel(mLearnPasswordCheck);
		getThemeManager().formatCreateBtn(createAccountButton);
		getThemeManager().formatCreateDemoAccount(createDemoAccountText);

		fillRememberedCredentials();

		// The login button is usable only while both fields hold text.
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateLoginButton();
			}
		};
		mUserIdText.addTextChangedListener(watcher);
		mPasswordText.addTextChangedListener(watcher);
		updateLoginButton();

		mLoginButton.setOnClickListener(new LoginContentClickListener(this, 0));
		createAccountButton.setOnClickListener(new LoginContentClickListener(this, 1));
		createDemoAccountText.setOnClickListener(new LoginContentClickListener(this, 2));
		return view;
	}

	/**
	 * The id is remembered unless the user turned it off; the password only if the user asked.
	 */
	private void fillRememberedCredentials() {
		AppSettings settings = getFXManager().getAppSettings();
		boolean learnUserId = settings.getBoolean("learn_user_id", true);
		boolean learnPassword = settings.getBoolean("learn_password", false);
		mLearnUserIdCheck.setChecked(learnUserId);
		mLearnPasswordCheck.setChecked(learnPassword);
		mUserIdText.setText(learnUserId ? settings.getString("user_id", "") : "");
		String password = null;
		String stored = settings.getString("password", "");
		if (learnPassword && stored.length() != 0) {
			password = AppSettings.decrypt(getContext(), stored);
		}
		mPasswordText.setText(password != null ? password : "");
	}

	private void updateLoginButton() {
		boolean enable = mUserIdText.getText().length() != 0 && mPasswordText.getText().length() != 0;
		mLoginButton.setEnabled(enable);
		getThemeManager().formatLoginBtn(mLoginButton, enable);
	}

	// ------------------------------------------------------------------ buttons

	public static void onLoginButtonClick(LoginContentLayout layout, View view) {
		layout.login();
	}

	/**
	 * Opening a real account is done on the web site, after the user confirms leaving the app.
	 */
	public static void onCreateAccountClick(LoginContentLayout layout, View view) {
		layout.getMainActivity().getHelper().showOpenUrlForBrowserDialog(AppConfig.getString("createAccountURL"));
	}

	public static void onCreateDemoAccountClick(LoginContentLayout layout, View view) {
		layout.openNextScreen(new CreateDemoAccountContentLayout(layout.getMainActivity()), null);
	}

	/**
	 * Takes the entered id and password and starts the login on the client's worker.
	 */
	private void login() {
		hideKeyboard();
		mLoginId = mUserIdText.getText().toString().trim();
		mPassword = mPasswordText.getText().toString();
		if (mLoginId.length() == 0 || mPassword.length() == 0) {
			return;
		}
		mCallbackScreenId = -1;
		hideProgress();
		mProgressDlg = getMainActivity().showProgress();
		TradingClient client = getMainActivity().raptor;
		client.logger.enqueue(new SwitchTask(this, new LoginContentRunnable(this, 0), client, 11));
	}

	/**
	 * Coming back from the demo account screens with true (their "log in" button): the new
	 * account's id and password were stored as remembered, so they are filled in and used.
	 */
	@Override
	public void onBackFromNextScreen(Object object) {
		super.onBackFromNextScreen(object);
		if (Boolean.TRUE.equals(object)) {
			fillRememberedCredentials();
			login();
		}
	}

	// ------------------------------------------------------------------ login

	/**
	 * On the client's worker: the login sequence reports to a relay; success and failure are both
	 * handed to the UI thread with the step to run after a successful login.
	 */
	public static void startLogin(final LoginContentLayout layout, final Runnable onSuccess, final TradingClient client) {
		AppLogger.info(TAG, "login " + layout.mLoginId);
		EventRelay relay = new EventRelay();
		relay.queue.then(value -> {
			client.pushClient.schedule(new SwitchTask(layout, value, onSuccess, 10));
			return null;
		}).receiver = new DelegatingCallback(layout, onSuccess);
		new MarketDataLoader(client, layout.mLoginId, layout.mPassword, relay).run();
	}

	/**
	 * The login failed: it is logged, and the failure goes to the UI thread, where the user can
	 * correct the input and try again.
	 */
	public static void postLoginRetry(Object error, Runnable onSuccess, LoginContentLayout layout) {
		logLoginError(layout, error);
		layout.getMainActivity().raptor.pushClient.schedule(new SwitchTask(layout, error, onSuccess, 10));
	}

	public static void logLoginError(LoginContentLayout layout, Object error) {
		if (error instanceof NetworkError) {
			AppLogger.errorWithThrowable(TAG, "login failed", ((NetworkError) error).cause);
		} else if (error instanceof ApiResponse) {
			AppLogger.info(TAG, "login refused: " + ((ApiResponse) error).response);
		} else {
			AppLogger.info(TAG, "login failed: " + error);
		}
	}

	/**
	 * On the UI thread. result is null when the login succeeded, else what made it fail.
	 */
	public static void onLoginResult(Object result, Runnable onSuccess, LoginContentLayout layout) {
		if (layout.isDestroyed()) {
			return;
		}
		MainActivity activity = layout.getMainActivity();
		if (result != null) {
			layout.hideProgress();
			activity.getHelper().showErrorDialog(layout.getString(R.string.dialog_title_error),
					TradingClient.describeError(result), layout.getString(R.string.label_ok), null);
			return;
		}
		layout.saveCredentials();
		// The push stream was opened without a user: it is opened again as the logged-in user.
		TradingClient client = activity.raptor;
		client.httpClient.close();
		client.scheduleReconnect();
		onSuccess.run();
	}

	private void saveCredentials() {
		AppSettings settings = getFXManager().getAppSettings();
		boolean learnUserId = mLearnUserIdCheck.isChecked();
		boolean learnPassword = mLearnPasswordCheck.isChecked();
		settings.putValue(learnUserId, "learn_user_id");
		settings.putValue(learnPassword, "learn_password");
		settings.putValue(learnUserId ? mLoginId : "", "user_id");
		String password = learnPassword ? AppSettings.encrypt(getContext(), mPassword) : null;
		settings.putValue(password != null ? password : "", "password");
	}

	/**
	 * An expired (initial) login password must be changed: the user is told, and the password
	 * change screen is opened after the login instead of the requested one.
	 */
	public static void runPasswordExpiryCheck(final LoginContentLayout layout) {
		PasswordStatus status = layout.getMainActivity().raptor.loginInfo;
		if (status != null && status.loginPasswordStatus == 1) {
			layout.mCallbackScreenId = SCREEN_CHANGE_PASSWORD;
			layout.hideProgress();
			layout.getMainActivity().getHelper().showErrorDialog(layout.getString(R.string.dialog_title_caution),
					"パスワードの有効期限が切れています。パスワードを変更してください。",
					layout.getString(R.string.label_ok), view -> layout.runAgreementCheck());
			return;
		}
		layout.runAgreementCheck();
	}

	/**
	 * A document to agree to is named by the login reply's agreementDto (consentDocumentId). The
	 * agree button is enabled once the document has been opened. Past the deadline (deadlineFlag
	 * "1") the app cannot be used without agreeing.
	 */
	private void runAgreementCheck() {
		TradingClient client = getMainActivity().raptor;
		AgreementDocument document = client.sessionTimer;
		if (document == null || document.consentDocumentId.length() == 0) {
			finishLoginAfterAgreement(this);
			return;
		}
		hideProgress();
		boolean pastDeadline = "1".equals(document.deadlineFlag);
		AgreementDialog dialog = new AgreementDialog(getMainActivity());
		dialog.setCancelable(false);
		dialog.setTitle("重要書面のご確認");
		dialog.setMessage(pastDeadline ? document.cantAgreementMessage : document.canAgreementMessage);
		dialog.addButton("書面を確認する", BUTTON_TAG_DOCUMENT, new LoginAgreementClickListener(this, document, dialog));
		dialog.addButton("同意する", BUTTON_TAG_EXECUTE, new LoginAgreementClickListener(this, dialog, document, client));
		dialog.addButton(pastDeadline ? "同意しない" : "後で確認する", BUTTON_TAG_DISMISS, new ActionClickListener(this, dialog, 0));
		dialog.getButtonWithTag(BUTTON_TAG_EXECUTE).setEnabled(false);
		dialog.show();
	}

	public static void onAgreementLinkClick(LoginContentLayout layout, AgreementDocument document, AgreementDialog dialog, String tag, View view) {
		layout.getMainActivity().getHelper().openUrlInBrowser(document.documentUrl);
		dialog.getButtonWithTag(BUTTON_TAG_EXECUTE).setEnabled(true);
	}

	/**
	 * Sends the consent; the answer comes back through LoginCallback.
	 */
	public static void onExecuteAgreementClick(LoginContentLayout layout, AgreementDialog dialog, AgreementDocument document, TradingClient client, View view) {
		dialog.dismiss();
		layout.hideProgress();
		layout.mProgressDlg = layout.getMainActivity().showProgress();
		HttpRequest request = client.createSessionRequest(AGREEMENT_PATH);
		request.body.putString("consentDocumentId", document.consentDocumentId);
		client.startRequest(request).then(new LoginCallback(layout, 1)).receiver = new LoginCallback(layout, 1);
	}

	public static Object onAgreementPostDone(LoginContentLayout layout, Object value) {
		layout.getMainActivity().raptor.pushClient.schedule(new LoginContentRunnable(layout, 1));
		return null;
	}

	public static void postAgreementResult(LoginContentLayout layout, Object error) {
		layout.getMainActivity().raptor.pushClient.schedule(new DispatchRunnable(layout, error, 1));
	}

	/**
	 * The consent was not taken: the error is shown and the document is offered again.
	 */
	public static void onAgreementError(final LoginContentLayout layout, Object error) {
		layout.hideProgress();
		layout.getMainActivity().getHelper().showErrorDialog(layout.getString(R.string.dialog_title_error),
				TradingClient.describeError(error), layout.getString(R.string.label_ok), view -> layout.runAgreementCheck());
	}

	/**
	 * "Later" goes on with the login; refusing past the deadline logs out again, and the login
	 * screen stays.
	 */
	public static void onAgreementDismissConfirm(final LoginContentLayout layout, AgreementDialog dialog, View view) {
		dialog.dismiss();
		TradingClient client = layout.getMainActivity().raptor;
		AgreementDocument document = client.sessionTimer;
		if (document != null && "1".equals(document.deadlineFlag)) {
			layout.mProgressDlg = layout.getMainActivity().showProgress();
			client.logger.enqueue(new DispatchTask(18, client, (Runnable) () -> layout.hideProgress()));
			client.scheduleReconnect();
			return;
		}
		finishLoginAfterAgreement(layout);
	}

	/**
	 * The last step: the listener replaces this screen.
	 */
	public static void finishLoginAfterAgreement(LoginContentLayout layout) {
		layout.hideProgress();
		if (layout.mLoginListener != null) {
			layout.mLoginListener.onLoginFinished(layout.mCallbackScreenId);
		}
	}

	/**
	 * The step that ends a chain whose result nobody reads.
	 */
	public static Object returnNullResult(Object value) {
		return null;
	}

	// ------------------------------------------------------------------ helpers

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}

	private void hideProgress() {
		if (mProgressDlg != null) {
			mProgressDlg.dismiss();
			mProgressDlg = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		hideProgress();
	}
}
