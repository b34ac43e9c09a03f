package retry;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts the sends that have been tried again since the count was last reset.
 */
public final class RetryCounter {
    public final AtomicInteger value = new AtomicInteger();
}
