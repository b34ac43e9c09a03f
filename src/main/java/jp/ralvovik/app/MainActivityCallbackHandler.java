/*
 * Holds a MainActivity and a Runnable so that both callback interfaces can hand their incoming
 * value, plus that pair, to MainActivity's static handlers. onResolve returns whatever the version
 * check yields, and accept posts the update offer.
 */
package jp.ralvovik.app;

import app.trading.Listener;
import app.trading.Transformer;

public final class MainActivityCallbackHandler implements Transformer, Listener {

  public final MainActivity activity;
  public final Runnable callback;

  @Override
  public final Object onResolve(Object instance) {
    return MainActivity.checkAppVersionAndProceed(instance, this.callback, this.activity);
  }

  @Override
  public final void accept(Object instance) {
    MainActivity.postUpdateOfferOnUiThread(instance, this.callback, this.activity);
  }

  public MainActivityCallbackHandler(MainActivity activity, Runnable callback) {
    this.activity = activity;
    this.callback = callback;
  }
}
