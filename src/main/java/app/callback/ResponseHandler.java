package app.callback;

import app.logging.SyncBox;
import app.settings.PushNotificationChannels;
import app.trading.EventRelay;
import app.trading.OrderLog;
import app.trading.OrderService;
import app.trading.SendCompleteNotifier;
import app.trading.SymbolInfo;
import app.trading.Transformer;

/**
 * The success step of a request sent by app.settings.RequestTask. Kind 1: the push token was
 * registered; the channels keep it as their last token, then the relay is posted null and the
 * waiting box set to true. Kind 2: an order request of one symbol was accepted; the log entry and
 * the relay hear of it on the client's push scheduler.
 */
public final class ResponseHandler implements Transformer {
    public final int kind;
    public final Object owner;
    public final Object value;
    public final EventRelay callback;
    public final Object extra;

    public ResponseHandler(Object owner, Object value, EventRelay callback, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.value = value;
        this.callback = callback;
        this.extra = extra;
    }

    @Override
    public final Object onResolve(Object response) {
        switch (this.kind) {
            case 1: {
                ((PushNotificationChannels) this.owner).lastToken = (String) this.value;
                this.callback.post(null);
                ((SyncBox) this.extra).set(Boolean.TRUE, null);
                return null;
            }
            default: {
                OrderService orderService = (OrderService) this.owner;
                orderService.client.pushClient.schedule(new SendCompleteNotifier((OrderLog) this.value, this.callback,
                        ((SymbolInfo) this.extra).symbolText, 0));
                return null;
            }
        }
    }
}
