/*
 * Lists the currency pairs whose order settings are marked for display, opens a detail screen when
 * one is tapped, and can reset every pair's order settings to defaults after the user confirms.
 * onCreateContentLayout builds the pair list once and gives that same list to both the adapter and
 * the click listener, so a click position indexes straight back into it. A click flag stops
 * repeated taps from opening several detail screens, and onResumeScreen clears it when this screen
 * returns. The constructor fixes the screen id, title and bar options and requires login.
 */
package jp.ralvovik.v2.ui.currency_pair_order_setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import app.settings.OrderSettings;

import app.trading.SymbolInfo;
import app.trading.TradingClient;

import java.util.ArrayList;
import java.util.List;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.ui.ViewClickDispatcher;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.ui.common.layout.CustomListView;
import jp.ralvovik.v2.ui.currency_pair_order_setting.adapter.CurrencyPairOrderAdapter;
import jp.ralvovik.v2.ui.currency_pair_order_setting.layout.CurrencyPairOrderDetailContentLayout;
import jp.ralvovik.v2.ui.dialogs.listener.ConfirmDialogListener;

import org.json.JSONObject;

@SuppressLint("ViewConstructor")
public class CurrencyPairOrderContentLayout extends BaseContentGroupLayout {

    private CurrencyPairOrderAdapter mCurrencyOrderAdapter;
    private CustomListView mListView;

    /**
     * Set to DETAIL by the first click and cleared only in onResumeScreen; while it is set,
     * setItemClick returns at once.
     */
    private int mClickedStatus = CLICKED_STATUS_NONE;
    private static final int CLICKED_STATUS_NONE = -1;
    private static final int CLICKED_STATUS_DETAIL = 0;

    public CurrencyPairOrderContentLayout(MainActivity activity) {
        super(activity);

        setEnabledFXService(false);
        setRootScreenId(ScreenId.ORDER_SETTING_FOR_CUR_PAIR);
        setTitle(R.string.MENUITEM_ORDER_FOR_CURRENCY_PAIR_SETTING);
        setShowSecondBar(false);
        setEnabledTopRightBtn(false);
        setRequireLogin(true);
    }

    /**
     * Opens the detail screen for the clicked currency pair.
     * Further clicks are ignored until the screen is resumed.
     */
    public void setItemClick(List<SymbolInfo> cpList, AdapterView<?> parent, View itemView, int position, long id) {
        // Stops a second tap, such as a quick double tap, from opening another detail screen
        // before this one has been left.
        if (mClickedStatus == CLICKED_STATUS_DETAIL) return;
        mClickedStatus = CLICKED_STATUS_DETAIL;

        // position must be a valid index into cpList, which is the list built in
        // onCreateContentLayout, so indices match the rows.
        SymbolInfo mSymbolInfo = cpList.get(position);
        Bundle mBundle = new Bundle();
        mBundle.putString("symbol_code_key", mSymbolInfo.symbolCodeText);
        mBundle.putString("symbol_text_key", mSymbolInfo.symbolText);

        CurrencyPairOrderDetailContentLayout detailLayout = new CurrencyPairOrderDetailContentLayout(getMainActivity(), mBundle);
        openNextScreen(detailLayout, null);
    }


    /**
     * Adds the currency pair of the given order setting to the result list
     * when it is known and marked for display.
     *
     * @param raptor     the trading client holding the symbol table
     * @param resultList the list receiving the currency pairs
     * @param os         the order setting to check
     */
    public static void collectActivePairs(final TradingClient raptor, final List<SymbolInfo> resultList,
                                            final OrderSettings os) {
        // A pair missing from the trading client's symbol table is dropped even when display is
        // true, so the result holds only pairs that resolve.
        SymbolInfo mCPInfo = raptor.symbolTable.getById(os.symbolCode);
        if (mCPInfo != null && os.display) {
            resultList.add(mCPInfo);
        }
    }

    /**
     * Rebuilds each stored pair setting from default values and saves the whole list in place of
     * the old one; only symbolCode, sortOrder and display carry over.
     */
    private void resetAllSetting() {
        final ArrayList<OrderSettings> osList = getFXManager().getAppSettings().getCurrencyPairSettings();
        final ArrayList<OrderSettings> newList = new ArrayList<>();

        for (OrderSettings os : osList) {
            // default setService for new orderSettingList
            // parse JSONObject to OrderSettings.class.
            final OrderSettings newOS = OrderSettings.fromJson(new JSONObject());
            newOS.symbolCode = os.symbolCode;
            newOS.sortOrder = os.sortOrder;
            final SymbolInfo symbolInfo = getMainActivity().raptor.symbolTable.getById(os.symbolCode);
            if (symbolInfo != null) {
                // The cast truncates toward zero, e.g. a minimum limit of 1000.0 gives 1000 and
                // 1500.7 gives 1500; a symbol not in the table keeps the quantity fromJson
                // produced.
                newOS.orderQty = (int)symbolInfo.newOrderMinimumLimit;
            }

            // keep display status.
            newOS.display = os.display;
            newList.add(newOS);
        }
        getFXManager().getAppSettings().saveCurrencyPairs(newList);
        // The done message goes through the error dialog helper, only after saving, with a single
        // close button.
        showErrorDialog(null, getString(R.string.SETTING_RESET_DONE_MESSAGE),
                getString(R.string.ALERTVIEW_BUTTON_CLOSE), null);
    }


    /**
     * Reset All Orders Setting Handle
     */
    public void handleResetClick(final View view) {
        // Nothing changes until the user confirms; cancelling leaves every setting as it was.
        getMainActivity().getHelper().showConfirmDialog(
                null,
                getString(R.string.SETTING_RESET_CONFIRM_MESSAGE),
                getString(R.string.YES),
                getString(R.string.NO),
                new ConfirmDialogListener() {
                    @Override
                    public void onConfirmAction() {
                        resetAllSetting();
                    }

                    @Override
                    public void onCancelAction() {
                    }
                }
        );
    }

    @Override
    public void onResumeScreen() {
        super.onResumeScreen();

        // Allows item clicks again once the user is back on this screen.
        if (mClickedStatus == CLICKED_STATUS_DETAIL) {
            mClickedStatus = CLICKED_STATUS_NONE;
        }
    }

    @Override
    public View onCreateContentLayout(Bundle savedInstanceState) {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = mInflater.inflate(R.layout.currency_pair_order, null);

        mListView = (CustomListView) contentView.findViewById(R.id.list_currency_order);
        getThemeManager().setBgTable(mListView);

        //List view Content
        final ArrayList<SymbolInfo> cpList = new ArrayList<>();
        final TradingClient raptor = getMainActivity().raptor;
        // Settings returned as displayed are checked again by collectActivePairs, which also drops
        // unknown symbols; row order follows the order returned here.
        for (OrderSettings os : getFXManager().getAppSettings().getDisplayedCurrencyPairs()) {
            collectActivePairs(raptor, cpList, os);
        }
        mCurrencyOrderAdapter = new CurrencyPairOrderAdapter(getContext(), cpList);
        // The listener gets the same cpList instance as the adapter, so a row position maps to the
        // same SymbolInfo in both.
        mCurrencyOrderAdapter.setOnItemClick(new CurrencyPairOrderClickListener(this, cpList));
        mListView.setAdapter(mCurrencyOrderAdapter);

        // reset button
        Button btReset = (Button) contentView.findViewById(R.id.button_reset_all);
        getThemeManager().formatOrderExecutionButton(btReset);
        btReset.setOnClickListener(new ViewClickDispatcher(12, this));
        return contentView;
    }

}
