package jp.ralvovik.v2.ui.push_notification_setting;

import app.settings.PushNotificationChannels;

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
      // Kind 0 reports the settings update done (value: the push notification channels); every
      // other value reports the push test done.
      switch (this.kind) {
         case 0:
            this.layout.onPushSettingSucceeded((PushNotificationChannels) this.value);
            return;
         default:
            this.layout.showPushTestSucceeded();
            return;
      }
   }
}
