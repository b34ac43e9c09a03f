package jp.ralvovik.v2.ui.mail_delivery_setting;

import app.trading.Listener;
import app.trading.Transformer;

/**
 * Update-request counterpart of MailDeliveryCallbackHandler. `onResolve` handles the response and
 * `accept` the failure, both for the given screen.
 */
public final class MailDeliveryInnerHandler implements Transformer, Listener {
    public final MailDeliverySettingContentLayout layout;

    public MailDeliveryInnerHandler(MailDeliverySettingContentLayout layoutObj) {
        this.layout = layoutObj;
    }

    @Override
    public final Object onResolve(Object input) {
        return MailDeliverySettingContentLayout.postUpdateResponse(layout, input);
    }

    @Override
    public final void accept(Object input) {
        MailDeliverySettingContentLayout.postUpdateFailure(layout, input);
    }
}
