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
      // Only 0 and 1 are explicit. Every other kind falls through to the close handler.
      switch (this.kind) {
         case 0:
            PushNotificationSettingContentLayout.onHelpClick(this.layout, view);
            return;
         case 1:
            PushNotificationSettingContentLayout.onDetailClick(this.layout, view);
            return;
         default:
            PushNotificationSettingContentLayout.onCloseClick(this.layout, view);
      }
   }
}
