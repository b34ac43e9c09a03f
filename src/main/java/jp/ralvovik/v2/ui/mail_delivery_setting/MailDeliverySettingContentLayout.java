/*
 * Loads the user's notification-mail settings from the server each time the screen starts, shows
 * them as checkable toggles, two order-execution choosers and two address fields, and sends every
 * value back when the save button is pressed. setupView binds the views once from the constructor,
 * and onStartScreen fires the fetch. The fetch's success callback hands the parsed data to the UI
 * thread through post to fill the views, while its failure callback posts an error dialog. On the
 * wire each toggle is "1" when checked and "2" when unchecked, in both directions. One
 * progress-dialog field is shared by load and save, and hideProgress is called before each new
 * dialog and on pause and destroy, so only one stays open.
 */
package jp.ralvovik.v2.ui.mail_delivery_setting;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.trading.AppConfig;
import app.trading.HttpRequest;
import app.trading.JsonBuilder;
import app.trading.RawResponse;
import app.trading.TradingClient;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.ui.ChooserOption;
import jp.ralvovik.ui.ChooserView;
import app.widget.CheckableText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing OnCheckedChangeListener lets one handler serve the fourteen toggles registered in
 * setupView.
 */
public class MailDeliverySettingContentLayout extends BaseContentGroupLayout implements CompoundButton.OnCheckedChangeListener {

    /**
     * Fields without a 2 suffix map to the server's ...WebFlg keys and to mailAddress; fields with
     * the 2 suffix map to the ...MobileFlg keys and to mobileMailAddress.
     */
    CheckableText mAlert_mail;
    CheckableText mAlert_mail2;

    /**
     * Holds the currently shown progress dialog, or null; load and save both replace it, and
     * hideProgress dismisses it and resets it to null.
     */
    AlertDialog progressDlg = null;


    /**
     * Runs as the load request's failure callback: the error dialog is queued on the UI thread
     * through post, while hideProgress runs right away on the calling thread.
     */
    private void postSettingFailure(Object error) {
        post(new Runnable() {
            public void run() {
                showSettingError(error);
            }
        });
        hideProgress();
    }

    /**
     * Converts a toggle into its wire flag, so checked gives "1" and unchecked gives "2";
     * setMailDeliveryType reads the flag back the other way.
     */
    final String getMailDeliveryType(CheckableText item) {
        return item.isChecked() ? "1" : "2";
    }

    EditText mEmail_address;
    EditText mEmail_address2;

    CheckableText mLoss_cut;
    CheckableText mLoss_cut2;
    /**
     * These four margin flags have no views; they keep the strings from the last load (or the "2"
     * defaults from setupView) and are sent back unchanged on save.
     */
    String mMarginCallDeliveryMobileFlg;
    String mMarginCallDeliveryWebFlg;
    String mMarginCheckConflictMobileFlg;
    String mMarginCheckConflictWebFlg;
    CheckableText mOrder_accepted;
    CheckableText mOrder_accepted2;
    CheckableText mOrder_cancellation;
    CheckableText mOrder_cancellation2;
    CheckableText mPayment_confirmation;
    CheckableText mPayment_confirmation2;
    CheckableText autoSettlementSettingWebFlg;
    CheckableText autoSettlementSettingMobileFlg;
    CheckableText mAutoSettlementWebFlg;
    CheckableText mAutoSettlementMobileFlg;
    CheckableText swapTransferWebFlg;
    CheckableText swapTransferMobileFlg;
    CheckableText loginWebFlg;
    CheckableText loginMobileFlg;
    /**
     * The selected code, 0, 1 or 2, stands for a pair of execute flags; see applySettingResponse
     * and save_settings for the mapping.
     */
    ChooserView orderCommitmentsChooser;
    ChooserView orderCommitments2Chooser;
    /**
     * Hidden in setupView, yet applySettingResponse still updates its text on each load.
     */
    private Button mBtnAddMail;
    /**
     * Dismisses any earlier dialog before showing a new one, so a repeated start does not leave an
     * orphaned dialog; success goes to postSettingResponse and failure to postSettingFailure.
     */
    private void getMailDeliverySetting() {
        hideProgress();
        progressDlg = mMainActivity.showProgress();
        HttpRequest q = mMainActivity.raptor.createCompanyRequest("/condor-server-ws/services/mailDeliverySettingService/getMailDeliverySetting");
        mMainActivity.raptor.startRequest(q).then(resData -> postSettingResponse(resData)).receiver = error -> postSettingFailure(error);
    }

    /**
     * Runs on the UI thread via post. getString throws JSONException for a missing key, which
     * stops the remaining assignments, leaving earlier views filled and later ones untouched; the
     * catch logs it and control still reaches hideProgress.
     */
    private void applySettingResponse(Object resData) {
        try {
            JSONObject data = ((RawResponse) resData).parseJson();
            JSONObject settings = data.getJSONObject("mailSettingDto");

            // An empty primary address only sets the hint, so any text already in the field stays.
            if (settings.getString("mailAddress").isEmpty()) {
                mEmail_address.setHint("未設定");
            } else {
                mEmail_address.setText(settings.getString("mailAddress"));
            }
            setMailDeliveryType(mOrder_accepted, settings.getString("orderWebFlg"));
            // Both flags "1" selects code 0 and both "2" selects code 1; any other mix, such as
            // execute "1" with range "2", selects code 2, which is exactly the pair save_settings
            // sends for code 2, so a save-then-load keeps the choice.
            if (settings.getString("executeDeliveryWebFlg").equals("1")
                    && settings.getString("executeDeliveryRangeWebFlg").equals("1")) {
                orderCommitmentsChooser.setSelectedItemByCode(0);
            } else if (settings.getString("executeDeliveryWebFlg").equals("2")
                    && settings.getString("executeDeliveryRangeWebFlg").equals("2")) {
                orderCommitmentsChooser.setSelectedItemByCode(1);
            } else {
                orderCommitmentsChooser.setSelectedItemByCode(2);
            }
            setMailDeliveryType(mOrder_cancellation, settings.getString("cancelOrderWebFlg"));
            setMailDeliveryType(mPayment_confirmation, settings.getString("depositWebFlg"));

            setMailDeliveryType(mAlert_mail, settings.getString("alarmDeliveryWebFlg"));
            setMailDeliveryType(mLoss_cut, settings.getString("lossCutDeliveryWebFlg"));
            setMailDeliveryType(autoSettlementSettingWebFlg, settings.getString("autoSettlementSettingWebFlg"));
            setMailDeliveryType(mAutoSettlementWebFlg, settings.getString("autoSettlementWebFlg"));
            // Stored rather than shown so the next save can send them back as they came.
            mMarginCheckConflictWebFlg = settings.getString("marginCheckConflictWebFlg");
            mMarginCallDeliveryWebFlg = settings.getString("marginCallDeliveryWebFlg");
            setMailDeliveryType(swapTransferWebFlg, settings.getString("swapTransferWebFlg"));
            setMailDeliveryType(loginWebFlg, settings.getString("loginWebFlg"));

            // With no second address the mobile column is reset instead of loaded: text cleared,
            // every mobile toggle checked, chooser at code 0. The early return skips all
            // ...MobileFlg keys, so the two mobile margin flags keep their earlier values, "2" on
            // a first load.
            if (settings.getString("mobileMailAddress").isEmpty()) {
                mEmail_address2.setText("");
                mEmail_address2.setHint("未設定");
                mOrder_accepted2.setChecked(true);
                orderCommitments2Chooser.setSelectedItemByCode(0);
                mOrder_cancellation2.setChecked(true);
                mPayment_confirmation2.setChecked(true);
                mAlert_mail2.setChecked(true);
                mLoss_cut2.setChecked(true);
                autoSettlementSettingMobileFlg.setChecked(true);
                mAutoSettlementMobileFlg.setChecked(true);
                swapTransferMobileFlg.setChecked(true);
                loginMobileFlg.setChecked(true);
                mBtnAddMail.setText("追加");
                // The early return bypasses the hideProgress at the end, so the dialog is
                // dismissed here.
                hideProgress();
                return;
            } else {
                mBtnAddMail.setText("削除");
            }

            if (settings.getString("mobileMailAddress").isEmpty()) {
                mEmail_address2.setHint("未設定");
            } else {
                mEmail_address2.setText(settings.getString("mobileMailAddress"));
            }
            // Same "1"-means-checked rule as setMailDeliveryType, written inline.
            mOrder_accepted2.setChecked(settings.getString("orderMobileFlg").equals("1"));
            // Same code mapping as for the primary chooser, applied to the mobile flag pair.
            if (settings.getString("executeDeliveryMobileFlg").equals("1")
                    && settings.getString("executeDeliveryRangeMobileFlg").equals("1")) {
                orderCommitments2Chooser.setSelectedItemByCode(0);
            } else if (settings.getString("executeDeliveryMobileFlg").equals("2")
                    && settings.getString("executeDeliveryRangeMobileFlg").equals("2")) {
                orderCommitments2Chooser.setSelectedItemByCode(1);
            } else {
                orderCommitments2Chooser.setSelectedItemByCode(2);
            }
            setMailDeliveryType(mOrder_cancellation2, settings.getString("cancelOrderMobileFlg"));
            setMailDeliveryType(mPayment_confirmation2, settings.getString("depositMobileFlg"));
            setMailDeliveryType(mAlert_mail2, settings.getString("alarmDeliveryMobileFlg"));
            setMailDeliveryType(mLoss_cut2, settings.getString("lossCutDeliveryMobileFlg"));
            setMailDeliveryType(autoSettlementSettingMobileFlg, settings.getString("autoSettlementSettingMobileFlg"));
            setMailDeliveryType(mAutoSettlementMobileFlg, settings.getString("autoSettlementMobileFlg"));
            mMarginCheckConflictMobileFlg = settings.getString("marginCheckConflictMobileFlg");
            mMarginCallDeliveryMobileFlg = settings.getString("marginCallDeliveryMobileFlg");
            setMailDeliveryType(swapTransferMobileFlg, settings.getString("swapTransferMobileFlg"));
            setMailDeliveryType(loginMobileFlg, settings.getString("loginMobileFlg"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached both after a full load and after a JSONException, so the dialog closes either
        // way.
        hideProgress();
    }
    /**
     * Defers applySettingResponse to the view's queue through post, so the views are updated on
     * the UI thread; the null return only satisfies the callback's Object result.
     */
    private Object postSettingResponse(Object resData) {
        post(() -> applySettingResponse(resData));
        return null;
    }
    /**
     * TradingClient.describeError turns the callback's error object into the message text.
     */
    private void showSettingError(Object error) {
        mMainActivity.getHelper().showErrorDialog(
                getString(R.string.dialog_title_error),
                TradingClient.describeError(error),
                getString(R.string.label_ok),
                null);
    }

    /**
     * Only the exact string "1" checks the item; "2", an empty string or any other value leaves it
     * unchecked.
     */
    private void setMailDeliveryType(CheckableText item, String flag) {
        item.setChecked(flag.equals("1"));
    }

    /**
     * Called from the constructor. It binds every view, installs the Enter-key handlers, registers
     * the toggle listeners, sets the margin defaults and attaches the save handler last.
     */
    private void setupView() {
        // Most lookups below are made inside this container, while the choosers and the swap and
        // login toggles are found from the whole layout.
        View view = (LinearLayout)findViewById(R.id.mail_deliver_setting);
        getThemeManager().setBgTable(findViewById(R.id.mail_address));
        getThemeManager().setBgTable(findViewById(R.id.mail_address2));

        mEmail_address = view.findViewById(R.id.mailaddress);
        // On the key-down of Enter the soft keyboard is hidden and true consumes the event, so
        // Enter goes no further; every other key returns false and gets normal handling. The
        // InputMethodManager is fetched once, when the listener is created.
        mEmail_address.setOnKeyListener(new View.OnKeyListener() {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    //キーボードを閉じる
                    imm.hideSoftInputFromWindow(mEmail_address.getWindowToken(), 0);

                    return true;
                }
                return false;
            }
        });
        // IME_FLAG_NO_EXTRACT_UI stops the keyboard from opening a full-screen extract editor, so
        // the field itself stays in view while typing.
        mEmail_address.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        mOrder_accepted = view.findViewById(R.id.sw_order_accepted);

        orderCommitmentsChooser = findViewById(R.id.order_commitments_chooser);
        // Both choosers share the same orderCommitmentItems array; instance field initializers run
        // before the constructor body, so it is already built when setupView runs.
        orderCommitmentsChooser.setItems(orderCommitmentItems);
        orderCommitmentsChooser.setDialogTitle("注文約定メール");

        mOrder_cancellation = view.findViewById(R.id.sw_order_cancellation);
        mPayment_confirmation = view.findViewById(R.id.sw_payment_confirmation);

        mAlert_mail = view.findViewById(R.id.sw_alert_mail);
        mLoss_cut = view.findViewById(R.id.sw_loss_cut);
        autoSettlementSettingWebFlg = view.findViewById(R.id.sw_conditions_specified_all_settlement_configuration_changes);
        mAutoSettlementWebFlg = view.findViewById(R.id.sw_conditions_specified_all_settlement_notification);

        mEmail_address2 = view.findViewById(R.id.mailaddress2);
        mEmail_address2.setOnKeyListener(new View.OnKeyListener() {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    // Unlike the primary field's handler, this one also clears focus from both
                    // address fields before hiding the keyboard.
                    mEmail_address.clearFocus();
                    mEmail_address2.clearFocus();

                    //キーボードを閉じる
                    imm.hideSoftInputFromWindow(mEmail_address2.getWindowToken(), 0);

                    return true;
                }
                return false;
            }
        });
        mEmail_address2.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        mOrder_accepted2 = view.findViewById(R.id.sw_order_accepted2);

        orderCommitments2Chooser = findViewById(R.id.order_commitments2_chooser);
        orderCommitments2Chooser.setItems(orderCommitmentItems);
        orderCommitments2Chooser.setDialogTitle("注文約定メール");

        mOrder_cancellation2 = view.findViewById(R.id.sw_order_cancellation2);
        mPayment_confirmation2 = view.findViewById(R.id.sw_payment_confirmation2);

        mAlert_mail2 = view.findViewById(R.id.sw_alert_mail2);
        mLoss_cut2 = view.findViewById(R.id.sw_loss_cut2);
        autoSettlementSettingMobileFlg = view.findViewById(R.id.sw_conditions_specified_all_settlement_configuration_changes2);
        mAutoSettlementMobileFlg = view.findViewById(R.id.sw_conditions_specified_all_settlement_notification2);

        // The swap and login toggles are loaded and saved but never registered with
        // onCheckedChanged.
        swapTransferWebFlg = findViewById(R.id.sw_swap_transfer_web);
        swapTransferMobileFlg = findViewById(R.id.sw_swap_transfer_mobile);
        loginWebFlg = findViewById(R.id.sw_login_web);
        loginMobileFlg = findViewById(R.id.sw_login_mobile);

        Button mSettings = view.findViewById(R.id.btn_setting);
        mBtnAddMail = view.findViewById(R.id.btn_addmail);

        mMainActivity.getThemeManager().formatLoginBtn(mSettings, true);
        mMainActivity.getThemeManager().formatLoginBtn(mBtnAddMail, true);

        // For company id 4, two rows are hidden in each column; the hidden toggles still hold
        // their loaded state and are still sent on save.
        if (AppConfig.getCompanyId() == 4) {
            view.findViewById(R.id.row10).setVisibility(View.GONE);
            view.findViewById(R.id.row11).setVisibility(View.GONE);
            view.findViewById(R.id.row2_10).setVisibility(View.GONE);
            view.findViewById(R.id.row2_11).setVisibility(View.GONE);
        }

        mOrder_accepted.setOnCheckedChangeListener(this);
        mOrder_accepted.setOnClickListener(this);
        mOrder_cancellation.setOnCheckedChangeListener(this);
        mPayment_confirmation.setOnCheckedChangeListener(this);

        mAlert_mail.setOnCheckedChangeListener(this);
        mLoss_cut.setOnCheckedChangeListener(this);
        autoSettlementSettingWebFlg.setOnCheckedChangeListener(this);
        mAutoSettlementWebFlg.setOnCheckedChangeListener(this);
        // Defaults used until a load overwrites them, so a save before any load sends "2".
        mMarginCheckConflictWebFlg = "2";
        mMarginCallDeliveryWebFlg = "2";

        mOrder_accepted2.setOnCheckedChangeListener(this);
        mOrder_accepted2.setOnClickListener(this);
        mOrder_cancellation2.setOnCheckedChangeListener(this);
        mPayment_confirmation2.setOnCheckedChangeListener(this);

        mAlert_mail2.setOnCheckedChangeListener(this);
        mLoss_cut2.setOnCheckedChangeListener(this);
        autoSettlementSettingMobileFlg.setOnCheckedChangeListener(this);
        mAutoSettlementMobileFlg.setOnCheckedChangeListener(this);
        mMarginCheckConflictMobileFlg = "2";
        mMarginCallDeliveryMobileFlg = "2";
        // Hidden, so the add/delete text set during loading is never seen.
        mBtnAddMail.setVisibility(View.GONE);

        // Attaches the update handler to the settings button.
        save_settings(mSettings);

    }

    /**
     * Configures the base screen (login required, no second bar, fixed title) before binding
     * views; the fetch waits for onStartScreen.
     */
    public MailDeliverySettingContentLayout(MainActivity activity, Bundle params) {
        super(activity);
        setRequireLogin(true);
        setEnabledFXService(false);
        setRootScreenId(ScreenId.MAIL_SEND_SETTING);
        setShowSecondBar(false);
        setTitle("通知メール設定");
        setEnabledTopRightBtn(false);
        setupView();
    }

    /**
     * Resolves the button's id to its field and applies the new state to it; an id not in the
     * list, such as a swap or login toggle, reaches default and returns without change.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        CheckableText item;
        switch (buttonView.getId()) {
            case R.id.sw_order_accepted: item = mOrder_accepted; break;
            case R.id.sw_order_accepted2: item = mOrder_accepted2; break;
            case R.id.sw_order_cancellation: item = mOrder_cancellation; break;
            case R.id.sw_order_cancellation2: item = mOrder_cancellation2; break;
            case R.id.sw_payment_confirmation: item = mPayment_confirmation; break;
            case R.id.sw_payment_confirmation2: item = mPayment_confirmation2; break;
            case R.id.sw_alert_mail: item = mAlert_mail; break;
            case R.id.sw_alert_mail2: item = mAlert_mail2; break;
            case R.id.sw_loss_cut: item = mLoss_cut; break;
            case R.id.sw_loss_cut2: item = mLoss_cut2; break;
            case R.id.sw_conditions_specified_all_settlement_configuration_changes: item = autoSettlementSettingWebFlg; break;
            case R.id.sw_conditions_specified_all_settlement_configuration_changes2: item = autoSettlementSettingMobileFlg; break;
            case R.id.sw_conditions_specified_all_settlement_notification: item = mAutoSettlementWebFlg; break;
            case R.id.sw_conditions_specified_all_settlement_notification2: item = mAutoSettlementMobileFlg; break;
            default: return;
        }
        // item is definitely assigned here because every non-matching id has already returned.
        item.setChecked(isChecked);
    }


    /**
     * The codes here are what getSelectedItem().value yields and what setSelectedItemByCode takes;
     * 0 and 1 map to equal flag pairs, 2 to execute "1" with range "2".
     */
    private ChooserOption[] orderCommitmentItems = new ChooserOption[] {
            new ChooserOption(0, "全て送る"),
            new ChooserOption(1, "全て送らない"),
            new ChooserOption(2, "成行・ｽﾄﾘｰﾐﾝｸﾞは送らない"),
    };

    @Override
    public View onCreateContentLayout(Bundle state) {

        // Inflated with a null parent, so the root gets no layout params from a container; the
        // base class places the returned view.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rv = inflater.inflate(R.layout.mail_deliver_setting_content, null);
        return rv;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog left open by a request still in flight; a later callback calling
        // hideProgress again is a no-op because of its null check.
        hideProgress();
    }

    @Override
    public void onPauseScreen() {
        super.onPauseScreen();
        // Closes the dialog when the screen pauses so it does not stay over another screen.
        hideProgress();
    }

    @Override
    public void onResumeScreen() {
        super.onResumeScreen();
    }

    @Override
    public void onStartScreen() {
        super.onStartScreen();
        // Fetches on every start, so returning to the screen reloads the server's values over any
        // unsaved edits.
        getMailDeliverySetting();
    }


    /**
     * The null check makes repeated calls harmless, and clearing the field ensures dismiss runs
     * once per dialog.
     */
    final void hideProgress() {
        if (progressDlg != null) {
            progressDlg.dismiss();
            progressDlg = null;
        }
    }

    /**
     * Installs the click handler that builds the full settings object and sends the update
     * request; every value is sent as a string.
     */
    public void save_settings(Button settings) {
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses any open dialog first, so a double tap replaces it instead of stacking
                // a second one.
                hideProgress();
                progressDlg = mMainActivity.showProgress();

                HttpRequest q = mMainActivity.raptor.createCompanyRequest("/condor-server-ws/services/mailDeliverySettingService/updateMailDeliverySetting");
                JsonBuilder b = new JsonBuilder();
                b.putString("mailAddress", mEmail_address.getText().toString());
                b.putString("mobileMailAddress", mEmail_address2.getText().toString());
                b.putString("orderWebFlg", getMailDeliveryType(mOrder_accepted));
                b.putString("orderMobileFlg", getMailDeliveryType(mOrder_accepted2));
                // Reverse of the load mapping: code 0 sends "1"/"1", code 1 sends "2"/"2", and
                // anything else, code 2 in practice, sends "1"/"2". For example, picking the third
                // option sends execute "1", range "2", which loads back as code 2.
                switch (orderCommitmentsChooser.getSelectedItem().value) {
                    case 0:
                        b.putString("executeDeliveryWebFlg", "1");
                        b.putString("executeDeliveryRangeWebFlg", "1");
                        break;
                    case 1:
                        b.putString("executeDeliveryWebFlg", "2");
                        b.putString("executeDeliveryRangeWebFlg", "2");
                        break;
                    default:
                        b.putString("executeDeliveryWebFlg", "1");
                        b.putString("executeDeliveryRangeWebFlg", "2");
                        break;
                }
                switch (orderCommitments2Chooser.getSelectedItem().value) {
                    case 0:
                        b.putString("executeDeliveryMobileFlg", "1");
                        b.putString("executeDeliveryRangeMobileFlg", "1");
                        break;
                    case 1:
                        b.putString("executeDeliveryMobileFlg", "2");
                        b.putString("executeDeliveryRangeMobileFlg", "2");
                        break;
                    default:
                        b.putString("executeDeliveryMobileFlg", "1");
                        b.putString("executeDeliveryRangeMobileFlg", "2");
                        break;
                }
                b.putString("cancelOrderWebFlg", getMailDeliveryType(mOrder_cancellation));
                b.putString("cancelOrderMobileFlg", getMailDeliveryType(mOrder_cancellation2));
                b.putString("depositWebFlg", getMailDeliveryType(mPayment_confirmation));
                b.putString("depositMobileFlg", getMailDeliveryType(mPayment_confirmation2));
                // These four keys have no views and are always sent as "1".
                b.putString("mailadressWebFlg", "1");
                b.putString("mailadressMobileFlg", "1");
                b.putString("passwordWebFlg", "1");
                b.putString("passwordMobileFlg", "1");
                b.putString("alarmDeliveryWebFlg", getMailDeliveryType(mAlert_mail));
                b.putString("alarmDeliveryMobileFlg", getMailDeliveryType(mAlert_mail2));
                b.putString("lossCutDeliveryWebFlg", getMailDeliveryType(mLoss_cut));
                b.putString("lossCutDeliveryMobileFlg", getMailDeliveryType(mLoss_cut2));
                b.putString("autoSettlementSettingWebFlg", getMailDeliveryType(autoSettlementSettingWebFlg));
                b.putString("autoSettlementSettingMobileFlg", getMailDeliveryType(autoSettlementSettingMobileFlg));
                b.putString("autoSettlementWebFlg", getMailDeliveryType(mAutoSettlementWebFlg));
                b.putString("autoSettlementMobileFlg", getMailDeliveryType(mAutoSettlementMobileFlg));
                b.putString("swapTransferWebFlg", getMailDeliveryType(swapTransferWebFlg));
                b.putString("swapTransferMobileFlg", getMailDeliveryType(swapTransferMobileFlg));
                b.putString("loginWebFlg", getMailDeliveryType(loginWebFlg));
                b.putString("loginMobileFlg", getMailDeliveryType(loginMobileFlg));
                // Echoes the margin flags from the last load, or the "2" defaults from setupView.
                b.putString("marginCheckConflictWebFlg", mMarginCheckConflictWebFlg);
                b.putString("marginCheckConflictMobileFlg", mMarginCheckConflictMobileFlg);
                b.putString("marginCallDeliveryWebFlg", mMarginCallDeliveryWebFlg);
                b.putString("marginCallDeliveryMobileFlg", mMarginCallDeliveryMobileFlg);

                // Nests the settings under mailSettingDto, the same key applySettingResponse reads
                // from the load response.
                q.body.putObject("mailSettingDto", b);
                // Success goes to postUpdateResponse and failure to postUpdateFailure.
                mMainActivity.raptor.startRequest(q).then(resData -> postUpdateResponse(resData)).receiver = error -> postUpdateFailure(error);
            }
        });
    }

    /**
     * On success, the done message is shown through the helper's showErrorDialog with the title
     * "確認", and the progress dialog is hidden, both on the UI thread; the null return only fills
     * the callback's Object result.
     */
    private Object postUpdateResponse(Object resData) {
        post(() -> {
            mMainActivity.getHelper().showErrorDialog(
                    "確認",
                    getContext().getResources().getString(R.string.SETTING_LABEL_MAIL_UPDATE_DONE),
                    "OK",
                    null);
            hideProgress();
        });
        return null;
    }


    /**
     * Same dialog as showSettingError, for the update request.
     */
    private void showUpdateError(Object error) {
        mMainActivity.getHelper().showErrorDialog(
                getString(R.string.dialog_title_error),
                TradingClient.describeError(error),
                getString(R.string.label_ok),
                null);
    }

    /**
     * The error dialog is posted to the UI thread, while hideProgress runs at once on the calling
     * thread.
     */
    private void postUpdateFailure(Object error) {
        post(() -> showUpdateError(error));
        hideProgress();
    }

    // Entry points of MailDeliveryCallbackHandler, MailDeliveryInnerHandler and
    // MailDeliveryTaskRunnable: the setting request sent on start, and the update request sent by
    // the save button.

    public static Object postSettingResponse(MailDeliverySettingContentLayout layout, Object resData) {
        // Each static form only delegates to the private instance method of the same name on the
        // given layout.
        return layout.postSettingResponse(resData);
    }

    public static void postSettingFailure(MailDeliverySettingContentLayout layout, Object error) {
        layout.postSettingFailure(error);
    }

    public static void applySettingResponse(MailDeliverySettingContentLayout layout, Object resData) {
        // Touches views directly, so a caller must already be on the UI thread;
        // postSettingResponse reaches it through post.
        layout.applySettingResponse(resData);
    }

    public static void showSettingError(MailDeliverySettingContentLayout layout, Object error) {
        layout.showSettingError(error);
    }

    public static Object postUpdateResponse(MailDeliverySettingContentLayout layout, Object resData) {
        // Returns the instance method's null, which serves as the callback result.
        return layout.postUpdateResponse(resData);
    }

    public static void postUpdateFailure(MailDeliverySettingContentLayout layout, Object error) {
        layout.postUpdateFailure(error);
    }

    public static void showUpdateError(MailDeliverySettingContentLayout layout, Object error) {
        layout.showUpdateError(error);
    }
}
