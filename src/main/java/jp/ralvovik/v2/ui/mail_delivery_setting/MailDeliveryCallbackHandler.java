package jp.ralvovik.v2.ui.mail_delivery_setting;

import app.trading.Listener;
import app.trading.Transformer;

/**
 * One object serves both outcomes of the setting request. `onResolve` handles the response and
 * `accept` handles the failure.
 */
public final class MailDeliveryCallbackHandler implements Transformer, Listener {
    public final MailDeliverySettingContentLayout layout;

    public MailDeliveryCallbackHandler(MailDeliverySettingContentLayout layoutObj) {
        this.layout = layoutObj;
    }

    @Override
    public final Object onResolve(Object input) {
        return MailDeliverySettingContentLayout.postSettingResponse(layout, input);
    }

    @Override
    public final void accept(Object input) {
        MailDeliverySettingContentLayout.postSettingFailure(layout, input);
    }
}
