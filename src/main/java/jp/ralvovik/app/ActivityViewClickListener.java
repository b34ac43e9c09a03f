/*
 * Routes view clicks by kind. Kind 0 passes owner as a MainActivity and extra as a Runnable to
 * MainActivity's update-offer button handler. Any other kind passes them as a MainActivityHelper
 * and an UpdateOfferDialog to UpdateOfferDialog's Play Store handler.
 */
package jp.ralvovik.app;

import android.view.View;

public final class ActivityViewClickListener implements View.OnClickListener {

  public final int kind;
  public final Object owner;
  public final Object extra;

  public ActivityViewClickListener(int kind, Object owner, Object extra) {
    this.kind = kind;
    this.owner = owner;
    this.extra = extra;
  }

  @Override
  public final void onClick(View view) {
    switch (this.kind) {
      case 0:
        MainActivity.onUpdateOfferButtonClick(((MainActivity) owner), (Runnable) extra, view);
        break;
      // Every kind except 0 lands here, not just 1, so owner and extra must then hold those two
      // types or the casts throw ClassCastException.
      default:
        UpdateOfferDialog.onPlayStoreClick((MainActivityHelper) owner, (UpdateOfferDialog) extra, view);
    }
  }
}
