/*
 * Mutable holder of one commodity's profit, loss, margin and position figures, filled in field by
 * field through its public fields. The constructor gives every BigDecimal field a zero and every
 * String field an empty string, so only commodity can be null after construction. toString renders
 * a compact summary of the symbol, lot counts, evaluation figures and leverage.
 */
package app.trading;

import java.math.BigDecimal;

public final class CommodityProfitInfo
{
    public BigDecimal buyLotCount;
    public BigDecimal buyProfitAmount;
    public BigDecimal buyEvalLoss;
    public BigDecimal buyEvalProfit;
    public BigDecimal buyRealizedProfit;
    public BigDecimal buyRealizedLoss;
    public BigDecimal buyAverageRate;
    public BigDecimal buyMarginRequired;
    public BigDecimal sellProfitAmount;
    public BigDecimal sellRealizedProfit;
    public BigDecimal sellLotCount;
    public BigDecimal sellRealizedLoss;
    public BigDecimal sellEvalLoss;
    public BigDecimal sellAverageRate;
    public BigDecimal sellMarginRequired;
    public BigDecimal totalProfit;
    public BigDecimal totalLoss;
    public BigDecimal netProfit;
    public BigDecimal netLoss;
    public BigDecimal totalEval;
    public BigDecimal totalEvalLoss;
    public BigDecimal sumCost;
    public BigDecimal leverage;
    public BigDecimal marginRatio;
    public String startDate;
    public String endDate;
    public String rateDate;
    public String rateTime;
    public String settlementDate;
    public String settlementTime;
    public String memo;
    public String remark;
    /**
     * The only final field. It is fixed at construction, and toString dereferences it, so a null
     * commodity makes toString throw NullPointerException.
     */
    public final SymbolInfo commodity;
    
    /**
     * Every figure starts at zero rather than null, so a value that is never set still prints as 0
     * in toString and can be used in BigDecimal arithmetic without a null check.
     */
    public CommodityProfitInfo(final SymbolInfo commodity) {
        this.buyLotCount = new BigDecimal(0);
        this.buyProfitAmount = new BigDecimal(0);
        this.buyEvalLoss = new BigDecimal(0);
        this.buyEvalProfit = new BigDecimal(0);
        this.buyRealizedProfit = new BigDecimal(0);
        this.buyRealizedLoss = new BigDecimal(0);
        this.buyAverageRate = new BigDecimal(0);
        this.buyMarginRequired = new BigDecimal(0);
        this.sellProfitAmount = new BigDecimal(0);
        this.sellRealizedProfit = new BigDecimal(0);
        this.sellLotCount = new BigDecimal(0);
        this.sellRealizedLoss = new BigDecimal(0);
        this.sellEvalLoss = new BigDecimal(0);
        this.sellAverageRate = new BigDecimal(0);
        this.sellMarginRequired = new BigDecimal(0);
        this.totalProfit = new BigDecimal(0);
        this.totalLoss = new BigDecimal(0);
        this.netProfit = new BigDecimal(0);
        this.netLoss = new BigDecimal(0);
        this.totalEval = new BigDecimal(0);
        this.totalEvalLoss = new BigDecimal(0);
        new BigDecimal(0);
        this.sumCost = new BigDecimal(0);
        this.leverage = new BigDecimal(0);
        this.marginRatio = new BigDecimal(0);
        this.startDate = "";
        this.endDate = "";
        this.rateDate = "";
        this.rateTime = "";
        this.settlementDate = "";
        this.settlementTime = "";
        this.memo = "";
        this.remark = "";
        this.commodity = commodity;
    }
    
    @Override
    public final String toString() {
        // Each labelled value is built in its own StringBuilder and appended to sb in a fixed
        // order. For a fresh instance whose symbolText is X, the bracketed values read [X], then
        // [0] six times.
        final StringBuilder sb = new StringBuilder();
        sb.append("CommodityProfitInfo:");
        final StringBuilder sb2 = new StringBuilder();
        sb2.append("\u901a\u8ca8\u30da\u30a2=[");
        sb2.append(this.commodity.symbolText);
        sb2.append("]");
        sb.append(sb2.toString());
        final StringBuilder sb3 = new StringBuilder();
        sb3.append(" \u8cb7\u30dd\u30b8\u30b7\u30e7\u30f3\u679a\u6570=[");
        sb3.append(this.buyLotCount);
        sb3.append("]");
        sb.append(sb3.toString());
        final StringBuilder sb4 = new StringBuilder();
        sb4.append(" \u58f2\u30dd\u30b8\u30b7\u30e7\u30f3\u679a\u6570=[");
        sb4.append(this.sellLotCount);
        sb4.append("]");
        sb.append(sb4.toString());
        final StringBuilder sb5 = new StringBuilder();
        // The evaluation entries print the buyEvalLoss, sellEvalLoss and totalEvalLoss fields;
        // buyEvalProfit does not appear in the output.
        sb5.append(" \u8cb7\u30dd\u30b8\u30b7\u30e7\u30f3\u8a55\u4fa1\u640d\u76ca=[");
        sb5.append(this.buyEvalLoss);
        sb5.append("]");
        sb.append(sb5.toString());
        final StringBuilder sb6 = new StringBuilder();
        sb6.append(" \u58f2\u30dd\u30b8\u30b7\u30e7\u30f3\u8a55\u4fa1\u640d\u76ca=[");
        sb6.append(this.sellEvalLoss);
        sb6.append("]");
        sb.append(sb6.toString());
        final StringBuilder sb7 = new StringBuilder();
        sb7.append(" \u5408\u8a08\u8a55\u4fa1\u640d\u76ca=[");
        sb7.append(this.totalEvalLoss);
        sb7.append("]");
        sb.append(sb7.toString());
        final StringBuilder sb8 = new StringBuilder();
        sb8.append(" \u30ec\u30d0\u30ec\u30c3\u30b8=[");
        // The other values go through StringBuilder.append(Object), which prints null for a null
        // field, but leverage is converted with toString(), so a null leverage throws
        // NullPointerException here.
        sb8.append(this.leverage.toString());
        sb8.append("]");
        sb.append(sb8.toString());
        return sb.toString();
    }
}
