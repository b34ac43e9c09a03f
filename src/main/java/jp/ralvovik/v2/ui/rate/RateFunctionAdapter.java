/*
 * Filter whose select reads an int from an object using an extractor chosen by a fixed kind, and
 * whose test checks a Position with a visibility predicate. Kinds 1 to 3 expect OrderSettings, and
 * any other kind expects an Integer.
 */
package jp.ralvovik.v2.ui.rate;

import app.settings.OrderSettings;

import app.trading.Position;

import jp.ralvovik.v2.ui.specified_rate_setting.layout.SpecifiedRateSettingDetailContentLayout;
import jp.ralvovik.v2.ui.specified_rate_setting_pns.layout.SpecifiedRateSettingPnsDetailArrivalContentLayout;
import jp.ralvovik.v2.ui.specified_rate_setting_pns.layout.SpecifiedRateSettingPnsDetailFluctuateContentLayout;
import jp.ralvovik.v2.ui.swap_transfer.SwapTransferListContentLayout;

import app.logging.Filter;

public final class RateFunctionAdapter implements Filter {
    public final int kind;

    public RateFunctionAdapter(int kind) {
        this.kind = kind;
    }

    /**
     * Kind 1 is what RateContentLayout.getMySymbolCodes uses; passing an object of the wrong type
     * for the kind fails the cast.
     */
    public final int select(Object settings) {
        switch (kind) {
            case 1:
                return RateContentLayout.getSymbolCode((OrderSettings) settings);
            case 2:
                return SpecifiedRateSettingDetailContentLayout.getSymbolCode((OrderSettings) settings);
            case 3:
                return SpecifiedRateSettingPnsDetailArrivalContentLayout.getSymbolCode((OrderSettings) settings);
            default:
                return SpecifiedRateSettingPnsDetailFluctuateContentLayout.toRateCode((Integer) settings);
        }
    }

    @Override
    public final boolean test(Object position) {
        // test ignores kind and expects a Position.
        return SwapTransferListContentLayout.isVisibleOrder((Position) position);
    }
}
