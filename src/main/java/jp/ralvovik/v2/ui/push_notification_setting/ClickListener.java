package jp.ralvovik.v2.ui.push_notification_setting;

import android.view.View;

// Routes a click to the layout handler chosen by kind.
public final class ClickListener implements View.OnClickListener {
   public final int                                  kind;
   public final PushNotificationSettingContentLayout layout;

   public ClickListener(final PushNotificationSettingContentLayout layout, final int kind) {
      this.kind = kind;
      this.layout = layout;
   }

   @Override
   public final void onClick(final View view) {
      // Only 0 and 1 are explicit. Every other kind falls through to the push test.
      switch (this.kind) {
         case 0:
            this.layout.playSelectedSound(view);
            return;
         case 1:
            this.layout.openChannelSettings(view);
            return;
         default:
            this.layout.runPushTest(view);
      }
   }
}
