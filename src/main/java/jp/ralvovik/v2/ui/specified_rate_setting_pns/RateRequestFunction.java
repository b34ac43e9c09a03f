/*
 * Serves two roles through three untyped fields: as an OrderFactory it builds enable requests, and
 * as a Transformer it hands a resolved entry to a model or to the layout. Casts happen at call
 * time, so the field contents must match the role and kind.
 */
package jp.ralvovik.v2.ui.specified_rate_setting_pns;

import app.trading.OrderFactory;
import app.trading.Promise;
import app.trading.TradingClient;
import app.trading.Transformer;

import java.util.List;

/**
 * The fields mean different things per use. For create() they are the id array, the TradingClient and
 * the effective flag.
 */
public final class RateRequestFunction implements Transformer, OrderFactory {
  public final int kind;
  public final Object ids, session, rate;

  public RateRequestFunction(Object ids, Object session, Object rate, int kind) {
    this.kind = kind;
    this.ids = ids;
    this.session = session;
    this.rate = rate;
  }

  @Override
  public final Promise create(int id) {
    return RateNotificationSender.createEnableRateRangeRequest(
        (String[]) ids, (TradingClient) session, (String) rate, id);
  }

  @Override
  public final Object onResolve(Object entry) {
    // Kind 0 reads ids as a RateRangeModel, session as the TradingClient and rate as an
    // UpdateTimer; any other kind reads them as the layout, a List and a String.
    switch (kind) {
      case 0:
        {
          return ((SpecifiedRateSettingPnsContentLayout.RateRangeModel) ids).onRateRangeResponse((TradingClient) session, (UpdateTimer) rate, entry);
        }
      default:
        {
          return ((SpecifiedRateSettingPnsContentLayout) ids).onUpdateEffectiveFlagPosted((List) session, (String) rate, entry);
        }
    }
  }
}
