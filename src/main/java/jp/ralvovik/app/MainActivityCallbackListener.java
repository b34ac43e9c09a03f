/*
 * Forwards logging events to one of two MainActivity handlers chosen by kind. Kind 0 goes to the
 * push-status handler, and every other value goes to the fatal-error handler.
 */
package jp.ralvovik.app;

import app.logging.Event;
import app.logging.EventListener;

public final class MainActivityCallbackListener implements EventListener {

  public final int kind;
  public final MainActivity activity;

  public MainActivityCallbackListener(MainActivity activity, int kind) {
    this.kind = kind;
    this.activity = activity;
  }

  @Override
  public final void onEvent(Event event) {
    // The kind is fixed at construction, so one instance always takes the same branch.
    switch (this.kind) {
      case 0:
        MainActivity.handlePushStatusEvent(activity, event);
        break;
      default:
        MainActivity.handleFatalErrorEvent(activity, event);
    }
  }
}
