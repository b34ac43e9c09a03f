package jp.ralvovik.v2.ui.swap_transfer;

import android.widget.CompoundButton;

public final class ConditionCheckListener implements CompoundButton.OnCheckedChangeListener {
   public final int mode;
   public final SwapTransferListConditionHeaderView.SwapTransferListConditionInputLayout layout;

   @Override
   public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      int mode = this.mode;
      SwapTransferListConditionHeaderView.SwapTransferListConditionInputLayout layout = this.layout;
      // Mode 0 toggles all-day and mode 1 toggles its visibility. Every other value, not just 2,
      // is treated as the save-conditions switch.
      switch(mode) {
      case 0:
         SwapTransferListConditionHeaderView.SwapTransferListConditionInputLayout.handleAllDayToggled(layout, buttonView, isChecked);
         return;
      case 1:
         SwapTransferListConditionHeaderView.SwapTransferListConditionInputLayout.handleAllDayVisibilityToggled(layout, buttonView, isChecked);
         return;
      default:
         SwapTransferListConditionHeaderView.SwapTransferListConditionInputLayout.handleSaveConditionsToggled(layout, buttonView, isChecked);
      }
   }

   public ConditionCheckListener(SwapTransferListConditionHeaderView.SwapTransferListConditionInputLayout layout, int mode) {
      this.mode = mode;
      this.layout = layout;
   }
}
