/*
 * Row view contract for binding a symbol, updating its rate and reporting ask-side touches.
 */
package jp.ralvovik.v2.ui.rate.layout;

import app.trading.Rate;
import app.trading.SymbolInfo;

public interface RateListItem {

    SymbolInfo getCP();

    void setCP(SymbolInfo symbol);
    void setRate(Rate rate);
    boolean isTouchOnAskLayout();
}
