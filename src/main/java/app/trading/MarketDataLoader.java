/*
 * Runs the login sequence for one client with the given credentials, and keeps the result object
 * that MarketConditionCallback updates and publishes.
 */
package app.trading;

import app.task.PopoverSelectListener;

public final class MarketDataLoader implements Runnable {
  public final TradingClient state;
  public final String loginId;
  public final String password;
  public final EventRelay callback;
  public LoginSession result;
  public MarketDataLoader(TradingClient state, String loginId, String password, EventRelay callback) {
    this.state = state;
    this.loginId = loginId;
    this.password = password;
    this.callback = callback;
  }
  /**
   * Starts the request from PopoverSelectListener, then runs SettingsFetchCallback steps 0 and 1
   * and MarketConditionCallback in order. A second MarketConditionCallback is set as receiver of
   * the last promise.
   */
  @Override
  public final void run() {
    ((Promise)new PopoverSelectListener(this, this.loginId, this.password, 6).onResolve(null)).then(new SettingsFetchCallback(this, 0)).then(new SettingsFetchCallback(this, 1)).then(new MarketConditionCallback(this, this.callback)).receiver = new MarketConditionCallback(this, this.callback);
  }
}
