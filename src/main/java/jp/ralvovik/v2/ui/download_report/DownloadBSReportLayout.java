/*
 * Screen for downloading the trade balance report for a single month. setupView sets up a month
 * picker that runs from January 2008 to the server's current month. The download button sends the
 * chosen month in a one-time URL request, which goes to downloadReport with a file name built from
 * the month.
 */
package jp.ralvovik.v2.ui.download_report;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.trading.HttpRequest;
import app.trading.JsonBuilder;
import app.trading.YearMonth;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.ui.MonthView;
import jp.ralvovik.app.MainActivity;

/**
 * 取引残高報告書の作成日指定
 */
public class DownloadBSReportLayout extends BaseDownloadReportLayout {

    private MonthView targetMonth;

    public DownloadBSReportLayout(MainActivity mainActivity, Bundle args) {
        super(mainActivity, args);
    }

    /**
     * 取引残高報告書を取得する
     *
     * @param targetYyyymm 対象年月
     */
    private void getOneTimeUrlBSReport(final String targetYyyymm) {
        HttpRequest req = mainActivity.raptor
                .createCompanyRequest("/condor-server-ws/services/oneTimeService/getOneTimeUrlBSReport");
        JsonBuilder body = req.body;
        body.putString("month", targetYyyymm);

        // Dots are removed from the month string, so a value of 2024.03 gives
        // bs_report_202403.pdf.
        String fileName = String.format("bs_report_%s.pdf", targetYyyymm.replace(".", ""));
        downloadReport(req, fileName);
    }

    /**
     * ビューの初期化・制御
     */
    @Override
    public void setupView() {

        getThemeManager().setBgTable(view.findViewById(R.id.layout_table));

        // 取得対象月
        targetMonth = (MonthView) view.findViewById(R.id.mv_target_date);
        // タイトルを設定
        TextView msgView = (TextView) view.findViewById(R.id.tv_target_date_title);
        // The picker label is copied from the title TextView in the inflated layout.
        targetMonth.label = msgView.getText().toString();
        // 初期表示選択のコントロール
        // デフォルトは現在の月
        targetMonth.setMonth(nowDate.toYearMonth());
        // 2008年1月を初めに含める
        targetMonth.monthStart = new YearMonth(2008, 1);
        // 最後は現在の月まで
        targetMonth.monthEnd = nowDate.toYearMonth();

        // ダウンロードボタン
        Button button = (Button) view.findViewById(R.id.btn_download);
        getThemeManager().formatOrderExecutionButton(button);
        button.setOnClickListener(new ReportClickListener(this, 0));
    }

    /**
     * Static entry that lets an outside listener reach the private click handler.
     */
    static void invokeDownloadButtonClick(DownloadBSReportLayout layout, View v) {
        layout.onDownloadButtonClick(v);
    }

    private void onDownloadButtonClick(View v) {
            YearMonth yearMonth = targetMonth.getMonth();
            // Sends the selected month in dot form as the month field of the request body.
            getOneTimeUrlBSReport(yearMonth.toDotString());
    }

}
