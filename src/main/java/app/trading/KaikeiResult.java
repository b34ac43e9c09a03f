/*
 * Bundles an account snapshot, a balance summary and two maps, and renders them as one labelled
 * log line.
 */
package app.trading;

import java.math.BigDecimal;
import java.util.HashMap;

public final class KaikeiResult implements KaikeiSummary {
  public final AccountSnapshot data;
  public final OrderTabs balance;
  public final HashMap symbolMap;
  public final HashMap orderMap;
  public KaikeiResult(AccountSnapshot data, OrderTabs balance, HashMap symbolMap, HashMap orderMap) {
    this.data = data;
    this.balance = balance;
    this.symbolMap = symbolMap;
    this.orderMap = orderMap;
  }

  @Override
  public final String toString() {
    // Each snapshot value is cast to BigDecimal, so a value of another type throws
    // ClassCastException. longValue drops any fraction, so 1234.56 prints as 1234. Balance items
    // print through Amount.toString via the OrderTabs getters. endDate and time are wrapped in
    // FixedDecimal with 2 as the first argument, and firstPrice with 0. Each label prints the
    // field written after it, so read the field, not the label, when changing one.
    return "KaikeiResult:" + " 有効証拠金額=[" + Long.toString(((BigDecimal) this.data.orderableAmount).longValue()) + "]" + " ポジション損益=[" + Long.toString(((BigDecimal) this.data.validMargin).longValue()) + "]" + " 評価損益=[" + Long.toString(((BigDecimal) this.data.positionPl).longValue()) + "]" + " 必要証拠金=["
        + Long.toString(((BigDecimal) this.data.thirdPrice).longValue()) + "]" + " 発注証拠金=[" + Long.toString(((BigDecimal) this.data.secondPrice).longValue()) + "]" + " 発注可能金額=[" + Long.toString(((BigDecimal) this.data.withdrawable).longValue()) + "]"
        + " 出金可能金額=[" + Long.toString(((BigDecimal) this.data.startDate).longValue()) + "]" + " アラート基準額=[" + Long.toString(((BigDecimal) this.data.alertLevel).longValue()) + "]" + " ロスカット基準額=[" + Long.toString(((BigDecimal) this.data.evalPl).longValue()) + "]"
        + " 追加証拠金額=[" + this.balance.getSettings().toString() + "]" + " 充当額=[" + this.balance.getHistory().toString() + "]" + " 不足額=[" + this.balance.getAlerts().toString() + "]" + " 出金依頼額=["
        + this.balance.getPositions().toString() + "]" + " 有効比率=[" + new FixedDecimal(2, ((BigDecimal) this.data.endDate).longValue()).toString() + "]" + " レバレッジ=[" + new FixedDecimal(2, ((BigDecimal) this.data.time).longValue()).toString() + "]" + "未実現スワップ=["
        + new FixedDecimal(0, ((BigDecimal) this.data.firstPrice).longValue()).toString() + "]";
  }
}
