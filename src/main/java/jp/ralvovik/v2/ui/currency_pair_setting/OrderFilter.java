package jp.ralvovik.v2.ui.currency_pair_setting;

import app.di.ServiceLocator;
import app.factory.ComponentFactory;
import jp.ralvovik.v2.ui.newchart.technical.CalcUtil;
import jp.ralvovik.v2.ui.newchart.technical.RVICalc;

/**
 * One callback object for two uses, chosen by kind: kind 0 is a component factory that gives the
 * object it holds; kind 3 turns each RVI value of RVICalc into a decimal.
 */
public final class OrderFilter implements ComponentFactory, CalcUtil.IforwardIt {
    public final int kind;
    public final Object target;

    public OrderFilter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object create(ServiceLocator locator) {
        return this.target;
    }

    @Override
    public Object step(int index, Object item) {
        return RVICalc.rviDecimalOf((RVICalc) this.target, index, (Double) item);
    }
}
