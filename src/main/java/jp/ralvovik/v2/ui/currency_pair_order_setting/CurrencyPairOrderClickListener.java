/*
 * Passes each list item click on to CurrencyPairOrderContentLayout.setItemClick, along with the
 * same SymbolInfo list the adapter shows, so the clicked position resolves to a pair.
 */
package jp.ralvovik.v2.ui.currency_pair_order_setting;

import android.view.View;
import android.widget.AdapterView;

import app.trading.SymbolInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards item clicks of the currency pair list to the content layout.
 */
public final class CurrencyPairOrderClickListener implements AdapterView.OnItemClickListener {

    public final CurrencyPairOrderContentLayout layout;
    public final List<SymbolInfo> cpList;

    public CurrencyPairOrderClickListener(CurrencyPairOrderContentLayout layout, ArrayList<SymbolInfo> cpList) {
        this.layout = layout;
        this.cpList = cpList;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // From the adapter, parent and itemView arrive as null and id as -1, so only position
        // carries information.
        layout.setItemClick(cpList, parent, itemView, position, id);
    }
}
