package reports;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The executor that crash-report work runs on, one task at a time.
 */
public final class ReportExecutors {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private ReportExecutors() {
    }
}
