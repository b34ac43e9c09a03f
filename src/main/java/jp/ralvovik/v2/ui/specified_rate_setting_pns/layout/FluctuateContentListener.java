/*
 * Adapts the fluctuation layout's request callbacks to the trading client's listener interfaces,
 * with mode picking the handler. The registration request uses mode 0 for onResolve and mode 1 for
 * accept, while the settings fetch uses modes 3 and 4, which both fall into the default branches.
 */
package jp.ralvovik.v2.ui.specified_rate_setting_pns.layout;

import app.trading.Listener;
import app.trading.Transformer;
import app.logging.Filter;

public final class FluctuateContentListener implements Transformer, Listener, Filter {
    public final int mode;
    public final SpecifiedRateSettingPnsDetailFluctuateContentLayout layout;

    public FluctuateContentListener(SpecifiedRateSettingPnsDetailFluctuateContentLayout screen, int mode) {
        this.mode = mode;
        this.layout = screen;
    }

    @Override
    public final Object onResolve(Object o) {
        int mode = this.mode;
        SpecifiedRateSettingPnsDetailFluctuateContentLayout layout = this.layout;
        switch (mode) {
            case 0:
                return layout.onConfirmRequest(o);
            default:
                return layout.onRangeRequest(o);
        }
    }

    @Override
    public final void accept(Object o) {
        int mode = this.mode;
        SpecifiedRateSettingPnsDetailFluctuateContentLayout layout = this.layout;
        switch (mode) {
            case 1:
                layout.onConfirmFailure(o);
                return;
            default:
                layout.onRangeFailure(o);
                return;
        }
    }

    @Override
    public final boolean test(Object o) {
        // The argument must be an Integer symbol code; any other type throws ClassCastException.
        boolean b = layout.isCurrencyPairSupported((Integer)o);
        return b;
    }

}
