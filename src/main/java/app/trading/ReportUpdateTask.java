package app.trading;

import jp.ralvovik.v2.ui.download_report.DownloadReportMenuLayout;

/**
 * The kind decides what target must be: 0 needs a TradingClient and sets its summerTimeType, any other kind
 * needs the download-report screen. A mismatched target fails the cast.
 */
public final class ReportUpdateTask implements Runnable {
  public final int kind;
  public final Object target;
  public final int value;

  public ReportUpdateTask(int value, int kind, Object target) {
    this.kind = kind;
    this.target = target;
    this.value = value;
  }

  @Override public final void run() {
    int kind = this.kind;
    int value = this.value;
    Object target = this.target;
    switch (kind) {
      case 0:
        TradingClient session = (TradingClient) target;
        session.summerTimeType = value;
        break;
      default:
        DownloadReportMenuLayout screen = (DownloadReportMenuLayout) target;
        screen.openNextScreen(value);
        break;
    }
  }
}
