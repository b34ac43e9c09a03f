/*
 * Runs a deferred handler by kind when posted: 0 shows a download result, 1 shows a download
 * failure, and any other value shows a DownloadTradeReportLayout's report-day error dialog and
 * hides its progress. The argument carries the response or error object through unchanged; the
 * layout must be a DownloadTradeReportLayout for the default kind or the cast throws.
 */
package jp.ralvovik.v2.ui.download_report;

public final class ReportRunnable implements Runnable {
    public final Object argument;
    public final BaseDownloadReportLayout layout;
    public final int kind;

    public ReportRunnable(BaseDownloadReportLayout baseDownloadReportLayout, Object obj, int kind) {
        this.kind = kind;
        this.layout = baseDownloadReportLayout;
        this.argument = obj;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object obj = this.argument;
        BaseDownloadReportLayout baseDownloadReportLayout = this.layout;
        switch (kind) {
            case 0:
                BaseDownloadReportLayout.showDownloadResult(baseDownloadReportLayout, obj);
                return;
            case 1:
                BaseDownloadReportLayout.showDownloadFailure(baseDownloadReportLayout, obj);
                return;
            default:
                DownloadTradeReportLayout.showReportError((DownloadTradeReportLayout) baseDownloadReportLayout, obj);
                return;
        }
    }
}
