/*
 * Routes clicks to static handlers on DownloadTradeReportLayout using an action code fixed at
 * construction. Code 0 moves to the previous month and 1 to the next.
 */
package jp.ralvovik.v2.ui.download_report;

import android.view.View;

public final class DownloadReportClickListener implements View.OnClickListener {
    public final int action;
    public final DownloadTradeReportLayout layout;

    public DownloadReportClickListener(DownloadTradeReportLayout layout, int i) {
        this.action = i;
        this.layout = layout;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                DownloadTradeReportLayout.goPrevMonth(layout, view);
                return;
            case 1:
                DownloadTradeReportLayout.goNextMonth(layout, view);
                return;
            // Any code other than 0 or 1 lands here, so every unexpected value triggers a download
            // of the selected month.
            default:
                DownloadTradeReportLayout.downloadSelectedMonth(layout, view);
                return;
        }
    }
}
