/*
 * Binds one list to several currency and indicator callbacks selected by taskId. As an event
 * listener it appends currency codes or Currency objects, or folds a Tuple2 into the list through
 * MACDCalc. As a CalcUtil step function it derives a value for index idx from the list and a
 * PriceBounds. The list is stored without copying, so every change lands in the caller's list.
 */
package app.settings;

import app.logging.TypedEventListener;

import app.trading.Currency;
import app.trading.PriceBounds;

import java.util.List;

import jp.ralvovik.v2.ui.newchart.technical.CalcUtil;
import jp.ralvovik.v2.ui.newchart.technical.DMICalc;
import jp.ralvovik.v2.ui.newchart.technical.MACDCalc;
import jp.ralvovik.v2.ui.newchart.technical.ULTIMATEOSCCalc;
import jp.ralvovik.v2.util.Tuple2;

/**
 * One class serves several calculations. onEvent() handles ids 0, 1 and 3, and every other id goes
 * to addDifference. step() handles id 2, and every other id goes to trueRangePair.
 */
public final class IndicatorAdder implements TypedEventListener, CalcUtil.IforwardIt {
    public final int taskId;
    public final List list;

    public IndicatorAdder(List list, int flag) {
        this.taskId = flag;
        this.list = list;
    }

    @Override
    public final void onEvent(Object value) {
        switch (this.taskId) {
            case 0:
                // value must be a Currency, or the cast throws ClassCastException.
                this.list.add(((Currency) value).code);
                return;
            case 1:
                // Any object whose toString is a currency code works here, and a null value throws
                // NullPointerException.
                this.list.add(Currency.fromCode(value.toString()));
                return;
            case 3:
                MACDCalc.subtractDifference(this.list, (Tuple2) value);
                return;
            default:
                MACDCalc.addDifference(this.list, (Tuple2) value);
                return;
        }
    }

    @Override
    public final Object step(int idx, Object bounds) {
        switch (this.taskId) {
            case 2:
                return DMICalc.movementAt(this.list, idx, (PriceBounds) bounds);
            default:
                return ULTIMATEOSCCalc.trueRangePair(this.list, idx, (PriceBounds) bounds);
        }
    }
}
