/*
 * Forwards two callback interfaces to static handlers on DownloadTradeReportLayout for the held
 * layout. A picked month goes to jumpToMonth together with the picker, and any object passed to
 * accept goes to postReportError.
 */
package jp.ralvovik.v2.ui.download_report;

import app.trading.Listener;
import app.trading.YearMonth;

import jp.ralvovik.ui.MonthPickedListener;
import jp.ralvovik.ui.RMonthPickerDialog;

public final class DownloadReportCallback implements Listener, MonthPickedListener {
    public final DownloadTradeReportLayout layout;

    public DownloadReportCallback(DownloadTradeReportLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onMonthPicked(RMonthPickerDialog picker, YearMonth month) {
        DownloadTradeReportLayout.jumpToMonth(layout, picker, month);
    }

    @Override
    public final void accept(Object obj) {
        DownloadTradeReportLayout.postReportError(layout, obj);
    }
}
