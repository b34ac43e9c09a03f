package s0;

/**
 * Told how handing an event to the transport went: onSent(null) when it was taken, onSent(e) with the
 * failure otherwise.
 */
public interface SendCallback {
    void onSent(Exception e);
}
