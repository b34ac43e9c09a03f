package app.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Makes threads named after the executor, each with the next number of the shared counter, e.g.
 * "name1", "name2".
 */
public final class NamedThreadFactory implements ThreadFactory {
    private final String name;
    private final AtomicLong counter;

    public NamedThreadFactory(String name, AtomicLong counter) {
        this.name = name;
        this.counter = counter;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, this.name + this.counter.getAndIncrement());
    }
}
