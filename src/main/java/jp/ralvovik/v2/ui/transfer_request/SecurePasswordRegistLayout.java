/*
 * Screen for registering a four-character secure password once logged in. The constructor applies
 * display flags from the bundle and then builds the view: the register button's listener receives
 * both password fields, which onRegistClick validates before registSecurePassword sends the value
 * to the password-change service. The public static entry points give callback classes access to
 * the private handlers. The post... handlers move work onto the UI thread with View.post, and
 * showRegistSuccess or showRegistFailureDialog then hide the progress dialog and report the
 * result. progressDialog and fireControlTimer are shared between the request and these handlers,
 * and onClose, if set, replaces returning to the previous screen.
 */
package jp.ralvovik.v2.ui.transfer_request;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatButton;

import app.check.CommonUtils;

import app.settings.AppSettings;
import app.settings.ThrottleGate;

import app.dispatch.OnCheckedBridge;

import app.trading.HttpRequest;
import app.trading.JsonBuilder;
import app.trading.TradingClient;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.ui.ClickHandler;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.ui.common.layout.SecureEditTextView;
import jp.ralvovik.v2.ui.currency_pair_setting.SettingDispatchCallback;
import jp.ralvovik.v2.ui.order.open.OpenOrderDispatchListener;

import mode.ModeUtil;

import app.dispatch.ChartDispatchTask;

import org.json.JSONException;
import org.json.JSONObject;

import callbacks.OneTimeUrlStepListener;

public final class SecurePasswordRegistLayout extends BaseContentGroupLayout {
    private final Bundle data;
    /**
     * Guards registSecurePassword against repeated taps: while isThrottled is true the call
     * returns before anything is sent, and each accepted call refreshes the timestamp.
     */
    private final ThrottleGate fireControlTimer;
    /**
     * Progress dialog for the running request, or null when none is shown; hideProgress dismisses
     * it and resets it to null.
     */
    private AlertDialog progressDialog;
    private RadioGroup securePasswordSaveTypeRadioGroup;
    /**
     * Optional close action set by setOnClose; when it is null, both close paths fall back to
     * backToPreviousScreen.
     */
    private Runnable onClose;
    public Map<Integer, View> findViewCache;

    /**
     * The screen requires login and hides the second bar. The bundle may be null, and then the
     * top-left button and shortcut layout keep their defaults.
     */
    public SecurePasswordRegistLayout(MainActivity mainActivity, Bundle bundle) {
        super(mainActivity, bundle);
        CommonUtils.requireNonNullParam(mainActivity, "mainActivity");
        this.findViewCache = new LinkedHashMap<>();
        this.data = bundle;
        this.fireControlTimer = new ThrottleGate();
        setRequireLogin(true);
        setShowSecondBar(false);
        setTitle(R.string.MENUITEM_SECURE_PASSWORD_REGIST);
        if (bundle != null) {
            setShowTopLeftBtn(bundle.getBoolean("isShowTopLeftButton", false));
            // The shortcut layout is shown only when isShowShortcutMenu is true; 8 and 0 are
            // View.GONE and View.VISIBLE.
            getShortcutLayout().setVisibility(!bundle.getBoolean("isShowShortcutMenu", false) ? 8 : 0);
        }
        // setupView reads this.data, so it must run after that field is assigned above.
        setupView();
    }

    @Override
    public View onCreateContentLayout(Bundle bundle) {
        return View.inflate(getContext(), R.layout.security_password_regist, null);
    }

    private final void setupView() {
        // IME_FLAG_NO_EXTRACT_UI | IME_ACTION_DONE
        EditText editText = ((SecureEditTextView) findViewById(R.id.secure_password_view)).getEditText();
        editText.setImeOptions(268435462);
        EditText editText2 = ((SecureEditTextView) findViewById(R.id.secure_password_confirm_view)).getEditText();
        editText2.setImeOptions(268435462);
        View findViewById = findViewById(R.id.secure_password_save_group);
        CommonUtils.checkNotNullWithName(findViewById, "findViewById(R.id.secure_password_save_group)");
        this.securePasswordSaveTypeRadioGroup = (RadioGroup) findViewById;
        AppCompatButton appCompatButton = (AppCompatButton) findViewById(R.id.regist_button);
        getMainActivity().getThemeManager().formatOrderExecutionButton(appCompatButton);
        // The register listener gets both edit texts and this layout, the same arguments
        // handleRegistClick takes.
        appCompatButton.setOnClickListener(new ClickHandler(editText, editText2, this, 5));
        AppCompatButton appCompatButton2 = (AppCompatButton) findViewById(R.id.after_regist_button);
        getMainActivity().getThemeManager().formatOrderExecutionButton(appCompatButton2);
        appCompatButton2.setOnClickListener(new OneTimeUrlStepListener(this, 0));
        Bundle bundle = this.data;
        // Without a bundle, the after-register button keeps the visibility from the layout file;
        // with one, it shows only when isShowAfterRegistButton is true.
        if (bundle != null) {
            boolean z7 = bundle.getBoolean("isShowAfterRegistButton", false);
            appCompatButton2.setVisibility(z7 ? View.VISIBLE : View.GONE);
        }
        RadioGroup radioGroup = this.securePasswordSaveTypeRadioGroup;
        if (radioGroup != null) {
            // Saving is the preselected choice, and showRegistSuccess reads it later.
            radioGroup.check(R.id.secure_password_save);
        } else {
            CommonUtils.throwUninitialized("securePasswordSaveTypeRadioGroup");
            throw null;
        }
    }

    /**
     * Checks the fields in order and stops at the first failure: blank password, blank
     * confirmation, password length not 4, then a mismatch. For example, "12345" confirmed as
     * "12345" fails the length check, while "1234" with "1243" fails only the comparison. Length
     * counts characters, so four letters also pass. The confirmation needs no length check of its
     * own, because it must equal the password. Any failure shows an error dialog and sends
     * nothing.
     */
    private static final void onRegistClick(EditText editText, EditText editText2, SecurePasswordRegistLayout securePasswordRegistLayout, View view) {
        String str;
        CommonUtils.requireNonNullParam(editText, "$securePassword");
        CommonUtils.requireNonNullParam(editText2, "$securePasswordConfirm");
        CommonUtils.requireNonNullParam(securePasswordRegistLayout, "this$0");
        String obj = editText.getText().toString();
        String obj2 = editText2.getText().toString();
        if (obj == null || OnCheckedBridge.isBlank(obj)) {
            str = "暗証番号を入力してください。";
        } else if (obj2 == null || OnCheckedBridge.isBlank(obj2)) {
            str = "暗証番号（確認用）を入力してください。";
        } else if (obj.length() != 4) {
            str = "暗証番号は4文字で入力してください。";
        } else {
            str = CommonUtils.areEqual(obj, obj2) ? null : "暗証番号と暗証番号（確認用）が一致していません。";
        }
        if (str != null) {
            securePasswordRegistLayout.getMainActivity().getHelper().showErrorDialog(securePasswordRegistLayout.getString(R.string.dialog_title_error), str, securePasswordRegistLayout.getString(R.string.label_ok), null);
        } else {
            securePasswordRegistLayout.registSecurePassword(obj);
        }
    }

    /**
     * Rebuilds the menu list before closing, then runs onClose if one was set and otherwise goes
     * back to the previous screen.
     */
    private static final void onAfterRegistClick(SecurePasswordRegistLayout securePasswordRegistLayout, View view) {
        CommonUtils.requireNonNullParam(securePasswordRegistLayout, "this$0");
        securePasswordRegistLayout.getMainActivity().setupMenuList();
        Runnable runnable = securePasswordRegistLayout.onClose;
        if (runnable != null) {
            runnable.run();
        } else {
            securePasswordRegistLayout.backToPreviousScreen(null);
        }
    }

    /**
     * Null is rejected, so once set, the close action can be replaced but not cleared.
     */
    public final void setOnClose(Runnable runnable) {
        CommonUtils.requireNonNullParam(runnable, "onClose");
        this.onClose = runnable;
    }

    /**
     * Sends the password in the request body as passwordChangeDto.securePasswordNew1. A call made
     * while the throttle is active returns silently, with no dialog and no request.
     */
    public final void registSecurePassword(String str) {
        CommonUtils.requireNonNullParam(str, "securePassword");
        if (this.fireControlTimer.isThrottled()) {
            return;
        }
        this.fireControlTimer.updateTimestamp();
        // Dismisses any dialog left from an earlier request before the field is overwritten, so
        // only one progress dialog is ever referenced.
        hideProgress();
        this.progressDialog = getMainActivity().showProgress();
        HttpRequest createCompanyRequest = this.mMainActivity.raptor.createCompanyRequest("/condor-server-ws/services/passwordChangeService/registSecurePassword");
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("securePasswordNew1", str);
        } catch (JSONException unused) {
        }
        JsonBuilder jsonBuilder = createCompanyRequest.body;
        try {
            jsonBuilder.json.put("passwordChangeDto", jSONObject);
        } catch (JSONException unused2) {
        }
        // The chained listener gets this layout and the password, and the receiver gets only this
        // layout. The progress dialog is dismissed only through hideProgress, which both result
        // handlers call first.
        this.mMainActivity.raptor.startRequest(createCompanyRequest).then(new OpenOrderDispatchListener(7, this, str)).receiver = new SettingDispatchCallback(11, this);
    }

    /**
     * Hands success handling to the UI thread with View.post, carrying the password along, and
     * returns null.
     */
    private static final Object postRegistSuccess(SecurePasswordRegistLayout securePasswordRegistLayout, String str, Object obj) {
        CommonUtils.requireNonNullParam(securePasswordRegistLayout, "this$0");
        CommonUtils.requireNonNullParam(str, "$securePassword");
        securePasswordRegistLayout.post(new ChartDispatchTask(securePasswordRegistLayout, 17, str));
        return null;
    }

    /**
     * Hides the progress dialog, stores the save type and the password in app settings, and sets
     * mfaChecked on the login info. It then rebuilds the menu list and shows a confirmation whose
     * close button has its own listener.
     */
    private static final void showRegistSuccess(SecurePasswordRegistLayout securePasswordRegistLayout, String str) {
        CommonUtils.requireNonNullParam(securePasswordRegistLayout, "this$0");
        CommonUtils.requireNonNullParam(str, "$securePassword");
        securePasswordRegistLayout.hideProgress();
        AppSettings appSettings = securePasswordRegistLayout.getMainActivity().getFXManager().getAppSettings();
        RadioGroup radioGroup = securePasswordRegistLayout.securePasswordSaveTypeRadioGroup;
        if (radioGroup != null) {
            // 1: don't save, 2: save
            int saveType = radioGroup.getCheckedRadioButtonId() != R.id.secure_password_dont_save ? 2 : 1;
            appSettings.putInt(ModeUtil.classify(saveType), "secure_password_save_type");
            // saveSecurePassword runs whichever option is checked, right after the save type is
            // stored.
            appSettings.saveSecurePassword(securePasswordRegistLayout.getContext(), str);
            securePasswordRegistLayout.mMainActivity.raptor.loginInfo.mfaChecked = true;
            securePasswordRegistLayout.getMainActivity().setupMenuList();
            securePasswordRegistLayout.mMainActivity.getHelper().showErrorDialog(null, "暗証番号を登録しました。", securePasswordRegistLayout.getString(R.string.ALERTVIEW_BUTTON_CLOSE), new OneTimeUrlStepListener(securePasswordRegistLayout, 1));
            return;
        }
        CommonUtils.throwUninitialized("securePasswordSaveTypeRadioGroup");
        throw null;
    }

    /**
     * Same close behavior as onAfterRegistClick, but without rebuilding the menu list.
     */
    private static final void onRegisteredClose(SecurePasswordRegistLayout securePasswordRegistLayout, View view) {
        CommonUtils.requireNonNullParam(securePasswordRegistLayout, "this$0");
        Runnable runnable = securePasswordRegistLayout.onClose;
        if (runnable != null) {
            runnable.run();
        } else {
            securePasswordRegistLayout.backToPreviousScreen(null);
        }
    }

    /**
     * Moves failure handling to the UI thread with View.post and passes the request's result
     * object through unchanged.
     */
    private static final void postRegistFailure(SecurePasswordRegistLayout securePasswordRegistLayout, Object obj) {
        CommonUtils.requireNonNullParam(securePasswordRegistLayout, "this$0");
        securePasswordRegistLayout.post(new ChartDispatchTask(securePasswordRegistLayout, 16, obj));
    }

    /**
     * Does nothing when no dialog is showing; resetting the field to null makes repeated calls
     * harmless.
     */
    private final void hideProgress() {
        Dialog dialog = this.progressDialog;
        if (dialog != null) {
            dialog.dismiss();
            this.progressDialog = null;
        }
    }

    private static final void showRegistFailureDialog(SecurePasswordRegistLayout securePasswordRegistLayout, Object obj) {
        CommonUtils.requireNonNullParam(securePasswordRegistLayout, "this$0");
        securePasswordRegistLayout.hideProgress();
        // The message text comes from TradingClient.describeError for whatever the request reported.
        securePasswordRegistLayout.mMainActivity.getHelper().showErrorDialog(securePasswordRegistLayout.getString(R.string.dialog_title_error), TradingClient.describeError(obj), securePasswordRegistLayout.getString(R.string.label_ok), null);
    }

    // Entry points called by the shared callback classes.
    public static void handleRegistFailure(SecurePasswordRegistLayout layout, Object o) {
        postRegistFailure(layout, o);
    }

    public static void handleAfterRegistClick(SecurePasswordRegistLayout layout, View view) {
        onAfterRegistClick(layout, view);
    }

    /**
     * Unlike handleRegistFailure, this shows the dialog at once instead of posting it, so it has
     * to be called on the UI thread.
     */
    public static void showRegistFailure(SecurePasswordRegistLayout layout, Object o) {
        showRegistFailureDialog(layout, o);
    }

    public static Object handleRegistSuccess(SecurePasswordRegistLayout layout, String s, Object o) {
        return postRegistSuccess(layout, s, o);
    }

    public static void handleCloseClick(SecurePasswordRegistLayout layout, View view) {
        onRegisteredClose(layout, view);
    }

    public static void handleRegistClick(EditText text, EditText text1, SecurePasswordRegistLayout layout, View view) {
        onRegistClick(text, text1, layout, view);
    }

    /**
     * Direct counterpart of handleRegistSuccess: it shows the result at once and does not post.
     */
    public static void completeRegist(SecurePasswordRegistLayout layout, String s) {
        showRegistSuccess(layout, s);
    }

    /**
     * Empties the cache, so the next findCachedViewById call for any id goes back to findViewById.
     */
    public void clearFindViewByIdCache() {
        this.findViewCache.clear();
    }

    /**
     * Only views that were found are cached, so a missing id is looked up again on every call.
     * Entries stay until clearFindViewByIdCache.
     */
    public View findCachedViewById(int id) {
        Map<Integer, View> map = this.findViewCache;
        View view = map.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                map.put(Integer.valueOf(id), view);
            } else {
                view = null;
            }
        }
        return view;
    }
}
