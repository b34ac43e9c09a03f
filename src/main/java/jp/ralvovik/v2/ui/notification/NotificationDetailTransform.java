package jp.ralvovik.v2.ui.notification;

import app.trading.EventRelay;
import app.trading.Transformer;

import jp.ralvovik.v2.base.BaseContentGroupLayout;

/**
 * kind decides the expected types. For 0, layout must be a NotificationContentLayout and argument
 * an EventRelay. Otherwise they must be a NotificationDetailContentLayout and a String. A mismatch
 * throws ClassCastException in onResolve.
 */
public final class NotificationDetailTransform
        implements Transformer {

    /** 0: parseInformations, other: onDetailReceived */
    public final int kind;
    public final BaseContentGroupLayout layout;
    public final NotificationContentLayout.InformationType type;
    /** kind=0: EventRelay, other: String. */
    public final Object argument;

    public NotificationDetailTransform(final BaseContentGroupLayout layout, final NotificationContentLayout.InformationType type, final Object argument, final int kind) {
        this.kind = kind;
        this.layout = layout;
        this.type = type;
        this.argument = argument;
    }

    @Override
    public Object onResolve(final Object obj) {
        final Object result;
        switch (this.kind) {
        case 0:
            result = ((NotificationContentLayout) this.layout).parseInformations(this.type, (EventRelay) this.argument, obj);
            break;
        default:
            result = ((NotificationDetailContentLayout) this.layout).onDetailReceived(obj, (String) this.argument, this.type);
        }
        return result;
    }
}
