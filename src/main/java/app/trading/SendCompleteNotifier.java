package app.trading;

/**
 * Logs completion and posts a TextValue with the order number followed by the completion text.
 * Every kind value produces the same log entry and result.
 */
public final class SendCompleteNotifier implements Runnable {
  public final int kind;
  public final OrderLog log;
  public final EventRelay listener;
  public final String orderNo;

  public SendCompleteNotifier(OrderLog log, EventRelay listener, String orderNo, int kind) {
    this.kind = kind;
    this.log = log;
    this.listener = listener;
    this.orderNo = orderNo;
  }

  @Override public final void run() {
    OrderLog log = this.log;
    EventRelay listener = this.listener;
    String orderNo = this.orderNo;
    switch (this.kind) {
      case 0:
        log.logOk("送信完了");
        listener.post(new TextValue(androidx.activity.SharedHelpers.concat(
            orderNo, "の送信が完了しました\n注文履歴で注文・約定状況をご確認ください")));
        break;
      default:
        log.logOk("送信完了");
        listener.post(new TextValue(androidx.activity.SharedHelpers.concat(
            orderNo, "の送信が完了しました\n注文履歴で注文・約定状況をご確認ください")));
        break;
    }
  }
}
