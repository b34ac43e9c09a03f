/*
 * Dispatches clicks by action code to one of two handlers, and each handler expects different
 * layout and argument types.
 */
package jp.ralvovik.v2.ui.download_report;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class DownloadReportFieldClickListener implements View.OnClickListener {
    public final int action;
    public final LinearLayout layout;
    public final Object argument;

    /**
     * The caller must pair layout and argument with the code: code 0 needs a CalendarLayout and a
     * TextView, any other code a DownloadTradeReportLayout and a String. A mismatch throws
     * ClassCastException only when the view is clicked.
     */
    public DownloadReportFieldClickListener(LinearLayout layout, Object obj, int i) {
        this.action = i;
        this.layout = layout;
        this.argument = obj;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                DownloadTradeReportLayout.CalendarLayout.selectDate((DownloadTradeReportLayout.CalendarLayout) layout,
                    (TextView) argument, view);
                return;
            default:
                DownloadTradeReportLayout.openMonthPicker((DownloadTradeReportLayout) layout,
                    (String) argument, view);
                return;
        }
    }
}
