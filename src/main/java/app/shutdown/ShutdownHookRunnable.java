package app.shutdown;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Run as a shutdown hook: lets the executor finish the tasks already queued, waiting at most two
 * units of the given time unit, then stops whatever still runs.
 */
public final class ShutdownHookRunnable implements Runnable {
    private static final long TIMEOUT = 2;

    private final String name;
    private final ExecutorService executor;
    private final TimeUnit unit;

    public ShutdownHookRunnable(String name, ExecutorService executor, TimeUnit unit) {
        this.name = name;
        this.executor = executor;
        this.unit = unit;
    }

    @Override
    public void run() {
        try {
            this.executor.shutdown();
            if (!this.executor.awaitTermination(TIMEOUT, this.unit)) {
                this.executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            // Interrupted while waiting: stop the executor's threads now.
            this.executor.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }
}
