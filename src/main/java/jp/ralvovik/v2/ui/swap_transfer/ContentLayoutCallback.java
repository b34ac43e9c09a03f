/*
 * Feeds events into the swap transfer list screen. Mode 0 routes them to its connection handler
 * and any other mode to its order handler. The list screen subscribes one instance of each while
 * it is resumed.
 */
package jp.ralvovik.v2.ui.swap_transfer;

import app.logging.Event;
import app.logging.EventListener;

public final class ContentLayoutCallback implements EventListener {
   public final int mode;
   public final SwapTransferListContentLayout layout;

   @Override
   public final void onEvent(Event event) {
      int mode = this.mode;
      SwapTransferListContentLayout layout = this.layout;
      switch(mode) {
      case 0:
         SwapTransferListContentLayout.forwardConnectionEvent(layout, event);
         return;
      default:
         SwapTransferListContentLayout.forwardOrderEvent(layout, event);
      }
   }

   public ContentLayoutCallback(SwapTransferListContentLayout layout, int mode) {
      this.mode = mode;
      this.layout = layout;
   }
}
