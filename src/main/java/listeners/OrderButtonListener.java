/*
 * One click listener type serves two screens. Each constructor fixes kind and fills only the
 * fields its screen uses, leaving the rest null. onClick branches on kind and passes the stored
 * inputs, with the clicked view, to that screen's handler. The EditTexts themselves are passed,
 * not their text, so the handler reads what they hold at the moment of the click.
 */
package listeners;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import app.settings.AppSettings;

import jp.ralvovik.v2.ui.secure_password_save_type_setting.SecurePasswordSaveTypeSettingContentLayout;
import jp.ralvovik.v2.ui.specified_rate_setting_pns.layout.SpecifiedRateSettingPnsDetailFluctuateContentLayout;

/**
 * Click on a screen's action button, with the inputs the action reads: the append button of the
 * rate fluctuation notice setting (kind 0) or the register button of the secure password save
 * setting (kind 1).
 */
public final class OrderButtonListener implements View.OnClickListener {
    /**
     * Decides how onClick casts layout and which of the fields below it passes on.
     */
    public final int kind;
    public final Object layout;
    public final EditText text1;
    public final EditText text2;
    public final EditText text3;
    public final AppSettings appSettings;
    public final RadioGroup radioGroup;

    public OrderButtonListener(SpecifiedRateSettingPnsDetailFluctuateContentLayout layout, EditText currencyPair, EditText timeUnit, EditText rateRange) {
        this.kind = 0;
        this.layout = layout;
        this.text1 = currencyPair;
        this.text2 = timeUnit;
        this.text3 = rateRange;
        this.appSettings = null;
        this.radioGroup = null;
    }

    public OrderButtonListener(EditText password, SecurePasswordSaveTypeSettingContentLayout layout, AppSettings appSettings, RadioGroup radioGroup) {
        this.kind = 1;
        this.layout = layout;
        // text1 carries the password here; text2 and text3 stay null for this kind.
        this.text1 = password;
        this.text2 = null;
        this.text3 = null;
        this.appSettings = appSettings;
        this.radioGroup = radioGroup;
    }

    @Override
    public void onClick(View view) {
        // Any kind other than 0 takes the register path.
        if (this.kind == 0) {
            ((SpecifiedRateSettingPnsDetailFluctuateContentLayout) this.layout).onAppendClick(this.text1, this.text2, this.text3, view);
        } else {
            SecurePasswordSaveTypeSettingContentLayout.onRegisterClick(this.text1, (SecurePasswordSaveTypeSettingContentLayout) this.layout, this.appSettings, this.radioGroup, view);
        }
    }
}
