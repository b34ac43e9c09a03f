package report;

import check.Payload;

import e2.SendableReport;

/**
 * A crash report to be sent: its id (tag) and its encoded content.
 */
public final class CrashReport implements SendableReport {
    public final String tag;
    public final Payload payload;

    public CrashReport(String tag, Payload payload) {
        this.tag = tag;
        this.payload = payload;
    }
}
