package transport;

import s0.SendCallback;

/**
 * A transport that sends events to one destination: send hands it an event and is told through
 * the callback whether the event was taken.
 */
public interface EventTransport {
    void send(PrioritizedEvent event, SendCallback callback);
}
