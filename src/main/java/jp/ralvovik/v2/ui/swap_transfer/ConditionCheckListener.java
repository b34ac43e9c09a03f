/*
 * Routes a compound button's checked-state change to one of three handlers on the condition input
 * layout, chosen by the mode fixed at construction, so one listener class serves several switches.
 */
package jp.ralvovik.v2.ui.swap_transfer;

import android.widget.CompoundButton;

public final class ConditionCheckListener implements CompoundButton.OnCheckedChangeListener {
   public final int mode;
   public final SwapTransferListConditionHeaderView.SwapTransferListConditionInputLayout layout;

   @Override
   public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      int mode = this.mode;
      SwapTransferListConditionHeaderView.SwapTransferListConditionInputLayout layout = this.layout;
      // Mode 0 is the valid-date switch and mode 1 the all-day switch. Every other value, not just 2,
      // is treated as the save-conditions switch.
      switch(mode) {
      case 0:
         layout.handleValidDateToggled(buttonView, isChecked);
         return;
      case 1:
         layout.handleAllDayVisibilityToggled(buttonView, isChecked);
         return;
      default:
         layout.handleSaveConditionsToggled(buttonView, isChecked);
      }
   }

   /**
    * Stores the layout and mode exactly as given, with no range check, so a mode such as 5 still
    * reaches the save-conditions handler.
    */
   public ConditionCheckListener(SwapTransferListConditionHeaderView.SwapTransferListConditionInputLayout layout, int mode) {
      this.mode = mode;
      this.layout = layout;
   }
}
