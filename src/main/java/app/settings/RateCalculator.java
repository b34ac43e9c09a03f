/*
 * Estimates how many units an order can take from an account's orderable amount, used margin, fees
 * and the symbol's buy margin per unit. The three amounts come from updateFromTrade or
 * updateFromOrder, and the rate comes from updateRate. calculateOrderSize returns null until all
 * four values and the account are present.
 */
package app.settings;

import app.trading.Amount;
import app.trading.KaikeiResult;
import app.trading.KaikeiSummary;
import app.trading.OrderTabs;
import app.trading.SymbolInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class RateCalculator {
    public final AppSettings account;
    public BigDecimal feeAmount;
    public BigDecimal marginUsed;
    public BigDecimal rate;
    public BigDecimal totalAmount;

    public RateCalculator(AppSettings account) {
        this.account = account;
    }

    public final Amount calculateOrderSize() {
        if (this.account == null || this.totalAmount == null || this.marginUsed == null) {
            return null;
        }
        if (this.rate == null || this.feeAmount == null) {
            return null;
        }
        BigDecimal bigDecimal = new BigDecimal(this.account.getOrderableLotsRemainRatio());
        // A zero rate or ratio returns null instead of letting divide throw ArithmeticException.
        if (this.rate.signum() == 0 || bigDecimal.signum() == 0) {
            return null;
        }
        // Example: totalAmount 1,000,000 over ratio 50 is 20,000, and times 100 that is 2,000,000.
        // Minus 300,000 margin and 0 fee leaves 1,700,000, and over rate 4,000 that is 425 units.
        // A negative remainder floors downward, so -1.5 becomes -2.
        return new Amount(this.totalAmount.divide(bigDecimal, 10, RoundingMode.DOWN).multiply(new BigDecimal(100)).subtract(this.marginUsed.add(this.feeAmount)).divide(this.rate, 10, RoundingMode.DOWN).setScale(0, RoundingMode.FLOOR).longValue());
    }

    public final void updateFromTrade(KaikeiSummary kaikeiSummary) {
        // Each amount keeps only its whole part, through longValue, before being stored.
        this.totalAmount = new BigDecimal(((BigDecimal) ((KaikeiResult) kaikeiSummary).data.orderableAmount).longValue());
        this.marginUsed = new BigDecimal(((BigDecimal) ((KaikeiResult) kaikeiSummary).data.thirdPrice).longValue());
        this.feeAmount = new BigDecimal(((BigDecimal) ((KaikeiResult) kaikeiSummary).data.secondPrice).longValue());
    }

    public final void updateFromOrder(OrderTabs orderTabs) {
        Amount quotes = orderTabs.getQuotes();
        // Only non-null amounts replace the stored ones, so a tab without a value keeps the
        // earlier value.
        if (quotes != null) {
            this.totalAmount = new BigDecimal(quotes.value);
        }
        Amount markets = orderTabs.getMarkets();
        if (markets != null) {
            this.marginUsed = new BigDecimal(markets.value);
        }
        Amount orders = orderTabs.getOrders();
        if (orders != null) {
            this.feeAmount = new BigDecimal(orders.value);
        }
    }

    public final void updateRate(SymbolInfo symbolInfo) {
        this.rate = new BigDecimal(symbolInfo.buyMargin);
    }
}
