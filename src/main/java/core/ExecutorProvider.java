package core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Executors shared by the report code. common runs short tasks on pooled threads, made on demand.
 */
public final class ExecutorProvider {
    public static final ExecutorService common = Executors.newCachedThreadPool();

    private ExecutorProvider() {
    }
}
