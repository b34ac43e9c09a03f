package jp.ralvovik.v2.ui.push_notification_setting;

import app.trading.Listener;
import app.trading.Transformer;

import jp.ralvovik.ui.ChooserOption;
import jp.ralvovik.ui.ChooserSelectionListener;

/**
 * One instance can serve as listener, chooser callback and transformer. Only accept() looks at
 * kind; onResolve() and onItemSelected() ignore it.
 */
public final class LayoutCallback implements Listener, ChooserSelectionListener, Transformer {
   public final int                                  kind;
   public final PushNotificationSettingContentLayout layout;

   @Override
   public final Object onResolve(final Object value) {
      this.layout.post(this.layout::showPushTestSucceeded);
      return null;
   }

   @Override
   public final void accept(final Object value) {
      // Kind 0 reports a failed push test; any other kind a failed settings update.
      switch (this.kind) {
         case 0:
            this.layout.onPushTestError(value);
            return;
         default:
            this.layout.onPushSettingError(value);
            return;
      }
   }

   public LayoutCallback(final PushNotificationSettingContentLayout layout, final int kind) {
      this.kind = kind;
      this.layout = layout;
   }

   @Override
   public final void onItemSelected(final ChooserOption option) {
      this.layout.onSoundSelected(option);
   }
}
