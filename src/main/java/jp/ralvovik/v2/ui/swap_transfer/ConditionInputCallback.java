/*
 * Adapts chooser, date and date-time callbacks to the condition input layout. The mode picks the
 * start or end handler, but the two date callbacks test different values: the date-time callback
 * treats 2 as start, and the plain date callback treats 1 as start. Every other value goes to the
 * end handler.
 */
package jp.ralvovik.v2.ui.swap_transfer;

import app.trading.DateTime;
import app.trading.SimpleDate;

import jp.ralvovik.ui.ChooserOption;
import jp.ralvovik.ui.ChooserSelectionListener;
import jp.ralvovik.ui.DateViewListener;
import jp.ralvovik.ui.DateTimeResultListener;

public final class ConditionInputCallback implements ChooserSelectionListener, DateViewListener, DateTimeResultListener {
   public final int mode;
   public final SwapTransferListConditionHeaderView.SwapTransferListConditionInputLayout layout;

   /**
    * Ignores mode, so every instance forwards the chosen side option to the same handler.
    */
   @Override
   public final void onItemSelected(ChooserOption selected) {
      this.layout.handleSideSelected(selected);
   }

   @Override
   public final void onDateTimeChanged(DateTime dateTime) {
      int mode = this.mode;
      SwapTransferListConditionHeaderView.SwapTransferListConditionInputLayout layout = this.layout;
      // Traced example: mode 1 reaches the end date-time handler here, while the same mode 1
      // reaches the start handler in onDateChanged.
      switch(mode) {
      case 2:
         layout.handleStartDateTimeChanged(dateTime);
         return;
      default:
         layout.handleEndDateTimeChanged(dateTime);
      }
   }

   @Override
   public final void onDateChanged(SimpleDate newDate) {
      int mode = this.mode;
      SwapTransferListConditionHeaderView.SwapTransferListConditionInputLayout layout = this.layout;
      switch(mode) {
      case 1:
         layout.handleStartDateChanged(newDate);
         return;
      default:
         layout.handleEndDateChanged(newDate);
      }
   }

   public ConditionInputCallback(SwapTransferListConditionHeaderView.SwapTransferListConditionInputLayout layout, int mode) {
      this.mode = mode;
      this.layout = layout;
   }
}
