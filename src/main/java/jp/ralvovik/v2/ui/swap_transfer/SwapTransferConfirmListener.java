/*
 * Lets the confirm screen act as both a result transformer and a response listener. Resolved raw
 * results are mapped through its swap-success dispatch, and accepted content goes to its
 * swap-response dispatch.
 */
package jp.ralvovik.v2.ui.swap_transfer;

import app.trading.Listener;
import app.trading.Transformer;

public final class SwapTransferConfirmListener implements Transformer, Listener {
   public final SwapTransferConfirmViewLayout layout;

   @Override
   public final Object onResolve(Object rawResults) {
      return SwapTransferConfirmViewLayout.dispatchSwapSuccess(this.layout, rawResults);
   }

   @Override
   public final void accept(Object content) {
      SwapTransferConfirmViewLayout.dispatchSwapResponse(this.layout, content);
   }

   public SwapTransferConfirmListener(SwapTransferConfirmViewLayout layout) {
      this.layout = layout;
   }
}
