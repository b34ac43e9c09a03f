package jp.ralvovik.v2.ui.push_notification_setting;

import app.trading.Listener;
import app.trading.Transformer;

import jp.ralvovik.ui.ChooserOption;
import jp.ralvovik.ui.ChooserSelectionListener;

/**
 * One instance can serve as listener, chooser callback and transformer. Only accept() looks at
 * kind; transform() and onItemSelected() ignore it.
 */
public final class LayoutCallback implements Listener, ChooserSelectionListener, Transformer {
   public final int                                  kind;
   public final PushNotificationSettingContentLayout layout;

   @Override
   public final Object transform(final Object value) {
      return PushNotificationSettingContentLayout.buildSettingsResult(this.layout, value);
   }

   @Override
   public final void accept(final Object value) {
      // Kind 0 applies the response. Any other kind shows an error, so a success listener must be
      // built with kind 0.
      switch (this.kind) {
         case 0:
            PushNotificationSettingContentLayout.applySettingsResponse(this.layout, value);
            return;
         default:
            PushNotificationSettingContentLayout.showSettingsError(this.layout, value);
            return;
      }
   }

   public LayoutCallback(final PushNotificationSettingContentLayout layout, final int kind) {
      this.kind = kind;
      this.layout = layout;
   }

   @Override
   public final void onItemSelected(final ChooserOption option) {
      PushNotificationSettingContentLayout.onChooserItemSelected(this.layout, option);
   }
}
