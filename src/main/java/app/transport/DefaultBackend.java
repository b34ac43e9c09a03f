package app.transport;

import app.data.TransportBackend;
import app.dispatch.OnCheckedBridge;

import encoding.Encoding;

/**
 * The backend events go to when their destination names no other. It adds nothing to an event
 * before it is stored: decorate gives the event as it is.
 */
public final class DefaultBackend extends TransportBackend {
    public DefaultBackend(Encoding encoder, int readTimeout) {
        super(encoder, readTimeout);
    }

    public OnCheckedBridge decorate(OnCheckedBridge event) {
        return event;
    }
}
