/*
 * Bridges the currency-pair popover and one EditText: test casts its argument to SymbolInfo and
 * checks that its symbolText equals the field's text, and a popover selection writes that
 * symbolText into the field, both through the fluctuation layout's static helpers.
 */
package jp.ralvovik.v2.ui.specified_rate_setting_pns.layout;

import android.widget.EditText;

import app.trading.SymbolInfo;

import jp.ralvovik.v2.ui.common.CurrencyPairPopoverHelper;

import app.logging.Filter;

public final class CurrencyPairListener implements Filter, CurrencyPairPopoverHelper.OnSelectedCurrencyPairListener {
    public final EditText text;

    public CurrencyPairListener(EditText editText) {
        this.text = editText;
    }

    @Override
    public final boolean test(Object o) {
        boolean b = SpecifiedRateSettingPnsDetailFluctuateContentLayout.matchesCurrencyPair(text, (SymbolInfo)o);
        return b;
    }

    @Override
    public final void onSelectedCurrencyPair(SymbolInfo symbolInfo) {
        SpecifiedRateSettingPnsDetailFluctuateContentLayout.setCurrencyText(text, symbolInfo);
    }

}
