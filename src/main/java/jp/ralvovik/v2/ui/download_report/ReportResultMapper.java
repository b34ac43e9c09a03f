/*
 * Maps a request result by kind. Kind 0 passes it, with the argument as a String, to the base
 * layout's download handler. Any other kind treats the layout as a DownloadTradeReportLayout and
 * the argument as the month's SimpleDate, and hands the reply to postReportDays. The argument is
 * typed Comparable so one field can carry either value.
 */
package jp.ralvovik.v2.ui.download_report;

import app.trading.SimpleDate;
import app.trading.Transformer;

public final class ReportResultMapper implements Transformer {
    public final Comparable argument;
    public final BaseDownloadReportLayout layout;
    public final int kind;

    public ReportResultMapper(BaseDownloadReportLayout baseDownloadReportLayout, Comparable comparable, int kind) {
        this.kind = kind;
        this.layout = baseDownloadReportLayout;
        this.argument = comparable;
    }

    @Override
    public final Object onResolve(Object obj) {
        int kind = this.kind;
        BaseDownloadReportLayout baseDownloadReportLayout = this.layout;
        Comparable comparable = this.argument;
        switch (kind) {
            case 0:
                return BaseDownloadReportLayout.invokeDownloadReport(baseDownloadReportLayout, (String) comparable, obj);
            default:
                DownloadTradeReportLayout downloadTradeReportLayout = (DownloadTradeReportLayout) baseDownloadReportLayout;
                return DownloadTradeReportLayout.postReportDays(obj, (SimpleDate) comparable, downloadTradeReportLayout);
        }
    }
}
