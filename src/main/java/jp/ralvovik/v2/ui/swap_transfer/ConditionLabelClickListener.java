/*
 * Binds a label and its list of items to a click, so a tap hands the label, the items and the
 * tapped view to the condition input layout's button-click handler.
 */
package jp.ralvovik.v2.ui.swap_transfer;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class ConditionLabelClickListener implements View.OnClickListener {
   public final SwapTransferListConditionHeaderView.SwapTransferListConditionInputLayout layout;
   public final TextView label;
   public final List items;

   @Override
   public final void onClick(View v) {
      TextView label = this.label;
      List items = this.items;
      this.layout.handleCpButtonClick(label, items, v);
   }

   /**
    * Stores the ArrayList reference as a raw List without copying it.
    */
   public ConditionLabelClickListener(SwapTransferListConditionHeaderView.SwapTransferListConditionInputLayout layout, TextView label, ArrayList items) {
      this.layout = layout;
      this.label = label;
      this.items = items;
   }
}
