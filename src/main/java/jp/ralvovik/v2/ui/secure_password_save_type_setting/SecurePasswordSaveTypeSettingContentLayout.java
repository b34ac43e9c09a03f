/*
 * Shows a login-required settings screen where the user chooses whether a four-character secure
 * password is saved and types it in. Construction applies the optional bundle's flags and runs
 * setupView, which prefills the field from stored settings, wires the radio group and the register
 * and unlock buttons, and checks the radio option matching the stored save type. onRegisterClick
 * validates the field only while it is enabled, then stores the chosen type and the password and
 * confirms with a dialog.
 */
package jp.ralvovik.v2.ui.secure_password_save_type_setting;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;

import app.dispatch.OnCheckedBridge;

import app.settings.AppSettings;

import app.trading.AppConfig;

import kotlin.Unit;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.ui.ViewClickDispatcher;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.ui.common.layout.SecureEditTextView;
import jp.ralvovik.v2.ui.design_setting.DispatchingClickListener;
import jp.ralvovik.v2.ui.newchart.quickOrder.QuickOrderCheckedListener;

import mode.ModeUtil;

import listeners.OrderButtonListener;

public final class SecurePasswordSaveTypeSettingContentLayout extends BaseContentGroupLayout {
    private final Bundle data;

    /**
     * The view is ignored; when this screen is not the root of its stack it goes back with a null
     * argument, otherwise it stays where it is.
     */
    public static void onSaveDialogClosed(SecurePasswordSaveTypeSettingContentLayout securePasswordSaveTypeSettingContentLayout, View view) {
        if (!securePasswordSaveTypeSettingContentLayout.isRoot()) {
            securePasswordSaveTypeSettingContentLayout.backToPreviousScreen(null);
        }
    }

    /**
     * Opens str through the activity helper's browser dialog; the view argument is not read.
     */
    public static void onUnlockClick(SecurePasswordSaveTypeSettingContentLayout securePasswordSaveTypeSettingContentLayout, String str, View view) {
        securePasswordSaveTypeSettingContentLayout.getMainActivity().getHelper().showOpenUrlForBrowserDialog(str);
    }

    private final void setupView() {
        int saveType;
        int securePasswordSaveType;
        Unit unlockAction;
        String securePassword;
        AppSettings appSettings = getMainActivity().getFXManager().getAppSettings();
        EditText editText = ((SecureEditTextView) findViewById(R.id.secure_password_view)).getEditText();
        editText.setImeOptions(268435462);
        Context context = getContext();
        // Only a stored save type of 2 prefills the field, from the decrypted "secure_password"
        // setting; any other type leaves the field as inflated.
        if (appSettings.getSecurePasswordSaveType() == 2) {
            securePassword = AppSettings.decrypt(context, appSettings.getString("secure_password", ""));
        } else {
            securePassword = null;
        }
        if (securePassword != null) {
            editText.setText(Editable.Factory.getInstance().newEditable(securePassword));
        }
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.secure_password_save_group);
        radioGroup.setOnCheckedChangeListener(new QuickOrderCheckedListener(6, radioGroup));
        AppCompatButton appCompatButton = (AppCompatButton) findViewById(R.id.regist_button);
        getMainActivity().getThemeManager().formatOrderExecutionButton(appCompatButton);
        appCompatButton.setOnClickListener(new OrderButtonListener(editText, this, appSettings, radioGroup));
        AppCompatButton appCompatButton2 = (AppCompatButton) findViewById(R.id.unlock_button);
        getMainActivity().getThemeManager().formatOrderExecutionButton(appCompatButton2);
        // The unlock button gets a click handler only when the config holds an unlock URL;
        // unlockAction just records whether that happened.
        String str2 = AppConfig.getString("SecurePasswordUnlockURL");
        if (str2 != null) {
            appCompatButton2.setOnClickListener(new DispatchingClickListener(7, this, str2));
            unlockAction = Unit.INSTANCE;
        } else {
            unlockAction = null;
        }
        // Without an unlock URL the unlock button is hidden.
        if (unlockAction == null) {
            // The hidden button takes no space.
            appCompatButton2.setVisibility(View.GONE);
        }
        // Maps the stored type to a radio choice: 0 gives -1 and checks nothing; when classify
        // returns 1 the save option is checked; when it returns 0 the don't-save option is
        // checked; any other result gives 0, which also checks nothing.
        int saveType2 = appSettings.getSecurePasswordSaveType();
        if (saveType2 == 0) {
            saveType = -1;
        } else {
            securePasswordSaveType = ModeUtil.classify(saveType2);
            if (securePasswordSaveType == 1) {
                saveType = 1;
            } else {
                securePasswordSaveType = ModeUtil.classify(saveType2);
                if (securePasswordSaveType != 0) {
                    saveType = 0;
                } else {
                    saveType = 2;
                }
            }
        }
        if (saveType == 1) {
            radioGroup.check(R.id.secure_password_save);
        } else if (saveType == 2) {
            radioGroup.check(R.id.secure_password_dont_save);
        }
    }

    /**
     * Validation runs only while the field is enabled: null or blank text gives the "enter the
     * PIN" message, and text whose length is not exactly 4 gives the "PIN must be 4 characters"
     * message; a disabled field skips both checks.
     */
    public static void onRegisterClick(EditText editText, SecurePasswordSaveTypeSettingContentLayout securePasswordSaveTypeSettingContentLayout, AppSettings appSettings, RadioGroup radioGroup, View view) {
        CharSequence text;
        if (editText.isEnabled()) {
            text = editText.getText();
        } else {
            text = null;
        }
        String string = null;
        if (editText.isEnabled()) {
            boolean z11 = false;
            if (text != null && !OnCheckedBridge.isBlank(text)) {
                z11 = true;
            }
            if (z11) {
                if (text.length() != 4) {
                    string = "暗証番号は4文字で入力してください。";
                }
            } else {
                string = "暗証番号を入力してください。";
            }
        }
        // An error message stops the save: it appears in an error dialog with an OK button and no
        // callback, and nothing is stored.
        if (string != null) {
            securePasswordSaveTypeSettingContentLayout.getMainActivity().getHelper().showErrorDialog(securePasswordSaveTypeSettingContentLayout.getString(R.string.dialog_title_error), string, securePasswordSaveTypeSettingContentLayout.getString(R.string.label_ok), null);
            return;
        }
        // Any checked id other than don't-save, including none (-1), passes 2 to classify, while
        // don't-save passes 1; the classified value is stored under secure_password_save_type.
        appSettings.putInt(ModeUtil.classify((radioGroup.getCheckedRadioButtonId() != R.id.secure_password_dont_save) ? 2 : 1), "secure_password_save_type");
        // The field text is saved even when the field is disabled, because this reads getText
        // directly rather than the text that was nulled above.
        appSettings.saveSecurePassword(securePasswordSaveTypeSettingContentLayout.getContext(), editText.getText().toString());
        // The success notice reuses the error dialog with no title; its OK action is a dispatcher
        // with id 23 on this layout.
        securePasswordSaveTypeSettingContentLayout.getMainActivity().getHelper().showErrorDialog(null, "暗証番号保存設定を保存しました。", securePasswordSaveTypeSettingContentLayout.getString(R.string.label_ok), new ViewClickDispatcher(23, securePasswordSaveTypeSettingContentLayout));
    }

    /**
     * Restyles the group's children for the newly checked id i11. Only the "save" option enables
     * the password field and checkbox. When disabled, the field text turns transparent (0), the
     * eye icon is darkened with Color.GRAY (its word still reads), and labels Color.LTGRAY (-3355444).
     */
    public static void onSaveTypeChanged(RadioGroup radioGroup, RadioGroup radioGroup2, int i11) {
        // Only direct children are scanned, so controls nested inside another container keep their
        // current look.
        int childCount = radioGroup.getChildCount();
        for (int i12 = 0; i12 < childCount; i12++) {
            View childAt = radioGroup.getChildAt(i12);
            if (childAt instanceof SecureEditTextView) {
                SecureEditTextView secureEditTextView = (SecureEditTextView) childAt;
                EditText editText = secureEditTextView.getEditText();
                editText.setEnabled(i11 == R.id.secure_password_save);
                editText.setTextColor(i11 == R.id.secure_password_save ? Color.WHITE : 0);
                ((ImageButton) secureEditTextView.findViewById(R.id.eye_button)).setColorFilter(i11 == R.id.secure_password_save ? Color.WHITE : Color.GRAY, PorterDuff.Mode.MULTIPLY);
            }
            if (childAt instanceof AppCompatCheckBox) {
                AppCompatCheckBox appCompatCheckBox = (AppCompatCheckBox) childAt;
                appCompatCheckBox.setEnabled(i11 == R.id.secure_password_save);
                appCompatCheckBox.setTextColor(i11 == R.id.secure_password_save ? Color.BLACK : -3355444);
            }
            if (childAt instanceof AppCompatTextView) {
                AppCompatTextView appCompatTextView = (AppCompatTextView) childAt;
                appCompatTextView.setTextColor(i11 == R.id.secure_password_save ? Color.BLACK : -3355444);
            }
        }
    }

    public SecurePasswordSaveTypeSettingContentLayout(MainActivity mainActivity, Bundle data) {
        super(mainActivity);
        this.data = data;
        setRequireLogin(true);
        setShowSecondBar(false);
        setRootScreenId(ScreenId.SECURE_PASSWORD_SAVE_TYPE_SETTING);
        setTitle(R.string.MENUITEM_SECURE_PASSWORD_SAVE_TYPE_SETTING);
        // Without a bundle the top-left button and shortcut menu keep their base defaults; with
        // one, a missing key counts as false, hiding the button and setting the shortcut layout to
        // 8 (View.GONE).
        if (data != null) {
            setShowTopLeftBtn(data.getBoolean("isShowTopLeftButton", false));
            getShortcutLayout().setVisibility(data.getBoolean("isShowShortcutMenu", false) ? 0 : 8);
        }
        // setupView reads the stored settings and wires the controls once, at construction.
        setupView();
    }

    @Override
    public View onCreateContentLayout(Bundle savedInstanceState) {
        // Inflates without a parent; attaching the view is left to the caller.
        return View.inflate(getContext(), R.layout.security_password_save_type_setting, null);
    }
}
