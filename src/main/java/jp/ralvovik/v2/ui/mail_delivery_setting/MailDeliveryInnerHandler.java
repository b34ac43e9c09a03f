package jp.ralvovik.v2.ui.mail_delivery_setting;

import app.trading.Listener;
import app.trading.Transformer;

/**
 * Update-request counterpart of MailDeliveryCallbackHandler. `transform2` handles the response and
 * `accept` the failure, both for the given UpdateClickListener.
 */
public final class MailDeliveryInnerHandler implements Transformer, Listener {
    public final MailDeliverySettingContentLayout.UpdateClickListener layout;

    public MailDeliveryInnerHandler(MailDeliverySettingContentLayout.UpdateClickListener layoutObj) {
        this.layout = layoutObj;
    }

    @Override
    public final Object transform2(Object input) {
        return MailDeliverySettingContentLayout.UpdateClickListener.postUpdateResponse(layout, input);
    }

    @Override
    public final void accept(Object input) {
        MailDeliverySettingContentLayout.UpdateClickListener.postUpdateFailure(layout, input);
    }
}
