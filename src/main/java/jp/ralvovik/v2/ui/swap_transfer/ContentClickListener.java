/*
 * Dispatches a click to one of two screens chosen by mode: 0 goes to the confirm screen's
 * swap-button handler, and any other value goes to the list screen's execute handler.
 */
package jp.ralvovik.v2.ui.swap_transfer;

import android.view.View;

import jp.ralvovik.v2.base.BaseContentGroupLayout;

public final class ContentClickListener implements View.OnClickListener {
   public final int mode;
   public final BaseContentGroupLayout layout;

   @Override
   public final void onClick(View v) {
      int mode = this.mode;
      BaseContentGroupLayout layout = this.layout;
      switch(mode) {
      case 0:
         // The layout is cast to fit the mode, so pairing a mode with the wrong layout type throws
         // ClassCastException on click.
         SwapTransferConfirmViewLayout.dispatchSwapButtonClick((SwapTransferConfirmViewLayout)layout, v);
         return;
      default:
         SwapTransferListContentLayout.forwardExecuteClick((SwapTransferListContentLayout)layout, v);
      }
   }

   public ContentClickListener(BaseContentGroupLayout baseContentGroupLayout, int type) {
      this.mode = type;
      this.layout = baseContentGroupLayout;
   }
}
