/*
 * Forwards a switch's checked-state change to one of fourteen handlers on a
 * PushNotificationSettingContentLayout, picked by the integer kind fixed at construction. Each
 * instance is tied to one layout and one kind, so each switch gets its own listener with its own
 * kind.
 */
package jp.ralvovik.v2.ui.push_notification_setting;

import android.widget.CompoundButton;

// Routes a switch toggle to the layout handler chosen by kind.
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
   /**
    * Picks the handler. Values 0 to 12 map to explicit cases, and any other value, negatives
    * included, goes to the vibration handler.
    */
   public final int                                  kind;
   public final PushNotificationSettingContentLayout layout;

   public CheckedChangeListener(final PushNotificationSettingContentLayout layout, final int kind) {
      this.kind = kind;
      this.layout = layout;
   }

   @Override
   public final void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
      // Each case returns right after its call, so exactly one handler runs per toggle. That
      // handler gets the same button and the new checked state.
      switch (this.kind) {
         case 0:
            this.layout.onImportanceHighChanged(button, isChecked);
            return;
         case 1:
            this.layout.onImportanceMediumChanged(button, isChecked);
            return;
         case 2:
            this.layout.onImportanceLowChanged(button, isChecked);
            return;
         case 3:
            this.layout.onAdvanceNoticeChanged(button, isChecked);
            return;
         case 4:
            this.layout.onResultNoticeChanged(button, isChecked);
            return;
         case 5:
            this.layout.onRateArrivalChanged(button, isChecked);
            return;
         case 6:
            this.layout.onRateFluctuationChanged(button, isChecked);
            return;
         case 7:
            this.layout.onExecutionNoticeChanged(button, isChecked);
            return;
         case 8:
            this.layout.onLosscutNoticeChanged(button, isChecked);
            return;
         case 9:
            this.layout.onAutoSettlementNoticeChanged(button, isChecked);
            return;
         case 10:
            this.layout.onGuidanceNoticeChanged(button, isChecked);
            return;
         case 11:
            this.layout.onImportantInformationChanged(button, isChecked);
            return;
         case 12:
            this.layout.onSoundEnabledChanged(button, isChecked);
            return;
         // Reached for 13 and for every value outside 0 to 12. For example, kind -1 or 20 also
         // calls the vibration handler.
         default:
            this.layout.onVibrationEnabledChanged(button, isChecked);
      }
   }
}
