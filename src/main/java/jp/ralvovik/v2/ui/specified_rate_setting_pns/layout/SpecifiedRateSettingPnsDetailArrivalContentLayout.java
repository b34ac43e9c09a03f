/*
 * Runs a screen for adding one rate-arrival notice for a currency pair. The constructor runs
 * setupView, which wires the pair picker, the live rate view, the condition radios, the direction
 * segments, the price field and the expiry date. onAppendClick turns those choices into a JSON
 * setting that confirmAndUpdate posts to the confirmAndUpdatePns service. Server replies and UI
 * events come back through listener, runnable and task objects, which reach the private methods
 * through the static wrappers at the end. Rate updates are subscribed in onResumeScreen and
 * disposed in onPauseScreen and onDestroy. The single progress dialog is held in one field so
 * every reply path can dismiss it.
 */
package jp.ralvovik.v2.ui.specified_rate_setting_pns.layout;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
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

import app.trading.HttpRequest;
import app.trading.JsonBuilder;
import app.trading.Rate;
import app.trading.RangeSnapshot;
import app.trading.RawResponse;
import app.trading.SimpleDate;
import app.trading.SymbolInfo;
import app.trading.TradingClient;
import app.trading.EventAdapter;
import app.trading.FixedDecimal;
import app.trading.InputMode;

import app.logging.DisposeBag;
import app.logging.Event;
import app.logging.Subscription;

import app.picker.PickerListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.ui.DateView;
import jp.ralvovik.ui.ClickHandler;
import jp.ralvovik.ui.ViewClickDispatcher;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.orderform.Validation;
import jp.ralvovik.v2.theme.CustomizeButton;
import jp.ralvovik.v2.ui.common.CurrencyPairPopoverHelper;
import jp.ralvovik.v2.ui.common.CustomSegmentedGroup;
import jp.ralvovik.v2.ui.common.ImeSwitchableEditText;
import jp.ralvovik.v2.ui.common.ImeSwitchableEditTextListener;
import jp.ralvovik.v2.ui.common.RateView;
import jp.ralvovik.v2.ui.common.SegmentedButton;
import jp.ralvovik.v2.ui.newchart.quickOrder.QuickOrderCheckedListener;
import jp.ralvovik.v2.ui.rate.RateFunctionAdapter;

import org.json.JSONArray;

@SuppressLint("ViewConstructor")
public class SpecifiedRateSettingPnsDetailArrivalContentLayout extends BaseContentGroupLayout {
    private static final String TAG = SpecifiedRateSettingPnsDetailArrivalContentLayout.class.getSimpleName();

    /**
     * The pair the notice is for. applySymbol reassigns it, and the price picker and onAppendClick
     * read it at click time, so they always use the pair currently shown.
     */
    private SymbolInfo cp = null;
    private View layout;
    private EditText textCurrencyPair;
    private RateView rateView;
    /**
     * The only progress dialog this screen tracks. hideProgress dismisses and clears it, so it is
     * null whenever no dialog is open.
     */
    private AlertDialog progressDlg = null;
    /**
     * Throttles the append button in onAppendClick. Its blocked flag is also set when leaving the
     * screen and after a successful registration.
     */
    private final ThrottleGate fireControlTimer = new ThrottleGate();
    /**
     * Holds the rate subscription taken in onResumeScreen until onPauseScreen or onDestroy
     * disposes it.
     */
    private DisposeBag handlerList = new DisposeBag();
    private ImeSwitchableEditText textSettingPrice;
    protected DateView textExpireDate;

    @Override
    public View onCreateContentLayout(Bundle bundle) {
        // This field has no initializer, so a value stored here while the superclass constructor
        // runs is kept after super() returns. The explicit null initializers on cp and
        // progressDlg, by contrast, run after super().
        layout = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.specified_rate_setting_pns_detail_arrival_layout, null, false);
        setShowSecondBar(false);
        return layout;
    }

    public SpecifiedRateSettingPnsDetailArrivalContentLayout(MainActivity activity, Bundle bundle) {
        super(activity, bundle);
        setEnabledFXService(false);
        setTitle("到達通知追加");
        setRootScreenId(ScreenId.SPECIFIED_RATE_SETTING_PNS);
        setRequireLogin(true);
        // setupView reads layout, so it must run after super(), which is where layout gets set.
        setupView();
    }

    private void setupView() {
        TableLayout layoutTable = layout.findViewById(R.id.layout_table);
        for (int i = 0; i < layoutTable.getChildCount(); i++) {
            View child = layoutTable.getChildAt(i);
            if (child instanceof TableRow) {
                // A new drawable is built for each TableRow rather than one shared instance,
                // giving every row its own bordered background.
                Drawable drawable = new CustomizeButton().getDrawableHaveBorder(3, getThemeManager().getColorFromKey("MENU_BACKGROUND_COLOR"), 0);
                child.setBackground(drawable);
            }
        }

        // Keeps only the app settings whose symbol code exists in the symbol table, preserving
        // their order.
        List<OrderSettings> orderSettings = getFXManager().getAppSettings().getCurrencyPairSettings();
        List<OrderSettings> settings = new ArrayList<>();
        for (OrderSettings setting : orderSettings) {
            if (isMySymbol(setting)) {
                settings.add(setting);
            }
        }
        // At least one setting must pass the filter, because mySymbolCodes[0] is used below as the
        // fallback pair.
        int[] mySymbolCodes = CommonUtils.mapToIntArray(settings, new RateFunctionAdapter(3));
        textCurrencyPair = this.layout.findViewById(R.id.text_currency_pair);
        CurrencyPairPopoverHelper helper = new CurrencyPairPopoverHelper(getMainActivity(), textCurrencyPair, new ArrivalContentListener(this, 3));
        helper.setMySymbolCodes(mySymbolCodes);

        // Starts from the first matching code, then prefers the first matching setting flagged
        // display. For example, if codes 5 and 7 both match but only 7 is displayed, cp ends as 7.
        cp = getMainActivity().raptor.symbolTable.getById(mySymbolCodes[0]);
        for (OrderSettings s : (ArrayList<OrderSettings>) getFXManager().getAppSettings().getCurrencyPairSettings()) {
            if (s.display && isMySymbol(s)) {
                cp = getMainActivity().raptor.symbolTable.getById(s.symbolCode);
                break;
            }
        }
        textCurrencyPair.setText(cp.symbolText);

        rateView = findViewById(R.id.rate_view);
        rateView.setCPState(RateView.CPState.READ_ONLY);
        // Seeds the rate view once. Later updates arrive through onRateEvent while the screen is
        // resumed.
        rateView.setRate(getMainActivity().raptor.connectionState.findRate(cp));

        // The first radio is checked at setup, so a condition is selected when the screen opens.
        RadioGroup radioCondition1 = this.layout.findViewById(R.id.radio_condition_1);
        radioCondition1.setOnCheckedChangeListener(new QuickOrderCheckedListener(8, this));
        ((AppCompatRadioButton) radioCondition1.getChildAt(0)).setChecked(true);

        textSettingPrice = this.layout.findViewById(R.id.text_setting_price);
        textSettingPrice.setup(new ImeSwitchableEditTextListener() {
            @Override
            public String getSourceText(ImeSwitchableEditText editText) {
                return editText.getText().toString();
            }

            @Override
            public String completeEditText(ImeSwitchableEditText editText, String text) {
                return text;
            }

            @Override
            public void setImeType(ImeSwitchableEditText editText, InputMode inputMode) {
            }

            // Opens a numeric picker seeded from the field's current text. It uses the current
            // pair's decimal digits and caps the value at 999999, and the chosen result replaces
            // the field text.
            @Override
            public void onClick(View v) {
                String source = textSettingPrice.getText().toString();
                // The unscaled value of the parsed text is narrowed to int for the picker.
                int value = (int) FixedDecimal.parse(source).unscaled;
                SpecifiedRateSettingPnsDetailArrivalContentLayout.this.mMainActivity.getHelper().showPicker(
                        "指値値段", cp.decimalDigits, 999999, value,
                        new PickerListener() {
                            @Override
                            public void onRespondResultListener(String result) {
                                textSettingPrice.setText(result);
                            }

                            @Override
                            public void onCancelListener() {
                            }
                        },
                        SpecifiedRateSettingPnsDetailArrivalContentLayout.this.getContext());
            }
        }, getFXManager().getAppSettings().getImeOnOrderPrice(), cp.decimalDigits);
        // Limits the field to 7 characters, applied after setup.
        textSettingPrice.setMaxLength(7);
        // The rate for the pair must be a RangeSnapshot for this cast; its start text seeds the
        // price field.
        RangeSnapshot snapshot = (RangeSnapshot) getMainActivity().raptor.connectionState.findRate(cp);
        // Overwrites any text with the pair's start text. applySymbol does the same when the pair
        // changes.
        textSettingPrice.setText(snapshot.startText);

        CustomSegmentedGroup segmentGroup = this.layout.findViewById(R.id.segment_condition_2);
        segmentGroup.doTheming();
        // onSegmentChanged does nothing, so the direction is read only later, when onAppendClick
        // checks child 0 of this group.
        segmentGroup.setOnCheckedChangeListener((group, checkedId) -> onSegmentChanged(group, checkedId));
        SegmentedButton segmentedButton = (SegmentedButton) segmentGroup.getChildAt(0);
        segmentedButton.setChecked(true);

        textExpireDate = this.layout.findViewById(R.id.text_expire_date);
        textExpireDate.dialogTitle = getMainActivity().getString(R.string.ORDER_ACTIONSHEET_ORDER_EXPIRE);
        // Dates come from the server calendar, not the device. The allowed range runs from today
        // to today plus 364 days, so a notice can expire at most 364 days ahead.
        SimpleDate today = getMainActivity().raptor.getServerCalendar().toLocalDate();
        textExpireDate.setDate(today);
        textExpireDate.minDate = today;
        textExpireDate.maxDate = getMainActivity().raptor.getServerCalendar().toLocalDate().addDays(364);
        textExpireDate.listener = new ArrivalContentListener(this, 4);
        Button button = this.layout.findViewById(R.id.button_append);
        getThemeManager().formatOrderExecutionButton(button);
        // The handler is given both choice groups, so it can hand them to onAppendClick through
        // callOnAppendClick.
        button.setOnClickListener(new ClickHandler(this, radioCondition1, segmentGroup, 4));
    }

    private void onAppendClick(RadioGroup conditionGroup, CustomSegmentedGroup directionGroup, View view) {
        // Any tap made while the gate reports throttled is dropped before anything else runs.
        if (fireControlTimer.isThrottled()) {
            return;
        }
        // The timestamp is stamped before validation, so a tap rejected for a bad price still
        // starts the throttle window.
        fireControlTimer.updateTimestamp();
        String keepOrderRate = "";
        String triggerCondition = "";
        // Maps the condition radio and the first direction segment to a triggerCondition code. For
        // example, the high radio with segment 0 checked gives "3", and with it unchecked gives
        // "4". If no case matches, both strings stay empty and are sent that way.
        switch (conditionGroup.getCheckedRadioButtonId()) {
            case R.id.radio_condition_1_high:
                if (((SegmentedButton) directionGroup.getChildAt(0)).isChecked()) {
                    triggerCondition = "3";
                } else {
                    triggerCondition = "4";
                }
                break;
            case R.id.radio_condition_1_low:
                if (((SegmentedButton) directionGroup.getChildAt(0)).isChecked()) {
                    triggerCondition = "5";
                } else {
                    triggerCondition = "6";
                }
                break;
            case R.id.radio_condition_1_sasi:
                if (((SegmentedButton) directionGroup.getChildAt(0)).isChecked()) {
                    triggerCondition = "1";
                } else {
                    triggerCondition = "2";
                }
                // The price is read and validated only for the sasi option. For high and low,
                // settingPrice is sent as an empty string.
                keepOrderRate = this.textSettingPrice.getText().toString();
                try {
                    Validation.validatePrice(FixedDecimal.parse(keepOrderRate), "指値値段に正しい値を入れてください。");
                } catch (Validation.ValidateException ex) {
                    // An invalid price shows the validation message and returns before any request
                    // is built.
                    getMainActivity().getHelper().showErrorDialog(null, ex.getMessage(), getString(R.string.ALERTVIEW_BUTTON_CLOSE), null);
                    return;
                }
        }
        JsonBuilder settingBuilder = new JsonBuilder();
        settingBuilder.putInt("symbolCode", this.cp.symbolCode);
        settingBuilder.putString("triggerCondition", triggerCondition);
        settingBuilder.putString("settingPrice", keepOrderRate);
        // The expiry date is sent in the date's dot-separated form.
        settingBuilder.putString("expireDate", this.textExpireDate.getDate().toDotString());
        confirmAndUpdate(settingBuilder);
    }

    private static void onSegmentChanged(RadioGroup group, int checkedId) {
    }

    /**
     * Updates the shown expiry date, which onAppendClick reads when building the request.
     */
    private void applyExpireDate(SimpleDate date) {
        textExpireDate.setDate(date);
    }

    /**
     * A setting counts as one of this screen's pairs only if its symbol code is present in the
     * live symbol table.
     */
    private boolean isMySymbol(OrderSettings settings) {
        return this.getMainActivity().raptor.symbolTable.containsId(settings.symbolCode);
    }

    public static int getSymbolCode(OrderSettings settings) {
        return settings.symbolCode;
    }

    @Override
    public void onClickTopLeftBtn() {
        // Sets the gate's blocked flag before returning to the root screen.
        fireControlTimer.blocked = true;
        backToRootScreen(null);
    }

    public void onImeRadioChanged(RadioGroup group, int checkedId) {
        // Enables the price field only while sasi is checked. This matches onAppendClick, which
        // reads and validates the price only for that option.
        this.layout.findViewById(R.id.text_setting_price).setEnabled(checkedId == R.id.radio_condition_1_sasi);
    }

    /**
     * Shows an error dialog with the error text from TradingClient.describeError, an error title
     * and an OK button.
     */
    private void showLoadError(Object error) {
        mMainActivity.getHelper().showErrorDialog(getString(R.string.dialog_title_error), TradingClient.describeError(error), getString(R.string.label_ok), null);
    }

    /**
     * Builds the same dialog as showLoadError, but is package-visible and reached through
     * callShowConfirmError.
     */
    void showConfirmError(Object error) {
        mMainActivity.getHelper().showErrorDialog(getString(R.string.dialog_title_error), TradingClient.describeError(error), getString(R.string.label_ok), null);
    }

    private void onBackClick(View v) {
        backToRootScreen(null);
    }

    private void onRateEvent(Event e) {
        // The event source must be a map from pair to rate. Events that do not include the current
        // pair leave the view unchanged.
        Map<SymbolInfo, Rate> rates = (Map<SymbolInfo, Rate>) e.source;
        if (!rates.containsKey(cp)) {
            return;
        }
        rateView.setRate(rates.get(cp));
    }

    private Object handleLoadResult(Object response) {
        // View.post queues the runnable on the UI thread. The null return value is passed back to
        // whatever invoked this handler.
        post(new ArrivalContentRunnable(this, response, 2));
        return null;
    }

    private Object handleRetry(Object error) {
        // Queues an ArrivalTask on the UI thread and returns null.
        post(new ArrivalTask(19, this));
        return null;
    }

    private void handleLoadSuccess(Object response) {
        // Hides any progress dialog right away. The posted runnable runs later on the UI thread.
        post(new ArrivalContentRunnable(this, response, 0));
        hideProgress();
    }

    private void handleConfirmResult(Object response) {
        // Hands the confirm reply to a runnable on the UI thread and closes the progress dialog.
        post(new ArrivalContentRunnable(this, response, 1));
        hideProgress();
    }

    private void showReceivedNotice(Object response) {
        // Sets the blocked flag before showing the result. Dismissing the dialog invokes a
        // ViewClickDispatcher bound to this screen.
        fireControlTimer.blocked = true;
        JSONArray array = ((RawResponse) response).parseJson().optJSONArray("specifiedRateSettingDtos");
        // The remaining count is 20 minus the entries in specifiedRateSettingDtos. For example, a
        // reply listing 5 settings shows 15. If that array is missing, optJSONArray returns null.
        mMainActivity.getHelper().showErrorDialog(null, String.format("到達通知の登録を受け付けました。\n残り：%d件登録可能", 20 - array.length()), getString(R.string.label_ok), new ViewClickDispatcher(26, this));
        hideProgress();
    }

    @Override
    public void onPauseScreen() {
        super.onPauseScreen();
        hideProgress();
        // Disposing on pause stops rate events from updating the view while the screen is not
        // visible.
        handlerList.disposeAll();
    }

    @Override
    public void onResumeScreen() {
        super.onResumeScreen();
        // A new subscription is taken on each resume and tracked so the next pause can dispose it.
        Subscription subscription = getMainActivity().raptor.connectionState.listeners.subscribe(new EventAdapter(2, this));
        handlerList.add(subscription);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideProgress();
        // Disposes again in case destroy happens without a preceding pause.
        handlerList.disposeAll();
    }

    private void applySymbol(SymbolInfo symbol) {
        cp = symbol;
        textCurrencyPair.setText(cp.symbolText);
        // The rate for the new pair must also be a RangeSnapshot. The price text, its scale and
        // the rate view are all reset to that pair.
        RangeSnapshot snapshot = (RangeSnapshot) getMainActivity().raptor.connectionState.findRate(cp);
        textSettingPrice.setText(snapshot.startText);
        textSettingPrice.setScale(cp.decimalDigits);
        rateView.setRate(snapshot);
    }

    private void reloadSetting() {
        // Reloading is just a fresh fetch of the settings list.
        getSpecifiedRateSettingPns();
    }

    private void getSpecifiedRateSettingPns() {
        HttpRequest request = mMainActivity.raptor.createSessionRequest("/condor-server-ws/services/specifiedRateSettingService/getSpecifiedRateSettingPns");
        // Starts the fetch of existing settings, with one listener passed to then and another set
        // as receiver.
        mMainActivity.raptor.startRequest(request).then(new ArrivalContentListener(this, 0)).receiver = new ArrivalContentListener(this, 1);
    }

    private void confirmAndUpdate(JsonBuilder settingBuilder) {
        // Any earlier dialog is dismissed first, so the field never loses track of a dialog that
        // is still open.
        hideProgress();
        progressDlg = mMainActivity.showProgress();
        HttpRequest request = mMainActivity.raptor.createSessionRequest("/condor-server-ws/services/specifiedRateSettingService/confirmAndUpdatePns");
        // The built setting goes under the specifiedRateSettingDto key of the session request
        // body.
        request.body.putObject("specifiedRateSettingDto", settingBuilder);
        getMainActivity().raptor.startRequest(request).then(new ArrivalContentListener(this, 5)).receiver = new ArrivalContentListener(this, 6);
    }

    private void hideProgress() {
        if (progressDlg != null) {
            progressDlg.dismiss();
            // Clearing the reference makes repeated hideProgress calls do nothing after the first.
            progressDlg = null;
        }
    }

    // Static entry points used by the listener and runnable classes.

    public static void callShowReceivedNotice(SpecifiedRateSettingPnsDetailArrivalContentLayout layout, Object response) {
        layout.showReceivedNotice(response);
    }

    public static void callShowConfirmError(SpecifiedRateSettingPnsDetailArrivalContentLayout layout, Object error) {
        layout.showConfirmError(error);
    }

    public static int symbolCodeOf(OrderSettings settings) {
        return getSymbolCode(settings);
    }

    public static Object callHandleRetry(SpecifiedRateSettingPnsDetailArrivalContentLayout layout, Object error) {
        return layout.handleRetry(error);
    }

    public static void callOnImeRadioChanged(SpecifiedRateSettingPnsDetailArrivalContentLayout layout, RadioGroup group, int checkedId) {
        layout.onImeRadioChanged(group, checkedId);
    }

    public static void callHandleConfirmResult(SpecifiedRateSettingPnsDetailArrivalContentLayout layout, Object response) {
        layout.handleConfirmResult(response);
    }

    public static void callReloadSetting(SpecifiedRateSettingPnsDetailArrivalContentLayout layout) {
        layout.reloadSetting();
    }

    public static void callOnBackClick(SpecifiedRateSettingPnsDetailArrivalContentLayout layout, View v) {
        layout.onBackClick(v);
    }

    public static Object callHandleLoadResult(SpecifiedRateSettingPnsDetailArrivalContentLayout layout, Object response) {
        return layout.handleLoadResult(response);
    }

    public static void callShowLoadError(SpecifiedRateSettingPnsDetailArrivalContentLayout layout, Object error) {
        layout.showLoadError(error);
    }

    public static void callHandleLoadSuccess(SpecifiedRateSettingPnsDetailArrivalContentLayout layout, Object response) {
        layout.handleLoadSuccess(response);
    }

    public static boolean callIsMySymbol(SpecifiedRateSettingPnsDetailArrivalContentLayout layout, OrderSettings settings) {
        return layout.isMySymbol(settings);
    }

    public static void callApplySymbol(SpecifiedRateSettingPnsDetailArrivalContentLayout layout, SymbolInfo symbol) {
        layout.applySymbol(symbol);
    }

    public static void callOnRateEvent(SpecifiedRateSettingPnsDetailArrivalContentLayout layout, Event e) {
        layout.onRateEvent(e);
    }

    public static void callOnAppendClick(SpecifiedRateSettingPnsDetailArrivalContentLayout layout, RadioGroup conditionGroup,
            CustomSegmentedGroup directionGroup, View view) {
        layout.onAppendClick(conditionGroup, directionGroup, view);
    }

    public static void callApplyExpireDate(SpecifiedRateSettingPnsDetailArrivalContentLayout layout, SimpleDate date) {
        layout.applyExpireDate(date);
    }
}
