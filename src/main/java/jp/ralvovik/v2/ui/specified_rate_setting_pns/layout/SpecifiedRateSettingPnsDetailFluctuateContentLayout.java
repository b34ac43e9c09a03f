/*
 * Builds and drives the form for adding a rate fluctuation notification: a currency pair, a
 * monitoring time unit and a rate range in pips. onCreateContentLayout inflates the view and fills
 * the pick lists and candidate pair codes, and setupView, which reads all of those, wires the
 * fields and sets their defaults. onAppendClick turns the fields into a JSON body that
 * confirmAndUpdate sends, with a progress dialog held in progressDlg until a result handler hides
 * it. refreshSettings fetches the existing settings and reports how many of 10 registrations
 * remain. Server callbacks come back through FluctuateContentListener and are handed on to
 * FluctuateContentRunnable via post.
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

import app.check.CommonUtils;
import app.dispatch.ArrivalTask;
import listeners.OrderButtonListener;
import app.picker.PickerDialog;
import app.picker.PickerItemView;
import app.picker.PickerResultListener;
import app.settings.OrderSettings;
import app.settings.ThrottleGate;
import app.trading.HttpRequest;
import app.trading.JsonBuilder;
import app.trading.RawResponse;
import app.trading.SymbolInfo;
import app.trading.TradingClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.ui.ViewClickDispatcher;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.theme.CustomizeButton;
import jp.ralvovik.v2.ui.common.CurrencyPairPopoverHelper;
import jp.ralvovik.v2.ui.rate.RateFunctionAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Content screen that allows user to register new fluctuation notifications.
 * Displays a form with currency pair, monitoring time unit, rate fluctuation range
 * and handles the registration process.
 */
@SuppressLint("ViewConstructor")
public class SpecifiedRateSettingPnsDetailFluctuateContentLayout extends BaseContentGroupLayout {

    private static final String TAG = SpecifiedRateSettingPnsDetailFluctuateContentLayout.class.getSimpleName();
    /**
     * Shared double-tap guard: onAppendClick checks and stamps it, while the top-left back button
     * and the remaining-count notice set its blocked flag.
     */
    private final ThrottleGate fireControlTimer = new ThrottleGate();
    /**
     * Candidate symbol codes in display order, filled by onCreateContentLayout; setupView keeps
     * only those the symbol table knows.
     */
    private List<Integer> targetCurrencyPair;
    // UI
    private View layout;
    /**
     * The one progress dialog this screen tracks; hideProgress dismisses it and resets it to null,
     * so a second call does nothing.
     */
    private AlertDialog progressDlg = null;
    /**
     * Pick lists built in onCreateContentLayout; the fields show an Item's text and onAppendClick
     * maps that text back to its code.
     */
    private ItemModel rateRanges;
    private ItemModel specifiedTimeUnits;

    public SpecifiedRateSettingPnsDetailFluctuateContentLayout(MainActivity activity, Bundle bundle) {
        super(activity, bundle);
        setEnabledFXService(false);
        setTitle("変動通知追加");
        setRootScreenId(ScreenId.SPECIFIED_RATE_SETTING_PNS);
        setRequireLogin(true);
        // Runs last because it reads layout, targetCurrencyPair and both pick lists, which
        // onCreateContentLayout assigns; those must already be set here.
        setupView();
    }

    static void setCurrencyText(EditText editText, SymbolInfo symbolInfo) {
        editText.setText(symbolInfo.symbolText);
    }

    /**
     * Unboxes the code unchanged; a null pair throws NullPointerException.
     */
    public static int toRateCode(Integer pair) {
        return pair;
    }

    /**
     * Exact, case-sensitive comparison with the field's whole text; onAppendClick uses it to find
     * the SymbolInfo for the shown pair.
     */
    static boolean matchesCurrencyPair(EditText editText, SymbolInfo symbolInfo) {
        return symbolInfo.symbolText.equals(editText.getText().toString());
    }

    private void confirmAndUpdate(JsonBuilder bodyJB) {
        // Dismisses any dialog still shown before progressDlg is overwritten, so an earlier one is
        // not left on screen untracked.
        hideProgress();
        progressDlg = mMainActivity.showProgress();
        HttpRequest request = mMainActivity.raptor.createCompanyRequest("/condor-server-ws/services/specifiedRateRangeSettingService/confirmAndUpdate");
        // The form body is nested under specifiedRateRangeSettingDto, the same key the settings
        // fetch uses.
        request.body.putObject("specifiedRateRangeSettingDto", bodyJB);
        // Mode 0 handles the resolved response through onConfirmRequest; the mode 1 object set as
        // receiver sends accept to onConfirmFailure, which hides the progress dialog.
        getMainActivity().raptor.startRequest(request)
                .then(new FluctuateContentListener(this, 0))
                .receiver = new FluctuateContentListener(this, 1);
    }

    private void getSpecifiedRateRangeSetting() {
        HttpRequest request = mMainActivity.raptor.createCompanyRequest("/condor-server-ws/services/specifiedRateRangeSettingService/getSpecifiedRateRangeSetting");
        JSONObject specifiedRateRangeSettingDtoParameter = new JSONObject();
        try {
            // Send type 2 matches the fixed type onAppendClick registers with; put with a literal
            // key and a String value cannot throw, so this catch is not reached.
            specifiedRateRangeSettingDtoParameter.put("specifiedRateSendType", "2");
        } catch (JSONException e) {
        }
        // Unlike confirmAndUpdate, no progress dialog is opened here, though both result handlers
        // call hideProgress.
        JsonBuilder body = request.body;
        try {
            body.json.put("specifiedRateRangeSettingDto", specifiedRateRangeSettingDtoParameter);
        } catch (JSONException e) {
        }
        // Mode 3 takes the default branch of onResolve (onRangeRequest), and mode 4 takes the
        // default branch of accept (onRangeFailure).
        mMainActivity.raptor.startRequest(request)
                .then(new FluctuateContentListener(this, 3))
                .receiver = new FluctuateContentListener(this, 4);
    }

    /**
     * Reached on the settings fetch's success path through FluctuateContentRunnable mode 2.
     */
    void showRegistrationLimitDialog(Object raw) {
        fireControlTimer.blocked = true;
        // Reads the existing settings array from the raw response; its length is the number
        // already registered.
        JSONArray responseArray = ((RawResponse) raw).parseJson().optJSONArray("specifiedRateRangeSettingDtos");
        int maxAllowed = 10;
        // With a cap of 10, a response listing 3 settings gives remaining = 10 - 3 = 7 in the
        // message.
        int remaining = maxAllowed - responseArray.length();
        mMainActivity.getHelper().showErrorDialog(null, String.format("変動通知の登録を受け付けました。\n残り：%d件登録可能", remaining),
                getString(R.string.label_ok), new ViewClickDispatcher(27, this));
        hideProgress();
    }

    private void setupView() {
        CustomizeButton btnRender = new CustomizeButton();
        Drawable backgroundDrawable = btnRender.getDrawableHaveBorder(3, getThemeManager().getColorFromKey("MENU_BACKGROUND_COLOR"), 0);

        View table = layout.findViewById(R.id.layout_table);
        table.setBackground(backgroundDrawable);

        // Keeps target codes that symbolsById contains, in targetCurrencyPair order, so the
        // popover only offers pairs the symbol table can resolve.
        List<Integer> availableCodes = new ArrayList<>();
        for (Integer code : targetCurrencyPair) {
            if (isCurrencyPairSupported(code)) {
                availableCodes.add(code);
            }
        }
        // The supported codes go through RateFunctionAdapter(4) into the int array given to the
        // popover as its own symbol list.
        int[] symbolCodes = CommonUtils.mapToIntArray(availableCodes, new RateFunctionAdapter(4));

        EditText currencyPairEditText = layout.findViewById(R.id.text_currency_pair);
        // CurrencyPairListener ties popover selections to this EditText by writing the chosen
        // symbolText into it.
        CurrencyPairPopoverHelper helper = new CurrencyPairPopoverHelper(getMainActivity(), currencyPairEditText,
                new CurrencyPairListener(currencyPairEditText));
        helper.setMySymbolCodes(symbolCodes);
        helper.setShrink(true);

        // The fallback default is the first entry of symbolCodes, looked up by its code.
        String defaultSymbol = getMainActivity().raptor.symbolTable.getById(symbolCodes[0]).symbolText;
        List<OrderSettings> ls = (ArrayList<OrderSettings>) getFXManager().getAppSettings().getCurrencyPairSettings();
        // The first pair, in app-settings order, that is displayed and in targetCurrencyPair
        // replaces the fallback; if none qualifies the fallback stays.
        for (OrderSettings orderSettings : ls) {
            if (orderSettings.display && targetCurrencyPair.contains(orderSettings.symbolCode)) {
                defaultSymbol = getMainActivity().raptor.symbolTable.getById(orderSettings.symbolCode).symbolText;
                break;
            }
        }
        currencyPairEditText.setText(defaultSymbol);

        EditText timeUnitEditText = layout.findViewById(R.id.specified_time_unit);
        timeUnitEditText.setOnClickListener(new FluctuateClickListener(this, timeUnitEditText, 0));
        // Code 3 gives the item "10分間"; setText accepts the Item because it is a CharSequence.
        timeUnitEditText.setText(specifiedTimeUnits.findByCode(3));

        EditText rateRangeEditText = layout.findViewById(R.id.rate_range);
        rateRangeEditText.setOnClickListener(new FluctuateClickListener(this, rateRangeEditText, 1));
        // Code 100 is the first rate range, shown as 100pips.
        rateRangeEditText.setText(rateRanges.findByCode(100));

        Button appendButton = layout.findViewById(R.id.button_append);
        getThemeManager().formatOrderExecutionButton(appendButton);
        // The listener receives the same three fields that onAppendClick reads.
        appendButton.setOnClickListener(new OrderButtonListener(this, currencyPairEditText, timeUnitEditText, rateRangeEditText));
    }

    @Override
    public void onClickTopLeftBtn() {
        // Unlike onCloseClick, this path also sets the gate's blocked flag before going back.
        fireControlTimer.blocked = true;
        backToRootScreen(null);
    }

    /**
     * Handles append button click event.
     * Builds the notification registration request from the inputs and sends it.
     */
    public void onAppendClick(EditText currencyPairEditText, EditText timeUnitEditText, EditText rateRangeEditText, View view) {
        // Double-touch suppression
        if (fireControlTimer.isThrottled()) {
            // A click the gate reports as throttled is dropped without sending anything.
            return;
        }
        // Stamping here makes the gate's next check measure from this click.
        fireControlTimer.updateTimestamp();
        JsonBuilder bodyJB = new JsonBuilder();
        //特定レート送信種別：2固定
        bodyJB.putString("specifiedRateSendType", "2");
        //特定レート監視設定id: 空文字
        bodyJB.putString("settingId", "");
        //有効フラグ：1固定
        bodyJB.putString("effectiveFlag", "1");
        // Linear search for the symbol whose symbolText equals the field text; the field must hold
        // such a text, because selectedSymbol is read without a null check.
        SymbolInfo selectedSymbol = null;
        for (SymbolInfo symbolInfo : getMainActivity().raptor.symbolTable.symbolsArray) {
            if (matchesCurrencyPair(currencyPairEditText, symbolInfo)) {
                selectedSymbol = symbolInfo;
                break;
            }
        }
        bodyJB.putInt("symbolCode", selectedSymbol.symbolCode);

        //監視時間単位
        Integer timeRange = specifiedTimeUnits.findByText(timeUnitEditText.getText().toString()).code;
        bodyJB.putInt("specifiedTimeUnit", timeRange);

        //レート変動幅
        Integer rateRange = rateRanges.findByText(rateRangeEditText.getText().toString()).code;
        bodyJB.putInt("rateRange", rateRange);

        //メールアドレス：空文字固定
        bodyJB.putString("mailAddress", "");
        // Sends the body; the result arrives asynchronously through the listeners set up there.
        confirmAndUpdate(bodyJB);
    }

    void onUnitClick(EditText textSpecifiedTimeUnit, View view) {
        // Opens the picker with the field's current text as its starting value and the time unit
        // texts as choices.
        PickerDialog.show(getContext(), "監視時間", textSpecifiedTimeUnit.getText().toString(), specifiedTimeUnits.getTextArray(),
                new PickerResultListener() {
                    @Override
                    public void onRespondResultListener(ArrayList pickerItemList) { ArrayList<PickerItemView> pickerItem = pickerItemList;
                        // Only the first picker column is read; its value is one of the offered
                        // texts, so findByText can map it back. Cancelling leaves the field as it
                        // was.
                        String result = pickerItem.get(0).getSelectedItem().selectedValue;
                        textSpecifiedTimeUnit.setText(result);
                    }

                    @Override
                    public void onCancelListener() {

                    }
                });
    }

    void onRateRangeClick(EditText textRateRange, View view) {
        PickerDialog.show(getContext(), "変動幅", textRateRange.getText().toString(), rateRanges.getTextArray(),
                new PickerResultListener() {
                    @Override
                    public void onRespondResultListener(ArrayList pickerItemList) { ArrayList<PickerItemView> pickerItem = pickerItemList;
                        // Writes the chosen range text back; cancelling keeps the previous value.
                        String result = pickerItem.get(0).getSelectedItem().selectedValue;
                        textRateRange.setText(result);
                    }

                    @Override
                    public void onCancelListener() {

                    }
                });
    }

    boolean isCurrencyPairSupported(Integer pair) {
        // Membership test on the symbol table's id map, used both by setupView's filtering and by
        // FluctuateContentListener.test.
        return getMainActivity().raptor.symbolTable.symbolsById.containsKey(pair);
    }

    @Override
    public View onCreateContentLayout(Bundle savedInstanceState) {
        // Inflated without a parent; the view is kept in layout so setupView can find the form
        // fields.
        layout = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.specified_rate_setting_pns_detail_fluctuation_layout, null, false);

        setShowSecondBar(false);

        // Six monitoring units with codes 1 to 6; code 3 is the default in setupView.
        specifiedTimeUnits = new ItemModel(new Item[]{
                new Item(1, "3分間"),
                new Item(2, "5分間"),
                new Item(3, "10分間"),
                new Item(4, "15分間"),
                new Item(5, "30分間"),
                new Item(6, "60分間")});

        ArrayList<Item> tmpList = new ArrayList();
        // Ranges step from 100 to 1000 pips by 10, giving 91 items; the text uses the default
        // locale's grouping, e.g. 1,000pips in an English locale.
        for(int i = 100; i <= 1000; i+=10){
            tmpList.add(new Item(i, String.format("%,dpips", i)));
        }
        // toArray allocates a new array when the one given is too small, so all 91 items end up in
        // the model.
        rateRanges = new ItemModel(tmpList.toArray(new Item[tmpList.size() - 1]));

        // Double-brace initialisation builds an anonymous ArrayList subclass; this order is the
        // order setupView keeps after filtering.
        targetCurrencyPair = new ArrayList<Integer>() {{
            add(2001);
            add(2002);
            add(2003);
            add(2004);
            add(2006);
            add(2007);
            add(2008);
            add(2010);
            add(2011);
            add(2012);
            add(2019);
            add(2021);
            add(2032);
            add(2037);
            add(2045);
        }};

        return layout;
    }

    @Override
    public void onResumeScreen() {
        super.onResumeScreen();
    }

    @Override
    public void onPauseScreen() {
        super.onPauseScreen();
        // Dismisses the progress dialog when the screen pauses, as onDestroy also does, so it does
        // not outlive the screen.
        hideProgress();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideProgress();
    }

    public void onCloseClick(View view) {
        backToRootScreen(null);
    }

    private void hideProgress() {
        if (progressDlg != null) {
            progressDlg.dismiss();
            progressDlg = null;
        }
    }

    Object onConfirmRequest(Object raw) {
        // Posts ArrivalTask 20 with this screen and returns null as the resolved value; the
        // progress dialog is not hidden in this method.
        post(new ArrivalTask(20, this));
        return null;
    }

    void onConfirmFailure(Object raw) {
        // The error dialog is queued through post, while the progress dialog is dismissed at once,
        // before that dialog appears.
        post(new FluctuateContentRunnable(this, raw, 0));
        hideProgress();
    }

    void onConfirmError(Object raw) {
        // TradingClient.describeError turns the raw failure into the message text.
        mMainActivity.getHelper().showErrorDialog(getString(R.string.dialog_title_error),
                TradingClient.describeError(raw), getString(R.string.label_ok), null);
    }

    Object onRangeRequest(Object raw) {
        // Mode 2 makes the runnable show the remaining-registrations notice.
        post(new FluctuateContentRunnable(this, raw, 2));
        return null;
    }

    void onRangeFailure(Object raw) {
        // Mode 1 makes the runnable call showRangeError; the progress dialog is dismissed right
        // away.
        post(new FluctuateContentRunnable(this, raw, 1));
        hideProgress();
    }

    void showRangeError(Object raw) {
        mMainActivity.getHelper().showErrorDialog(getString(R.string.dialog_title_error),
                TradingClient.describeError(raw), getString(R.string.label_ok), null);
    }

    /**
     * Only entry point to the settings fetch in this class; its result drives the remaining-count
     * notice.
     */
    public void refreshSettings() {
        getSpecifiedRateRangeSetting();
    }

    /**
     * Picker item holding a code, optional data and its display text.
     */
    public static class Item implements CharSequence {

        /**
         * Code sent to the server for this choice.
         */
        public final int code;

        public final String text;

        public final Object data;

        public Item(int code, Object data, String text) {
            this.code = code;
            this.data = data;
            this.text = text;
        }

        /**
         * Item without extra data; data is null.
         */
        public Item(int code, String text) {
            this.code = code;
            this.data = null;
            this.text = text;
        }

        /**
         * The CharSequence methods all delegate to text, so an Item can be set on a text field
         * directly.
         */
        @Override
        public int length() {
            return text.length();
        }

        @Override
        public char charAt(int index) {
            return text.charAt(index);
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            return text.subSequence(start, end);
        }

        @Override
        public String toString() {
            return text.toString();
        }

    }

    /**
     * Collection model for picker items with lookup and text array conversion.
     */
    public static class ItemModel {

        private final List<Item> itemList = new ArrayList<>();

        /**
         * Constructs the ItemModel from an array of items.
         */
        public ItemModel(Item[] itemArray) {
            // Keeps the given order; getTextArray and the lookups follow it.
            itemList.addAll(Arrays.asList(itemArray));
        }

        /**
         * Adds a new item to the model.
         */
        public void addItem(Item item) {
            itemList.add(item);
        }

        /**
         * Finds an item by its code value.
         */
        public Item findByCode(int code) {
            // Returns the first item with the code, or null when none has it.
            for (Item item : itemList) {
                if (item.code == code) {
                    return item;
                }
            }
            return null;
        }

        /**
         * Finds an item by its display text.
         */
        public Item findByText(CharSequence text) {
            for (Item item : itemList) {
                // String.equals matches only a String with the same characters, so callers pass
                // toString() of a field's text rather than the text object itself.
                if (item.text.equals(text)) {
                    return item;
                }
            }
            return null;
        }

        /**
         * Converts the item list to a string array of display texts.
         */
        public String[] getTextArray() {
            ArrayList<String> tempList = new ArrayList<>();
            for (Item item : itemList) {
                tempList.add(item.text);
            }
            // Texts in list order, the choices handed to PickerDialog.
            return tempList.toArray(new String[tempList.size()]);
        }

    }

}
