package relay;

/**
 * Holds the relay (an app.trading.EventRelay) that values handed to its listener are posted to.
 */
public final class RelayHolder {
    public final Object relay;

    public RelayHolder(Object relay) {
        this.relay = relay;
    }
}
