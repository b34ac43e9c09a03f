package core;

import java.util.concurrent.ExecutorService;

import check.ReportConfig;

/**
 * The crash-report core: its work runs on its own executor, and config holds the settings it
 * works with, replaced when new settings arrive.
 */
public final class ReportCore {
    public final ExecutorService executor;
    public volatile ReportConfig config;

    public ReportCore(ExecutorService executor, ReportConfig config) {
        this.executor = executor;
        this.config = config;
    }
}
