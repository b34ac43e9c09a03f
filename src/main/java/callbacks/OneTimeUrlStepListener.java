package callbacks;

import android.view.View;

import jp.ralvovik.v2.ui.server_saved_setting.ServerSavedSettingContentLayout;
import jp.ralvovik.v2.ui.transfer_request.SecurePasswordRegistLayout;

/**
 * Deferred steps and button taps of two screens, kind picking the step:
 * as a Runnable posted by the server saved setting screen, kind 0 opens the one-time URL of the
 * reply, kind 1 shows the request's error; as a click listener of the secure password
 * registration screen, kind 0 is the button after registration, kind 1 the close button of the
 * "registered" dialog.
 */
public final class OneTimeUrlStepListener implements Runnable, View.OnClickListener {
    public final Object layout;
    public final Object value;
    public final int kind;

    public OneTimeUrlStepListener(ServerSavedSettingContentLayout layout, Object value, int kind) {
        this.layout = layout;
        this.value = value;
        this.kind = kind;
    }

    public OneTimeUrlStepListener(SecurePasswordRegistLayout layout, int kind) {
        this.layout = layout;
        this.value = null;
        this.kind = kind;
    }

    @Override
    public void run() {
        ServerSavedSettingContentLayout screen = (ServerSavedSettingContentLayout) this.layout;
        if (this.kind == 0) {
            ServerSavedSettingContentLayout.openOneTimeUrl(screen, this.value);
        } else {
            ServerSavedSettingContentLayout.showUrlError(screen, this.value);
        }
    }

    @Override
    public void onClick(View view) {
        SecurePasswordRegistLayout screen = (SecurePasswordRegistLayout) this.layout;
        if (this.kind == 0) {
            SecurePasswordRegistLayout.handleAfterRegistClick(screen, view);
        } else {
            SecurePasswordRegistLayout.handleCloseClick(screen, view);
        }
    }
}
