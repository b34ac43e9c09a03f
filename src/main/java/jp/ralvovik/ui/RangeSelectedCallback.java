/*
 * Receives the side, rate, quantity and controller chosen by a range selection.
 */
package jp.ralvovik.ui;

import app.trading.Rate;
import app.trading.FixedDecimal;
import app.trading.Side;
import app.logging.RateController;

public interface RangeSelectedCallback
{
    void onRangeSelected(Side side, Rate rate, FixedDecimal quantity, RateController controller);
}
