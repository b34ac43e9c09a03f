/*
 * Screen for downloading the profit and loss report over a range of months. Two month pickers
 * default to January and December of the year before the server date, and both run from January
 * 2008 to the current month. On click the range must run forward and span at most twelve months,
 * or an error dialog is shown. A valid range sends a request with from and to fields to
 * downloadReport.
 */
package jp.ralvovik.v2.ui.download_report;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.trading.DateUtil;
import app.trading.HttpRequest;
import app.trading.SimpleDate;
import app.trading.JsonBuilder;
import app.trading.YearMonth;

import java.util.Calendar;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.ui.MonthView;
import jp.ralvovik.app.MainActivity;

public class DownloadPLReportLayout extends BaseDownloadReportLayout {

    private MonthView fromMonth;
    private MonthView  toMonth;

    public DownloadPLReportLayout(MainActivity mainActivity, Bundle args) {
        super(mainActivity, args);
    }

    /**
     * 損益計算書を取得する
     *
     * @param fromYyyymm 開始年月
     * @param toYyyymm 終了年月
     */
    private void getOneTimeUrlPLReport(final String fromYyyymm, final String toYyyymm) {
        HttpRequest req = mainActivity.raptor
                .createCompanyRequest("/condor-server-ws/services/oneTimeService/getOneTimeUrlPLReport");
        JsonBuilder body = req.body;
        body.putString("from", fromYyyymm);
        body.putString("to", toYyyymm);

        // Dots are removed from both months, so 2023.01 to 2023.12 gives
        // trade_report_202301_202312.pdf.
        String fileName = String.format(
                "trade_report_%s_%s.pdf", fromYyyymm.replace(".", ""), toYyyymm.replace(".", ""));
        downloadReport(req, fileName);
    }

    /**
     * ビューの初期化・制御
     */
    @Override
    public void setupView() {

        getThemeManager().setBgTable(view.findViewById(R.id.layout_table));

        // 開始月度
        fromMonth = (MonthView) view.findViewById(R.id.mv_from_date);
        // タイトルを設定
        TextView msgViewF = (TextView) view.findViewById(R.id.tv_from_date_title);
        fromMonth.label = msgViewF.getText().toString();
        // 初期表示選択のコントロール
        // デフォルトは前年の1月
        fromMonth.setMonth(new YearMonth(nowDate.year - 1, 1));
        // 2008年1月を初めに含める
        fromMonth.monthStart = new YearMonth(2008, 1);
        // 最後は現在の月まで
        fromMonth.monthEnd = nowDate.toYearMonth();

        // 終了月度
        toMonth = (MonthView) view.findViewById(R.id.mv_to_date);
        // タイトルを設定
        TextView msgViewT = (TextView) view.findViewById(R.id.tv_to_date_title);
        toMonth.label = msgViewT.getText().toString();
        // 初期表示選択のコントロール
        // デフォルトは前年の12月
        toMonth.setMonth(new YearMonth(nowDate.year - 1, 12));
        // 2008年1月を初めに含める
        toMonth.monthStart = new YearMonth(2008, 1);
        // 最後は現在の月まで
        toMonth.monthEnd = nowDate.toYearMonth();

        // ダウンロードボタン
        Button button = (Button) view.findViewById(R.id.btn_download);
        getThemeManager().formatOrderExecutionButton(button);
        button.setOnClickListener(new ReportClickListener(this, 1));
    }

    /**
     * Static entry that lets an outside listener reach the private click handler.
     */
    static void invokeDownloadButtonClick(DownloadPLReportLayout layout, View v) {
        layout.onDownloadButtonClick(v);
    }

    private void onDownloadButtonClick(View v) {
            YearMonth yearMonthF = fromMonth.getMonth();
            YearMonth yearMonthT = toMonth.getMonth();
            // 選択年月のチェック（終了の年月は後の日付になっているか？）
            if (yearMonthF.compareKey(yearMonthT) > 0) {
                mainActivity.getHelper().showErrorDialog(
                        getString(R.string.dialog_title_error),
                        "終了月は開始月より後の日付を指定してください",
                        getString(R.string.label_close),
                        null);
                return;
            } else {
                // 1年を超えないかのチェック
                // 終了日は1年以内期間のチェックとする
                int fromMonth = yearMonthF.month;
                int fromYear = yearMonthF.year;
                // Counting from day 1 of the start month means that adding twelve months lands on
                // the same month one year later.
                SimpleDate simpleDate = new SimpleDate(fromYear, fromMonth, 1);
                Calendar calendarF =  DateUtil.dateToCalendar(simpleDate);
                // 12ヶ月後を求めます。
                calendarF.add(Calendar.MONTH, 12);
                int updatedYear = calendarF.get(Calendar.YEAR);
                // Calendar months are zero-based, hence the plus one.
                int updatedMonth = calendarF.get(Calendar.MONTH) + 1;
                int day = calendarF.get(Calendar.DATE);
                int hour = calendarF.get(Calendar.HOUR_OF_DAY);
                int minute = calendarF.get(Calendar.MINUTE);
                int second = calendarF.get(Calendar.SECOND);
                long unixTime = calendarF.get(Calendar.WEEK_OF_YEAR);
                long t1 = calendarF.getTimeInMillis() / 1000;
                // Rejects when the month twelve months after the start sorts at or before the end
                // month: for a start of 2023.01 the limit is 2024.01, so an end of 2023.12 passes
                // and 2024.01 is rejected.
                if (new YearMonth(updatedYear, updatedMonth).sortKey - yearMonthT.sortKey <= 0) {
                        mainActivity.getHelper().showErrorDialog(
                                getString(R.string.dialog_title_error),
                                "1年以上の期間は指定できません",
                                getString(R.string.label_close),
                                null);
                        return;
                    } else {
                        getOneTimeUrlPLReport(yearMonthF.toDotString(), yearMonthT.toDotString());
                    }
            }
    }

}
