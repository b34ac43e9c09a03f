package jp.ralvovik.v2.ui.specified_rate_setting_pns.layout;

import app.settings.OrderSettings;
import app.trading.Listener;
import app.trading.SimpleDate;
import app.trading.SymbolInfo;
import app.trading.Transformer;
import app.logging.Filter;

import jp.ralvovik.ui.DateViewListener;
import jp.ralvovik.v2.ui.common.CurrencyPairPopoverHelper;

/**
 * One class serves several callbacks. Mode chooses the branch only for onResolve and accept; the
 * other callbacks ignore it.
 */
public final class ArrivalContentListener implements Transformer, Listener, Filter, CurrencyPairPopoverHelper.OnSelectedCurrencyPairListener, DateViewListener {
    public final int mode;
    public final SpecifiedRateSettingPnsDetailArrivalContentLayout layout;

    public ArrivalContentListener(SpecifiedRateSettingPnsDetailArrivalContentLayout screen, int mode) {
        this.mode = mode;
        this.layout = screen;
    }

    @Override
    public final Object onResolve(Object o) {
        int mode = this.mode;
        SpecifiedRateSettingPnsDetailArrivalContentLayout layout = this.layout;
        // In onResolve, mode 0 is the load response and any other mode is the confirm-and-update response.
        switch (mode) {
            case 0:
                return SpecifiedRateSettingPnsDetailArrivalContentLayout.callHandleLoadResult(layout, o);
            default:
                return SpecifiedRateSettingPnsDetailArrivalContentLayout.callHandleRetry(layout, o);
        }
    }

    @Override
    public final void accept(Object o) {
        int mode = this.mode;
        SpecifiedRateSettingPnsDetailArrivalContentLayout layout = this.layout;
        // In accept, mode 1 is the load failure and any other mode is the confirm-and-update failure.
        switch (mode) {
            case 1:
                SpecifiedRateSettingPnsDetailArrivalContentLayout.callHandleLoadSuccess(layout, o);  return;
            default:
                SpecifiedRateSettingPnsDetailArrivalContentLayout.callHandleConfirmResult(layout, o);  return;
        }

    }

    @Override
    public final void onDateChanged(SimpleDate date) {
        SpecifiedRateSettingPnsDetailArrivalContentLayout.callApplyExpireDate(layout, date);
    }

    @Override
    public final boolean test(Object o) {
        boolean b = SpecifiedRateSettingPnsDetailArrivalContentLayout.callIsMySymbol(layout, (OrderSettings)o);
        return b;
    }

    @Override
    public final void onSelectedCurrencyPair(SymbolInfo symbolInfo) {
        SpecifiedRateSettingPnsDetailArrivalContentLayout.callApplySymbol(layout,symbolInfo);
    }

}
