/*
 * Wraps one target object and serves three roles with it. As a Transformer or Listener it treats
 * the target as a BaseDownloadReportLayout and forwards a download result or failure to it. As a
 * Filter it treats the target as a SimpleDate and tests other dates for equality. Each method
 * casts, so only the role matching the target's type works.
 */
package jp.ralvovik.v2.ui.download_report;

import app.logging.Filter;
import app.trading.Listener;
import app.trading.SimpleDate;
import app.trading.Transformer;

public final class ReportDelegate implements Transformer, Listener, Filter {
    public final Object target;

    @Override
    public final Object onResolve(Object obj) {
        return BaseDownloadReportLayout.handleDownloadResult((BaseDownloadReportLayout) this.target, obj);
    }

    @Override
    public final void accept(Object obj) {
        BaseDownloadReportLayout.handleDownloadFailure((BaseDownloadReportLayout) this.target, obj);
    }

    public ReportDelegate(Object obj) {
        this.target = obj;
    }

    @Override
    public final boolean test(Object obj) {
        return DownloadTradeReportLayout.CalendarPagerAdapter.matches((SimpleDate) this.target, (SimpleDate) obj);
    }
}
