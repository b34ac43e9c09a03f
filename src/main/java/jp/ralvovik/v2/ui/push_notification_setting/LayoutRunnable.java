package jp.ralvovik.v2.ui.push_notification_setting;

// Runs one of the layout's deferred handlers, chosen by kind.
public final class LayoutRunnable implements Runnable {
   public final int   kind;
   public final PushNotificationSettingContentLayout layout;
   public final Object value;

   public LayoutRunnable(final PushNotificationSettingContentLayout layout, final Object value, final int kind) {
      this.kind = kind;
      this.layout = layout;
      this.value = value;
   }

   @Override
   public final void run() {
      // Kind 0 handles a setting change; every other value, including unexpected ones, refreshes
      // the settings.
      switch (this.kind) {
         case 0:
            PushNotificationSettingContentLayout.handleSettingChanged(this.layout, this.value);
            return;
         default:
            PushNotificationSettingContentLayout.refreshSettings(this.layout, this.value);
            return;
      }
   }
}
