/*
 * OrderFactory that builds one cancel request per index over a fixed array of setting ids: kind 0
 * cancels arrival settings, any other kind rate-range settings. The index goes straight to
 * RateNotificationSender, which returns null once it is past the last id.
 */
package jp.ralvovik.v2.ui.specified_rate_setting_pns;

import app.trading.OrderFactory;
import app.trading.Promise;
import app.trading.TradingClient;

public final class RateNotificationRequest implements OrderFactory {
  public final TradingClient session;
  public final int kind;
  public final String[] ids;

  public RateNotificationRequest(String[] ids, TradingClient session, int kind) {
    this.kind = kind;
    this.ids = ids;
    this.session = session;
  }

  @Override
  public final Promise create(int index) {
    switch (kind) {
      case 0:
        {
          return RateNotificationSender.createCancelRateArriveRequest(ids, session, index);
        }
      default:
        {
          return RateNotificationSender.createCancelRateRangeRequest(ids, session, index);
        }
    }
  }
}
