/*
 * Edits the order settings of one currency pair. The bundle given to the constructor carries a
 * symbol code, which selects the matching OrderSettings from the app settings, and redraw copies
 * that object's fields into buttons, switches and segmented groups. A tap on a number button opens
 * a picker, and its answer comes back through onRespondResultListener into the same object; switch
 * and segment changes write into it directly. Back, pause and destroy each call saveSetting, which
 * puts the object into its list slot and persists the list, while reset and copy-to-all first ask
 * for confirmation.
 */
package jp.ralvovik.v2.ui.currency_pair_order_setting.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.picker.PickerListener;

import app.settings.AppSettings;
import app.settings.OrderSettings;

import app.trading.SymbolInfo;

import java.util.List;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.ui.DialogClickDispatcher;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.ui.common.CustomSegmentedGroup;
import jp.ralvovik.v2.ui.common.CustomSwitchButton;
import jp.ralvovik.v2.ui.dialogs.listener.ConfirmDialogListener;

import org.json.JSONObject;

/**
 * Lint is silenced because the only constructor takes a MainActivity and a Bundle instead of the
 * standard view signatures.
 */
@SuppressLint("ViewConstructor")
public class CurrencyPairOrderDetailContentLayout extends BaseContentGroupLayout implements PickerListener,
        RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {

	private static final String TAG = CurrencyPairOrderDetailContentLayout.class.getSimpleName();

    /**
     * Bundle key for the symbol code as a string; setupView compares it as text with each
     * setting's numeric symbolCode.
     */
    public static final String SYMBOL_CODE_KEY = "symbol_code_key";
    /**
     * Bundle key for the text shown as the screen title.
     */
    public static final String SYMBOL_TEXT_KEY = "symbol_text_key";

    /**
     * Set when a picker opens and cleared when the picker answers or is cancelled, so taps made
     * while a picker is showing are ignored.
     */
    private boolean mClickedStatus = false;
    /**
     * View id of the button that opened the current picker; onRespondResultListener switches on it
     * to decide which field the answer belongs to.
     */
    private int mPickerSourceId;

    //Button components
    private Button mLotNumber;
    private Button mSlippage;
    private Button mLimitMargin;
    private Button mTrailMargin;
    /**
     * The settings entry being edited, taken from the app's currency-pair list in setupView and
     * replaced by a fresh object in resetSetting; every listener writes into it.
     */
    private OrderSettings mCurrencyPairSetting;
    private Button mAutoDoneOrderPips1;
    private Button mAutoDoneOrderPips2;

    /**
     * Each switch is bound to one boolean of the setting: quick, open market and open streaming.
     */
    private CustomSwitchButton mAutoDoneOrderOnQuick;
    private CustomSwitchButton mAutoDoneOrderOnMarket;
    private CustomSwitchButton mAutoDoneOrderOnStreaming;

    /**
     * The first group sets autoDoneOrderTypes[0] and the second sets autoDoneOrderTypes[1], both
     * stored as codes 2 to 4.
     */
    private CustomSegmentedGroup mAutoDoneOrderType1;
    private CustomSegmentedGroup mAutoDoneOrderType2;

    @Override
    public View onCreateContentLayout(Bundle bundle) {
        // The layout is inflated with no parent, and the view returned here is the whole content
        // of the screen.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        return inflater.inflate(R.layout.setting_cp_order_detail, null);
    }

    public CurrencyPairOrderDetailContentLayout(MainActivity activity, Bundle bundle) {
        super(activity);

        // The base-class flags are set before setupView so the screen is configured before any
        // view lookup; login is required and the screen belongs under the currency-pair order
        // setting root.
        setEnabledFXService(false);
        setShowSecondBar(false);
        setEnabledTopRightBtn(false);
        setRequireLogin(true);
        setRootScreenId(ScreenId.ORDER_SETTING_FOR_CUR_PAIR);

        setupView(bundle);
    }

    @Override
    public void onBackToPreviousScreen() {
        super.onBackToPreviousScreen();

        // Back, pause and destroy all save, so leaving the screen can write the same object more
        // than once; each write stores identical data.
        saveSetting();
    }

    @Override
    public void onPauseScreen() {
        super.onPauseScreen();

        saveSetting();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        saveSetting();
    }

    private void setupView(Bundle bundle){
        // Without a bundle no symbol is known, so no view is bound and no setting is chosen.
        if(bundle == null ) return;
        
        getThemeManager().setBgTable(findViewById(R.id.tb_setting_order_currency));
        getThemeManager().setBgTable(findViewById(R.id.table_auto_done));

        // The code is read as a string and compared as text in matchesSymbolCode.
        String symbolCode = bundle.getString(SYMBOL_CODE_KEY);
        //set Title
        setTitle(bundle.getString(SYMBOL_TEXT_KEY));
        //create button
        mLotNumber = (Button)findViewById(R.id.btn_lotNumber);
        mLotNumber.setOnClickListener(this);
        mSlippage = (Button)findViewById(R.id.btn_slippage);
        mSlippage.setOnClickListener(this);
        mLimitMargin = (Button)findViewById(R.id.btn_limitMargin);
        mLimitMargin.setOnClickListener(this);
        mTrailMargin = (Button)findViewById(R.id.btn_trailMargin);
        mTrailMargin.setOnClickListener(this);

        //Get symbol settings

        for (OrderSettings setting: getFXManager().getAppSettings().getCurrencyPairSettings()) {
            // The loop keeps the first entry whose symbolCode, written in decimal, equals the
            // bundle's code.
            if (matchesSymbolCode(symbolCode, setting)) {
                mCurrencyPairSetting = setting;
                break;
            }
        }

        // Listeners are attached before redraw runs, so the setChecked calls in redraw fire
        // onCheckedChanged, which writes the same values back into the setting.
        mAutoDoneOrderOnQuick = (CustomSwitchButton)findViewById(R.id.switch_auto_done_order_on_quick);
        mAutoDoneOrderOnQuick.setOnCheckedChangeListener(this);

        mAutoDoneOrderOnMarket = (CustomSwitchButton)findViewById(R.id.switch_auto_done_order_on_market);
        mAutoDoneOrderOnMarket.setOnCheckedChangeListener(this);

        mAutoDoneOrderOnStreaming = (CustomSwitchButton)findViewById(R.id.switch_auto_done_order_on_streaming);
        mAutoDoneOrderOnStreaming.setOnCheckedChangeListener(this);

        mAutoDoneOrderType1 = (CustomSegmentedGroup)findViewById(R.id.seg_auto_done_order_type_1);
        mAutoDoneOrderType1.doTheming();
        mAutoDoneOrderType1.setOnCheckedChangeListener(this);

        mAutoDoneOrderPips1 = (Button)findViewById(R.id.button_auto_done_order_pips_1);
        mAutoDoneOrderPips1.setOnClickListener(this);

        mAutoDoneOrderType2 = (CustomSegmentedGroup)findViewById(R.id.seg_auto_done_order_type_2);
        mAutoDoneOrderType2.doTheming();
        mAutoDoneOrderType2.setOnCheckedChangeListener(this);

        mAutoDoneOrderPips2 = (Button)findViewById(R.id.button_auto_done_order_pips_2);
        mAutoDoneOrderPips2.setOnClickListener(this);

        // 適用後の値を表示

        redraw();

        // The copy button opens an action sheet through onCopyAllClick, and the actual copy
        // happens in onCopyAllConfirmed.
        Button btn = (Button) findViewById(R.id.button_copy_to_all_currency_pairs);
        getThemeManager().formatOrderExecutionButton(btn);
        btn.setOnClickListener(v-> onCopyAllClick(CurrencyPairOrderDetailContentLayout.this, v));

        // Reset button
        Button resetButton = (Button) findViewById(R.id.button_reset);
        // Reset first asks for confirmation; resetSetting runs only on a yes.
        getThemeManager().formatOrderExecutionButton(resetButton);
        resetButton.setOnClickListener(v -> showResetConfirm(CurrencyPairOrderDetailContentLayout.this, v));
    }

    /**
     * Fills every control from mCurrencyPairSetting; it is called after setup and again after a
     * reset swaps in a new object.
     */
    private void redraw() {
        // 適用後の値を表示
        mLotNumber.setText(Integer.toString(mCurrencyPairSetting.orderQty));
        mSlippage.setText(Integer.toString(mCurrencyPairSetting.slippage));
        mLimitMargin.setText(Integer.toString(mCurrencyPairSetting.orderPricePips));
        mTrailMargin.setText(Integer.toString(mCurrencyPairSetting.adjPrice));
        mAutoDoneOrderOnQuick.setChecked(mCurrencyPairSetting.autoDoneOnQuick);
        mAutoDoneOrderOnMarket.setChecked(mCurrencyPairSetting.autoDoneOnOpenMarket);
        mAutoDoneOrderOnStreaming.setChecked(mCurrencyPairSetting.autoDoneOnOpenStreaming);

        // Order types are stored starting at 2, segment indexes start at 0
        String[] autoDoneOrderType = getResources().getStringArray(R.array.SETTING_AUTO_DONE_ORDER_TYPE_1);
        // Labels come from the string array; a child that does not exist is skipped, and a child
        // beyond the array's length keeps its layout text.
        for (int id = 0; id < autoDoneOrderType.length; id++) {
            RadioButton rb = (RadioButton) mAutoDoneOrderType1.getChildAt(id);
            if (rb != null){
                rb.setText(autoDoneOrderType[id]);
                // For example, a stored type of 4 gives 4 - 2 = 2, so the third button is checked,
                // and checking it fires onCheckedChanged for the group.
                if (id == mCurrencyPairSetting.autoDoneOrderTypes[0] - 2) rb.setChecked(true);
            }
        }

        mAutoDoneOrderPips1.setText(Integer.toString(mCurrencyPairSetting.autoDonePips[0]));

        autoDoneOrderType = getResources().getStringArray(R.array.SETTING_AUTO_DONE_ORDER_TYPE_2);
        for (int id = 0; id < autoDoneOrderType.length; id++) {
            RadioButton rb = (RadioButton) mAutoDoneOrderType2.getChildAt(id);
            if (rb != null){
                rb.setText(autoDoneOrderType[id]);
                // Checking a non-limit type in the first loop may already have forced
                // autoDoneOrderTypes[1] to 2 through the group listener, so in that case this loop
                // checks the first button, none.
                if (id == mCurrencyPairSetting.autoDoneOrderTypes[1] - 2) rb.setChecked(true);
            }
        }

        mAutoDoneOrderPips2.setText(Integer.toString(mCurrencyPairSetting.autoDonePips[1]));
    }

    /**
     * Four buttons read their current value from the displayed text, which redraw and
     * onRespondResultListener keep in step with the setting; the two pips buttons read the setting
     * directly.
     */
    @Override
    public void onClick(View v) {
        if (mClickedStatus == true) return;

        mClickedStatus = true;

        // The source id is remembered because the picker's answer arrives later, in a separate
        // callback.
        mPickerSourceId = v.getId();
        String title = "";
        int min = 0;
        int max = 0;
        int value = 0;
        
        try {
        	switch(v.getId()){
                case R.id.btn_lotNumber:
                    title = getString(R.string.SETTING_LABEL_ORDER_QTY);
                    min = 0;
                    max = 9999;
                    // 適用後の値を表示
                    value = Integer.parseInt(mLotNumber.getText().toString());
                    break;
                case R.id.btn_slippage:
                	title = getString(R.string.SETTING_LABEL_SLIPPAGE);
                	min = 0;
                	max = 999;
                    // 適用後の値を表示
                    value = Integer.parseInt(mSlippage.getText().toString());
                	break;
                case R.id.btn_limitMargin:
                	title = getString(R.string.SETTING_LABEL_ORDER_PRICE_PIPS);
                	min = 0;
                	max = 999999;
                    // 適用後の値を表示
                    value = Integer.parseInt(mLimitMargin.getText().toString());
                	break;
                case R.id.btn_trailMargin:
                	title = getString(R.string.SETTING_LABEL_ADJ_PRICE);
                	min = 0;
                	max = 999999;
                    // 適用後の値を表示
                    value = Integer.parseInt(mTrailMargin.getText().toString());
                	break;

                case R.id.button_auto_done_order_pips_1:
                    title = getResources().getString(R.string.SETTING_LABEL_AUTO_DONE_PIPS_1);
                    min = 0;
                    max = 999999;
                    value = mCurrencyPairSetting.autoDonePips[0];
                    break;

                case R.id.button_auto_done_order_pips_2:
                    title = getResources().getString(R.string.SETTING_LABEL_AUTO_DONE_PIPS_2);
                    min = 0;
                    max = 999999;
                    value = mCurrencyPairSetting.autoDonePips[1];
                    break;
                default:
                	return;
            }
            
            // The picker reports back to this object as PickerListener, through
            // onRespondResultListener or onCancelListener.
            this.showPicker( title, min, max, value, this, this.getContext());
        } catch(Exception e){
        	Log.e(TAG, "onClick exception: " + e.getMessage(), e );
        }
    }

	@Override
	public void onRespondResultListener(String result) {
		// Clearing the flag first lets the next tap open a picker again, whichever field this
		// answer goes to.
		mClickedStatus = false;
		
		int value = 0;
		// A null or empty answer is stored as 0; any other text is parsed as a decimal integer.
		if( result != null && result.length() > 0 ){
			value = Integer.parseInt(result);
		}
		
		TextView textView = null;
		
    	// mPickerSourceId chooses both the setting field that receives the value and the button
    	// that displays it.
    	switch(mPickerSourceId){
	    	case R.id.btn_lotNumber:
	    		mCurrencyPairSetting.orderQty = value;
	    		textView = mLotNumber;
	    		break;
	    	case R.id.btn_slippage:
	    		mCurrencyPairSetting.slippage = value;
	    		textView = mSlippage;
	    		break;
	    	case R.id.btn_limitMargin:
	    		mCurrencyPairSetting.orderPricePips = value;
                textView = mLimitMargin;
	    		break;
	    	case R.id.btn_trailMargin:
	    		mCurrencyPairSetting.adjPrice = value;
	    		textView = mTrailMargin;
	    		break;

            case R.id.button_auto_done_order_pips_1:
                mCurrencyPairSetting.autoDonePips[0] = value;
                textView = mAutoDoneOrderPips1;
                break;

            case R.id.button_auto_done_order_pips_2:
                mCurrencyPairSetting.autoDonePips[1] = value;
                textView = mAutoDoneOrderPips2;
                break;
    		default:
    			return;
    	}

        // The button shows the picker's string as received, not the parsed number.
        textView.setText(result);
	}

	@Override
	public void onCancelListener() {
		mClickedStatus = false;
	}

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        switch (radioGroup.getId()) {
            case R.id.seg_auto_done_order_type_1:
                switch (id) {
                    case R.id.seg_auto_done_order_type_1_limit:
                        mCurrencyPairSetting.autoDoneOrderTypes[0] = 2;
                        break;
                    case R.id.seg_auto_done_order_type_1_stop:
                        mCurrencyPairSetting.autoDoneOrderTypes[0] = 3;
                        break;
                    case R.id.seg_auto_done_order_type_1_trail:
                        mCurrencyPairSetting.autoDoneOrderTypes[0] = 4;
                        break;
                    default:
                        Log.w(TAG, "Invalid id on seg_auto_done_order_type_1. id=" + id);
                        break;
                }

                // The second order type is only selectable after a limit order
                if (mCurrencyPairSetting.autoDoneOrderTypes[0] == 2) {
                    // Choosing limit (2) makes all three second-group choices selectable again
                    // without changing the one that is checked.
                    findViewById(R.id.seg_auto_done_order_type_2_none).setEnabled(true);
                    findViewById(R.id.seg_auto_done_order_type_2_stop).setEnabled(true);
                    findViewById(R.id.seg_auto_done_order_type_2_trail).setEnabled(true);
                } else {
                    ((RadioButton)findViewById(R.id.seg_auto_done_order_type_2_none)).setChecked(true);
                    // The none button has just been checked, which through the second group's
                    // listener stores 2 in autoDoneOrderTypes[1] before the group is disabled; for
                    // example, picking stop (3) in the first group resets the second group to
                    // none.
                    findViewById(R.id.seg_auto_done_order_type_2_none).setEnabled(false);
                    findViewById(R.id.seg_auto_done_order_type_2_stop).setEnabled(false);
                    findViewById(R.id.seg_auto_done_order_type_2_trail).setEnabled(false);
                }

                break;

            case R.id.seg_auto_done_order_type_2:
                // In the second group none is 2, stop is 3 and trail is 4, the same code range the
                // first group uses.
                switch (id) {
                    case R.id.seg_auto_done_order_type_2_none:
                        mCurrencyPairSetting.autoDoneOrderTypes[1] = 2;
                        break;
                    case R.id.seg_auto_done_order_type_2_stop:
                        mCurrencyPairSetting.autoDoneOrderTypes[1] = 3;
                        break;
                    case R.id.seg_auto_done_order_type_2_trail:
                        mCurrencyPairSetting.autoDoneOrderTypes[1] = 4;
                        break;
                    default:
                        Log.w(TAG, "Invalid id on seg_auto_done_order_type_2. id=" + id);
                        break;
                }

                break;
            default:
                Log.w(TAG, "Invalid id on radioGroup. radioGroup.getId()=" + radioGroup.getId());
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Each switch writes its new checked state into the matching boolean; other ids are only
        // logged.
        switch (compoundButton.getId()) {
            case R.id.switch_auto_done_order_on_quick:
                mCurrencyPairSetting.autoDoneOnQuick = b;
                break;
            case R.id.switch_auto_done_order_on_market:
                mCurrencyPairSetting.autoDoneOnOpenMarket = b;
                break;
            case R.id.switch_auto_done_order_on_streaming:
                mCurrencyPairSetting.autoDoneOnOpenStreaming = b;
                break;
            default:
                Log.w(TAG, "Invalid id on compoundButton. compoundButton.getId()=" + compoundButton.getId());
                break;
        }
    }

    private void resetSetting() {
        // The defaults come from parsing an empty JSON object. The symbol code, sort order and
        // display flag carry over, and the order quantity becomes the symbol's
        // newOrderMinimumLimit cast to int.
        OrderSettings newSetting = OrderSettings.fromJson(new JSONObject());
        newSetting.symbolCode = mCurrencyPairSetting.symbolCode;
        newSetting.sortOrder = mCurrencyPairSetting.sortOrder;
        newSetting.orderQty = (int) ((SymbolInfo) getMainActivity().raptor.symbolTable.symbolsById.get(mCurrencyPairSetting.symbolCode)).newOrderMinimumLimit;
        newSetting.display = mCurrencyPairSetting.display;

        AppSettings appSettings = getFXManager().getAppSettings();
        List<OrderSettings> currencyPairSettings = appSettings.getCurrencyPairSettings();

        // The search uses matchesSavedSetting, which reads the current mCurrencyPairSetting, so it
        // must run before that field is replaced below.
        int index = -1;
        for (int i = 0; i < currencyPairSettings.size(); i++) {
            if (matchesSavedSetting(this, currencyPairSettings.get(i))) {
                index = i;
                break;
            }
        }
        // The list is updated but not persisted here; saveSetting writes it when the screen is
        // left, paused or destroyed.
        currencyPairSettings.set(index, newSetting);

        mCurrencyPairSetting = newSetting;

        redraw();

        showErrorDialog(null, getString(R.string.SETTING_RESET_DONE_MESSAGE), getString(R.string.ALERTVIEW_BUTTON_CLOSE), null);
    }

    private void saveSetting(){
        // The slot is found by the symbol code of the edited setting; the object is stored there
        // and the whole list is persisted.
        AppSettings appSettings = getFXManager().getAppSettings();
        List<OrderSettings> currencyPairSettings = appSettings.getCurrencyPairSettings();

        int index = -1;
        for (int i = 0; i < currencyPairSettings.size(); i++) {
            if (matchesSavedSetting(this, currencyPairSettings.get(i))) {
                index = i;
                break;
            }
        }
        currencyPairSettings.set(index, mCurrencyPairSetting);

        // Save app settings
        appSettings.saveCurrencyPairs(currencyPairSettings);
    }

    /**
     * Static and given the layout explicitly; the listener calls resetSetting only on the confirm
     * action, and cancel does nothing.
     */
    public static void showResetConfirm(final CurrencyPairOrderDetailContentLayout layout, View v) {
        ConfirmDialogListener dialogListener = new ConfirmDialogListener() {
            @Override
            public void onConfirmAction() {
                layout.resetSetting();
            }

            @Override
            public void onCancelAction() {}
        };

        layout.getMainActivity().getHelper().showConfirmDialog(null,
                layout.getString(R.string.SETTING_RESET_CONFIRM_MESSAGE), layout.getString(R.string.YES),
                layout.getString(R.string.NO), dialogListener);
    }

    public static boolean matchesSymbolCode(String symbolCode, OrderSettings settings) {
        // The int code is compared in decimal text, so symbolCode 12 matches "12" but not "012".
        return Integer.toString(settings.symbolCode).equals(symbolCode);
    }

    public static boolean matchesSavedSetting(CurrencyPairOrderDetailContentLayout layout, OrderSettings otherSettings) {
        // Two settings are taken as the same pair when their symbol codes are equal, whatever
        // their other fields.
        return otherSettings.symbolCode == layout.mCurrencyPairSetting.symbolCode;
    }

    /**
     * Index 0 is the single option listed by onCopyAllClick; index 1 does nothing. The ten order
     * fields of this screen's setting are copied into every entry, including this pair's own,
     * while symbolCode, sortOrder and display stay as they were.
     */
    public static void onCopyAllConfirmed(CurrencyPairOrderDetailContentLayout layout, DialogInterface dialog, int index) {
        switch (index) {
            case 0:
                AppSettings appSettings = layout.getFXManager().getAppSettings();
                List<OrderSettings> currencyPairSettings = appSettings.getCurrencyPairSettings();

                for (int i = 0; i < currencyPairSettings.size(); i++) {
                    OrderSettings currencyPairSetting = currencyPairSettings.get(i);
                    currencyPairSetting.adjPrice = layout.mCurrencyPairSetting.adjPrice;
                    currencyPairSetting.autoDoneOrderMethod = layout.mCurrencyPairSetting.autoDoneOrderMethod;
                    currencyPairSetting.autoDoneOrderTypes = layout.mCurrencyPairSetting.autoDoneOrderTypes;
                    currencyPairSetting.autoDonePips = layout.mCurrencyPairSetting.autoDonePips;
                    currencyPairSetting.autoDoneOnOpenMarket = layout.mCurrencyPairSetting.autoDoneOnOpenMarket;
                    currencyPairSetting.autoDoneOnOpenStreaming = layout.mCurrencyPairSetting.autoDoneOnOpenStreaming;
                    currencyPairSetting.autoDoneOnQuick = layout.mCurrencyPairSetting.autoDoneOnQuick;
                    currencyPairSetting.orderPricePips = layout.mCurrencyPairSetting.orderPricePips;
                    currencyPairSetting.orderQty = layout.mCurrencyPairSetting.orderQty;
                    currencyPairSetting.slippage = layout.mCurrencyPairSetting.slippage;
                }

                // Save app settings
                appSettings.saveCurrencyPairs(currencyPairSettings);

                // The completion notice is shown with the error-dialog helper: no title and a
                // single close button.
                layout.showErrorDialog(null, layout.getString(R.string.SETTING_FOR_ALL_DONE_MESSAGE), layout.getString(R.string.ALERTVIEW_BUTTON_CLOSE), null);

                break;
            case 1:
                // Do nothing
                break;
        }
    }

    public static void onCopyAllClick(CurrencyPairOrderDetailContentLayout layout, View view) {
        // The sheet lists one titled option, and the choice is passed to a DialogClickDispatcher
        // built with 1 and this layout.
        layout.displayActionSheet(new String[]{layout.getString(R.string.SETTING_FOR_ALL_BUTTON_TITLE)}, new DialogClickDispatcher(1, layout), layout.getThemeManager());
    }
}
