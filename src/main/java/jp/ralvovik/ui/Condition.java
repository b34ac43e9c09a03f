/*
 * Search condition that can be cleared, shown as text and saved to a Bundle.
 */
package jp.ralvovik.ui;

import android.os.Bundle;

import app.trading.TradingClient;

public interface Condition
{
    void clear();
    String getText(TradingClient raptor);
    boolean isNotSet();
    Bundle toBundle();
}
