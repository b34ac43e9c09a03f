package jp.ralvovik.v2.ui.mail_delivery_setting;

import android.view.View;

/**
 * Runs a deferred step chosen by `kind`: 0 and 1 for the loaded setting, any other kind for the
 * error of the update request. `target` must be a MailDeliverySettingContentLayout, or the cast
 * throws ClassCastException.
 */
public final class MailDeliveryTaskRunnable implements Runnable {
    public final int kind;
    public final View.OnClickListener target;
    public final Object arg;

    public MailDeliveryTaskRunnable(View.OnClickListener target, Object arg, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                MailDeliverySettingContentLayout.showSettingError((MailDeliverySettingContentLayout) target, arg);
                break;
            case 1:
                MailDeliverySettingContentLayout.applySettingResponse((MailDeliverySettingContentLayout) target, arg);
                break;
            default:
                // Any kind other than 0 or 1 ends up here.
                MailDeliverySettingContentLayout.showUpdateError((MailDeliverySettingContentLayout) target, arg);
                break;
        }
    }
}
