package jp.ralvovik.v2.ui.push_notification_setting;

import android.widget.CompoundButton;

// Routes a switch toggle to the layout handler chosen by kind.
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
   public final int                                  kind;
   public final PushNotificationSettingContentLayout layout;

   /**
    * The kind must match the switch this listener is attached to. All listeners share the same
    * layout instance.
    */
   public CheckedChangeListener(final PushNotificationSettingContentLayout layout, final int kind) {
      this.kind = kind;
      this.layout = layout;
   }

   @Override
   public final void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
      // Kinds 0 to 12 each map to one switch. Any other value, negatives included, goes to
      // onOtherSwitchToggled. A new switch without its own case lands there without any error.
      switch (this.kind) {
         case 0:
            PushNotificationSettingContentLayout.onMailSwitchToggled(this.layout, button, isChecked);
            return;
         case 1:
            PushNotificationSettingContentLayout.onPopupSwitchToggled(this.layout, button, isChecked);
            return;
         case 2:
            PushNotificationSettingContentLayout.onSoundSwitchToggled(this.layout, button, isChecked);
            return;
         case 3:
            PushNotificationSettingContentLayout.onVibrateSwitchToggled(this.layout, button, isChecked);
            return;
         case 4:
            PushNotificationSettingContentLayout.onBadgeSwitchToggled(this.layout, button, isChecked);
            return;
         case 5:
            PushNotificationSettingContentLayout.onLockSwitchToggled(this.layout, button, isChecked);
            return;
         case 6:
            PushNotificationSettingContentLayout.onTradeSwitchToggled(this.layout, button, isChecked);
            return;
         case 7:
            PushNotificationSettingContentLayout.onPriceSwitchToggled(this.layout, button, isChecked);
            return;
         case 8:
            PushNotificationSettingContentLayout.onAlertSwitchToggled(this.layout, button, isChecked);
            return;
         case 9:
            // Kind 9 is the only case that calls a handler with this longer name, so keep it
            // distinct when renumbering.
            PushNotificationSettingContentLayout.onNoticeSwitchToggledEnableUpdate(this.layout, button, isChecked);
            return;
         case 10:
            PushNotificationSettingContentLayout.onSummarySwitchToggled(this.layout, button, isChecked);
            return;
         case 11:
            PushNotificationSettingContentLayout.onReportSwitchToggled(this.layout, button, isChecked);
            return;
         case 12:
            PushNotificationSettingContentLayout.onCampaignSwitchToggled(this.layout, button, isChecked);
            return;
         default:
            PushNotificationSettingContentLayout.onOtherSwitchToggled(this.layout, button, isChecked);
      }
   }
}
