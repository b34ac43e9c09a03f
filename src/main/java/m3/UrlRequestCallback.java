package m3;

import app.trading.Listener;
import app.trading.Transformer;
import jp.ralvovik.v2.ui.bank_account.BankAccountContentLayout;

/**
 * The one-time URL request of BankAccountContentLayout: the reply and the failure are both handed
 * to the screen, which posts them to its UI thread.
 */
public final class UrlRequestCallback implements Transformer, Listener {
    public final BankAccountContentLayout layout;

    public UrlRequestCallback(BankAccountContentLayout layout) {
        this.layout = layout;
    }

    @Override
    public final Object onResolve(Object reply) {
        return BankAccountContentLayout.postOneTimeUrlReply(this.layout, reply);
    }

    @Override
    public final void accept(Object failure) {
        BankAccountContentLayout.postRequestError(this.layout, failure);
    }
}
