package r3;

import app.trading.Listener;
import app.trading.Transformer;
import jp.ralvovik.v2.ui.my_number.MyNumberContentLayout;

/**
 * The one-time URL request of MyNumberContentLayout: the reply and the failure are both handed
 * to the screen, which posts them to its UI thread.
 */
public final class ResponseCallback implements Transformer, Listener {
    public final MyNumberContentLayout layout;

    public ResponseCallback(MyNumberContentLayout layout) {
        this.layout = layout;
    }

    @Override
    public final Object onResolve(Object reply) {
        return MyNumberContentLayout.dispatchPostOneTimeUrlReply(this.layout, reply);
    }

    @Override
    public final void accept(Object failure) {
        MyNumberContentLayout.dispatchPostUploadError(this.layout, failure);
    }
}
