/*
 * Routes a click to one of three report layouts by kind: 0 to DownloadBSReportLayout's download
 * button handler, 1 to DownloadPLReportLayout's, and any other value to DownloadReportMenuLayout's
 * menu handler. The layout is cast to the class the kind implies, so a kind that does not match
 * the layout's class throws ClassCastException.
 */
package jp.ralvovik.v2.ui.download_report;

import android.view.View;

import jp.ralvovik.v2.base.BaseContentGroupLayout;

public final class ReportClickListener implements View.OnClickListener {
    public final BaseContentGroupLayout layout;
    public final int kind;

    public ReportClickListener(BaseContentGroupLayout baseContentGroupLayout, int kind) {
        this.kind = kind;
        this.layout = baseContentGroupLayout;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        BaseContentGroupLayout baseContentGroupLayout = this.layout;
        switch (kind) {
            case 0:
                DownloadBSReportLayout.invokeDownloadButtonClick((DownloadBSReportLayout) baseContentGroupLayout, view);
                return;
            case 1:
                DownloadPLReportLayout.invokeDownloadButtonClick((DownloadPLReportLayout) baseContentGroupLayout, view);
                return;
            default:
                DownloadReportMenuLayout.invokeMenuClick((DownloadReportMenuLayout) baseContentGroupLayout, view);
                return;
        }
    }
}
