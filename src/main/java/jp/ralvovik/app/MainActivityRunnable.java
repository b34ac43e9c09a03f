/*
 * Runnable that calls one of five MainActivity static methods chosen by kind: 0 logs out on stop,
 * 1 handles a Wi-Fi/mobile change, 2 starts the first init task, 3 logs out on resume, and
 * anything else shows the forced update offer dialog.
 */
package jp.ralvovik.app;

public final class MainActivityRunnable implements Runnable {

  public final int kind;
  public final MainActivity activity;

  public MainActivityRunnable(MainActivity activity, int kind) {
    this.kind = kind;
    this.activity = activity;
  }

  @Override
  public final void run() {
    switch (this.kind) {
      case 0:
        MainActivity.logoutOnStop(activity);
        break;
      case 1:
        MainActivity.onWifiMobileChanged(activity);
        break;
      case 2:
        MainActivity.startFirstInitTask(activity);
        break;
      case 3:
        MainActivity.logoutOnResume(activity);
        break;
      default:
        MainActivity.invokeShowForceUpdateOfferDialog(activity);
    }
  }
}
