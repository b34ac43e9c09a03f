package callbacks;

import app.trading.Listener;
import app.trading.Transformer;

import jp.ralvovik.v2.ui.server_saved_setting.ServerSavedSettingContentLayout;

/**
 * Result of the one-time URL request of the server saved setting screen: the reply (then) and
 * the failure (receiver) are both handed to the screen.
 */
public final class ServerSavedSettingUrlCallback implements Transformer, Listener {
    public final ServerSavedSettingContentLayout layout;

    public ServerSavedSettingUrlCallback(ServerSavedSettingContentLayout layout) {
        this.layout = layout;
    }

    @Override
    public Object onResolve(Object resp) {
        ServerSavedSettingContentLayout.onOneTimeUrlResponse(this.layout, resp);
        return null;
    }

    @Override
    public void accept(Object err) {
        ServerSavedSettingContentLayout.onOneTimeUrlError(this.layout, err);
    }
}
