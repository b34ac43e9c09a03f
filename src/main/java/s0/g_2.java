package s0;

/**
 * Told how handing an event to the transport went: d(null) when it was taken, d(e) with the
 * failure otherwise.
 */
public interface g_2 {
    void d(Exception e);
}
