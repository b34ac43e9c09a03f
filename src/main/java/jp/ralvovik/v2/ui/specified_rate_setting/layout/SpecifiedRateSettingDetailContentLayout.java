/*
 * Builds and runs the screen for adding a target-price mail alert. The constructor calls
 * setupView, which fills the currency pair, price, trigger condition, mail address and expiry
 * controls, and each time the screen resumes the mail-delivery settings are fetched to fill the
 * address chooser. Pressing the append button collects the inputs into a JSON body and sends it to
 * the confirm-and-update service. Network callbacks arrive through RateSettingCallback and are
 * reposted with post, as DeferredAction or ArrivalTask, before views are touched. One progress
 * dialog field is shared by both requests; it is closed before a new one opens and on pause,
 * destroy and each result.
 */
package jp.ralvovik.v2.ui.specified_rate_setting.layout;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.appcompat.widget.AppCompatRadioButton;

import app.dispatch.ArrivalTask;

import app.check.CommonUtils;

import app.settings.OrderSettings;
import app.settings.ThrottleGate;

import app.trading.SymbolInfo;
import app.trading.TradingClient;
import app.trading.RangeSnapshot;
import app.trading.HttpRequest;
import app.trading.RawResponse;
import app.trading.SimpleDate;
import app.trading.FixedDecimal;
import app.trading.JsonBuilder;
import app.trading.InputMode;

import java.util.ArrayList;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.ui.ChooserView;
import jp.ralvovik.ui.DateView;
import jp.ralvovik.ui.ChooserOption;
import jp.ralvovik.ui.ClickHandler;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.orderform.Validation;
import jp.ralvovik.v2.theme.CustomizeButton;
import jp.ralvovik.v2.ui.common.CurrencyPairPopoverHelper;
import jp.ralvovik.v2.ui.common.CustomSegmentedGroup;
import jp.ralvovik.v2.ui.common.CustomToast;
import jp.ralvovik.v2.ui.common.ImeSwitchableEditText;
import jp.ralvovik.v2.ui.common.ImeSwitchableEditTextListener;
import jp.ralvovik.v2.ui.common.SegmentedButton;
import jp.ralvovik.v2.ui.rate.RateFunctionAdapter;
import jp.ralvovik.v2.ui.newchart.quickOrder.QuickOrderCheckedListener;

import app.picker.PickerListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 指値値段が指定されたときに、メールをお届する機能
 */
@SuppressLint("ViewConstructor")
public class SpecifiedRateSettingDetailContentLayout extends BaseContentGroupLayout {

    @SuppressWarnings("unused")
    private static final String TAG = SpecifiedRateSettingDetailContentLayout.class.getSimpleName();

    /**
     * Inflated content view; every findViewById in setupView and onConditionChanged goes through
     * it, so it must be set before setupView runs.
     */
    private View layout;

    private ChooserView chooserMailAddress;

    private ImeSwitchableEditText textSettingPrice;

    private EditText textCurrencyPair;

    /**
     * Null when no dialog is shown; hideProgress dismisses and clears it, so a second call does
     * nothing.
     */
    private AlertDialog progressDlg; // プログレスダイアログ
    /**
     * Count passed in by the creator; only showSubmitResult reads it, to work out how many alerts
     * can still be added.
     */
    private int mMaxList;
    protected DateView textExpireDate;//有効期限

    /**
     * Selected pair; it sets the price field's digits and initial value and supplies the
     * symbolCode sent on append. handleCurrencyPairSelected replaces it.
     */
    private SymbolInfo currencyPair;//通貨ペア

    /**
     * 連打抑止のためのタイマーオブジェクト
     */
    private final ThrottleGate fireControlTimer = new ThrottleGate();
    /**
     * コンストラクタ
     *
     * @param activity MainActivity
     */
    public SpecifiedRateSettingDetailContentLayout(MainActivity activity, int maxListNumber) {
        // setupView runs at the end and reads layout, so layout must already be inflated by the
        // time the constructor reaches it.
        super(activity);

        setTitle("ターゲットメール追加");
        setRootScreenId(ScreenId.SPECIFIED_RATE_SETTING);
        setRequireLogin(true); // 接続・切断ボタン制御
        setEnabledFXService(false);
        mMaxList = maxListNumber;
        // 画面部品の設定
        setupView();
    }

    /**
     * プログレスダイアログを消す
     */
    private void hideProgress() {
        if (progressDlg != null) {
            progressDlg.dismiss();
            progressDlg = null;
        }
    }

    @Override
    public View onCreateContentLayout(Bundle savedInstanceState) {
        // コンテントビューをインフレート
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = inflater.inflate(R.layout.specified_rate_settings_layout, null, false);

        // ボトムバーは作らない
        setShowSecondBar(false);

        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // プログレスダイアログを閉じる
        hideProgress();
    }

    @Override
    public void onPauseScreen() {
        super.onPauseScreen();

        // プログレスダイアログを閉じる
        hideProgress();
    }

    @Override
    public void onResumeScreen() {

        // The settings are fetched on every resume, so the address list is reloaded each time the
        // screen comes back.
        super.onResumeScreen();

        // メール配信のデータを取得

        getMailDeliverySetting();

    }

    /**
     * メール配信の設定データを取得する
     */
    private void getMailDeliverySetting() {

        // 現在のプログレスダイアログを閉じる
        hideProgress();

        // プログレスダイアログを開く
        progressDlg = mMainActivity.showProgress();
        // リクエストを設定
        String url = "/condor-server-ws/services/mailDeliverySettingService/getMailDeliverySetting";
        // On success RateSettingCallback kind 0 receives the response, and on failure kind 1; each
        // reposts its work with post.
        HttpRequest req = mMainActivity.raptor.createCompanyRequest(url);

        // リクエストの送信
        mMainActivity.raptor.startRequest(req).then(new RateSettingCallback(this, 0))
                .receiver = new RateSettingCallback(this, 1);
    }

    /**
     * メール同報の情報取得する
     */
    Object onMailSettingLoaded(Object p3_) {
        // Parsing is posted as DeferredAction kind 0, so the chooser is updated from the view's
        // queue rather than inside the request callback. Returning null passes no value on.
        post(new DeferredAction(this, p3_, 0));
        return null;
    }


    /**
     * メール同報の失敗
     */
    void onMailSettingFailure(Object p4_) {
        // Kind 2 reaches the default branch of DeferredAction, which shows the mail-setting error
        // dialog and closes the progress dialog.
        post(new DeferredAction(this, p4_, 2));

    }


    /**
     * Expects a RawResponse whose JSON holds a mailSettingDto object with mailAddress and
     * mobileMailAddress keys. A missing key throws JSONException, which is printed and only closes
     * the dialog, leaving the chooser as it was.
     */
    void parseMailSetting(Object p6_) {
        try {

            RawResponse rr = (RawResponse) p6_;
            JSONObject res = rr.parseJson();
            // 成功時の処理
            res = res.getJSONObject("mailSettingDto");

            String mailAddress = res.getString("mailAddress");
            String phoneMailAddress = res.getString("mobileMailAddress");

            //　メールアドレスの選択肢を保持するリスト
            ArrayList<ChooserOption> messages = new ArrayList<>();
            // Empty addresses are skipped, so the chooser ends up with zero, one or two options,
            // valued 0 for mailAddress and 1 for mobileMailAddress.
            if (mailAddress != null && !mailAddress.isEmpty()) {
                messages.add(new ChooserOption(0, mailAddress));
            }
            if (phoneMailAddress != null && !phoneMailAddress.isEmpty()) {
                messages.add(new ChooserOption(1, phoneMailAddress));
            }

            //　現在のメールアドレスを取得
            ChooserOption select = chooserMailAddress.getSelectedItem();

            // The earlier selection's value carries across the reload, defaulting to 0 when
            // nothing was selected; for example, if the mobile option (value 1) was chosen, code 1
            // is selected again after setItems.
            int index = 0;
            if (select != null) {
                index = select.value;
            }

            //　メールアドレスを表示リストに追加
            chooserMailAddress.setItems(messages.toArray(new ChooserOption[0]));
            chooserMailAddress.setSelectedItemByCode(index);

            hideProgress();
        } catch (JSONException e) {
            e.printStackTrace();
            hideProgress();
        }
    }

    /**
     * 画面部品の設定
     */
    private void setupView() {
        int i;
        int maxRows;
        View rowView;

        // 枠の設定
        TableLayout tl = this.layout.findViewById(R.id.layout_table);
        // Only TableRow children get the bordered menu background; other child types keep their
        // own.
        maxRows = tl.getChildCount();

        CustomizeButton mCusButton = new CustomizeButton();
        for (i = 0; i < maxRows; i++) {
            rowView = tl.getChildAt(i);
            if (rowView instanceof TableRow) {
                rowView.setBackground(
                        mCusButton.getDrawableHaveBorder(3, getThemeManager().getColorFromKey("MENU_BACKGROUND_COLOR"), 0));
            }
        }

        // 注文設定の一覧
        ArrayList<OrderSettings> orderSettingsList = getFXManager().getAppSettings().getCurrencyPairSettings();

        // Only settings whose symbolCode is in the symbol table are kept; the int array built from
        // them limits the pairs the popover offers.
        ArrayList<OrderSettings> settings = new ArrayList<>();

        for (OrderSettings setting : orderSettingsList) {
            if (isTrackedSymbol(setting)) {
                settings.add(setting);
            }
        }

        // 取引可能な通貨ペアのシンボルコード
        int[] favoriteSymbols = CommonUtils.mapToIntArray(settings, new RateFunctionAdapter(2));

        // 画面上の設定
        textCurrencyPair = layout.findViewById(R.id.text_currency_pair);

        //　通貨ペアポップオーバーを表示
        CurrencyPairPopoverHelper helper = new CurrencyPairPopoverHelper(getMainActivity(), textCurrencyPair,
                new RateSettingCallback(this, 3));
        helper.setMySymbolCodes(favoriteSymbols);

        //　通貨ペアを設定
        currencyPair = getMainActivity().raptor.symbolTable.getById(favoriteSymbols[0]);
        // 表示設定の通貨ペアがあればそれを使う
        for(OrderSettings orderSettings : getFXManager().getAppSettings().getCurrencyPairSettings()) {
            // This scans the unfiltered list and takes the first setting marked display that
            // isTrackedSymbol accepts. favoriteSymbols[0] is read before the loop, so at least
            // one available symbol must exist.
            if(orderSettings.display && isTrackedSymbol(orderSettings)) {
                currencyPair = getMainActivity().raptor.symbolTable.getById(orderSettings.symbolCode);
                break;
            }
        }
        // currencyPair must be non-null here; the text below, the price setup and the rate lookup
        // all read it.
        textCurrencyPair.setText(currencyPair.symbolText);
        // メールアドレスを保持するコントロール
        chooserMailAddress = layout.findViewById(R.id.chooser_mail_address);
        chooserMailAddress.setDialogTitle("メールアドレス");

        // 指値条件の設定
        RadioGroup radioCondition = layout.findViewById(R.id.radio_condition_1);
        radioCondition.setOnCheckedChangeListener(new QuickOrderCheckedListener(7, this));

        // 1件目をデフォルトで選択する
        ((AppCompatRadioButton) radioCondition.getChildAt(0)).setChecked(true);

        // 指値値段
        textSettingPrice = layout.findViewById(R.id.text_setting_price);
        // Tapping the field opens a picker seeded with the current text, using the pair's decimal
        // digits and 999999; the string the picker returns replaces the field text, and cancelling
        // leaves it unchanged.
        textSettingPrice.setup(new ImeSwitchableEditTextListener() {

            @Override
            public void onClick(View view) {
                FixedDecimal fixedDecimalSettingPrice = FixedDecimal.parse(textSettingPrice.getText().toString());
                // The parsed value's unscaled part is cast to int to seed the picker; a value
                // outside int range would be truncated by the cast.
                int price = (int) fixedDecimalSettingPrice.unscaled;
                mMainActivity.getHelper().showPicker("指値値段", currencyPair.decimalDigits,
                        999999, price, new PickerListener() {

                            @Override
                            public void onRespondResultListener(String price) {
                                textSettingPrice.setText(price);
                            }

                            @Override
                            public void onCancelListener() {

                            }

                        },getContext());
            }

            // Text is kept as typed, with no completion, and setImeType below does nothing.
            @Override
            public String completeEditText(ImeSwitchableEditText imeSwitchableEditText, String s) {
                return s;
            }

            @Override
            public String getSourceText(ImeSwitchableEditText imeSwitchableEditText) {
                return imeSwitchableEditText.getText().toString();
            }

            @Override
            public void setImeType(ImeSwitchableEditText imeSwitchableEditText, InputMode scnActringInput) {
            }
        }, getFXManager().getAppSettings().getImeOnOrderPrice(), currencyPair.decimalDigits);

        // At most 7 characters can be entered, whatever the pair's decimal digits.
        textSettingPrice.setMaxLength(7);

        // The cast assumes findRate returns a RangeSnapshot for this pair; its startText becomes
        // the initial price.
        final RangeSnapshot quote = (RangeSnapshot) getMainActivity().raptor.connectionState.findRate(currencyPair);
        textSettingPrice.setText(quote.startText);

        //　指値条件セグメント
        CustomSegmentedGroup segmentCondition = layout.findViewById(R.id.segment_condition_2);
        // スタイルを設定するための初期化処理
        segmentCondition.doTheming();
        ((SegmentedButton) segmentCondition.getChildAt(0)).setChecked(true);

        //　有効期限
        textExpireDate = layout.findViewById(R.id.text_expire_date);
        textExpireDate.dialogTitle = getMainActivity().getString(R.string.ORDER_ACTIONSHEET_ORDER_EXPIRE);
        SimpleDate td = getMainActivity().raptor.getServerCalendar().toLocalDate();
        textExpireDate.setDate(td);
        // The earliest allowed date is today on the server calendar and the latest is 364 days
        // later, so the default date is the earliest one.
        textExpireDate.minDate = td;
        textExpireDate.maxDate = getMainActivity().raptor.getServerCalendar().toLocalDate().addDays(364);
        // Kind 4 routes picked dates to onExpireDateChanged.
        textExpireDate.listener = new RateSettingCallback(this, 4);

        final Button btnAppend = layout.findViewById(R.id.button_append);

        getThemeManager().formatOrderExecutionButton(btnAppend);
        btnAppend.setOnClickListener(
                new ClickHandler(this, radioCondition, segmentCondition, 3));
    }

    public static int getSymbolCode(OrderSettings item) {
        return item.symbolCode;
    }


    /**
     * Enables the price field only when the radio_condition_1_sasi option is checked; the
     * previous-day high and low options send no price. The field is looked up again from layout
     * rather than read from textSettingPrice.
     */
    public void onConditionChanged(RadioGroup dDSet, int level) {
        //　指値値段を設定する
        EditText textSettingPrice = layout.findViewById(R.id.text_setting_price);
        textSettingPrice.setEnabled(level == R.id.radio_condition_1_sasi);
    }

    void onExpireDateChanged(SimpleDate td) {
        //　有効期限を設定
        textExpireDate.setDate(td);
    }

    /**
     * ×ボタン押下
     */
    @Override
    public void onClickTopLeftBtn() {
        // 連打抑制タイマーON
        fireControlTimer.blocked = true;

        backToRootScreen(null);
    }

    /**
     * Ignored while the throttle gate reports a recent press; otherwise the timestamp is refreshed
     * at once, so even a press that then fails validation starts a new throttle window.
     */
    public void onAppendClick(RadioGroup dDSet, CustomSegmentedGroup radioCondition, View btnAppend) {
        // 同一処理の連打は抑制する
        if (fireControlTimer.isThrottled()) {
            return;
        }
        fireControlTimer.updateTimestamp();


        // Both stay empty unless a case sets them: the high and low cases send an empty price, and
        // if no radio button matches, an empty trigger code is sent.
        String checkedId = "";
        String settingPrice = "";


        // The trigger code joins the radio choice with the segment: sasi gives 1 or 2, high 3 or
        // 4, low 5 or 6, the lower number when the first segment button is checked. These codes
        // match the labels in SpecifiedRateSettingItemLayout, where 1 reads as at or above the set
        // price.
        switch (dDSet.getCheckedRadioButtonId()) {
            case R.id.radio_condition_1_sasi:
                if (((SegmentedButton) radioCondition.getChildAt(0)).isChecked()) {
                    checkedId = "1";
                } else {
                    checkedId = "2";
                }
                settingPrice = textSettingPrice.getText().toString();
                try {
                    // An invalid price shows an error dialog and returns without sending anything.
                    Validation.validatePrice(FixedDecimal.parse(settingPrice), "指値値段に正しい値を入れてください。");
                } catch (Validation.ValidateException e) {
                    getMainActivity().getHelper().showErrorDialog(null, e.getMessage(), getString(R.string.ALERTVIEW_BUTTON_CLOSE), null);
                    return;
                }
                break;
            case R.id.radio_condition_1_high:
                if (((SegmentedButton) radioCondition.getChildAt(0)).isChecked()) {
                    checkedId = "3";
                } else {
                    checkedId = "4";
                }
                break;
            case R.id.radio_condition_1_low:
                if (((SegmentedButton) radioCondition.getChildAt(0)).isChecked()) {
                    checkedId = "5";
                } else {
                    checkedId = "6";
                }
                break;
        }

        //　値を設置してAPIを呼ぶ
        ChooserOption mailOption = chooserMailAddress.getSelectedItem();
        // With no address loaded, for example when both addresses came back empty, nothing is sent
        // and no message is shown.
        if (mailOption == null) {
            return;
        }
        JsonBuilder params = new JsonBuilder();
        params.putString("mailAddress", mailOption.text);
        params.putInt("symbolCode", currencyPair.symbolCode);
        params.putString("triggerCondition", checkedId);
        params.putString("settingPrice", settingPrice);
        params.putString("expireDate", textExpireDate.getDate().toDotString());
        confirmAndUpdate(params);
    }

    /**
     * メールの追加を行う
     */
    private void confirmAndUpdate(JsonBuilder data) {
        // 現在のプログレスダイアログを閉じる
        hideProgress();

        // プログレスダイアログを開く
        progressDlg = mMainActivity.showProgress();

        // リクエストを設定
        String url = "/condor-server-ws/services/specifiedRateSettingService/confirmAndUpdate";
        // The built parameters are nested under specifiedRateSettingDto; kind 5 handles the result
        // and kind 6 the failure.
        HttpRequest req = mMainActivity.raptor.createCompanyRequest(url);
        req.body.putObject("specifiedRateSettingDto", data);

        // リクエストの送信
        mMainActivity.raptor.startRequest(req).then(new RateSettingCallback(this, 5))
                .receiver = new RateSettingCallback(this, 6);
    }

    /**
     * 通貨ペアポップオーバー選択
     */
    void handleCurrencyPairSelected(SymbolInfo currencyPairInfo) {

        //　通貨ペアを設定
        currencyPair = currencyPairInfo;
        textCurrencyPair.setText(currencyPair.symbolText);

        //　レートを取得して表示する
        final RangeSnapshot quote = (RangeSnapshot) getMainActivity().raptor.connectionState.findRate(currencyPair);
        // The price is reset from the new pair's rate and the scale set to its decimal digits, so
        // a price typed for the previous pair is discarded.
        textSettingPrice.setText(quote.startText);
        textSettingPrice.setScale(currencyPair.decimalDigits);
    }

    /**
     * 通貨ペアが取引可能かどうかを判定
     */
    boolean isTrackedSymbol(OrderSettings setting) {
        // A setting counts only when its symbolCode is in the symbol table; the same test filters
        // the popover list and picks the default pair in setupView.
        return getMainActivity().raptor.symbolTable.containsId(setting.symbolCode);
    }

    /* メール同報の失敗 */
    void showMailSettingError(Object p3_) {
        // ダイアログを表示する
        mMainActivity.getHelper().showErrorDialog(
                getString(R.string.dialog_title_error),
                TradingClient.describeError(p3_),
                getString(R.string.label_ok), null);
        // プログレスを閉じる
        hideProgress();
    }


    /* メール追加の失敗 */
    void onConfirmFailure(Object p4_) {
        // ダイアログを表示する
        mMainActivity.getHelper().showErrorDialog(
                getString(R.string.dialog_title_error),
                TradingClient.describeError(p4_),
                getString(R.string.label_ok), null);
        // プログレスを閉じる
        hideProgress();
    }

    /**
     * The success path posts ArrivalTask with 18 and this layout; the response object itself is
     * not read here.
     */
    Object onConfirmCompleted(Object p2_) {
        post(new ArrivalTask(18, this));
        return null;
    }

    /* メール追加の失敗 */
    void onConfirmRequestFailed(Object p4_) {
        // DeferredAction kind 1 goes to onConfirmFailure, which shows the error dialog and closes
        // the progress dialog.
        post(new DeferredAction(this, p4_, 1));
    }

    public void showSubmitResult() {

        // Remaining slots are counted against 20, with one taken by the alert just added.
        int maxIndex = 20;
        // For example, mMaxList 5 gives 20 - 6 = 14 and the targetMailSubmit message with 14;
        // mMaxList 19 gives 0 and the targetMailSubmitmax message. Values above 19 give a negative
        // count, which still takes the targetMailSubmit message.
        int editnum = (maxIndex - (mMaxList + 1));
        String message;
        if (editnum == 0) {
            message = getString(R.string.targetMailSubmitmax);
        } else {
            message = getString(R.string.targetMailSubmit, editnum);
        }
        //トーストを表示する
        CustomToast.showToastShort(getContext(), message);

        // 前の画面に戻る
        backToRootScreen(null);
        // プログレスダイアログを閉じる
        hideProgress();
    }
}
