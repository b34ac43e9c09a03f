/*
 * A bean with one text field per column, each with a getter and a setter; values are kept as
 * given, with no parsing, and a field never set stays null.
 */
package jp.ralvovik.v2.api.dto;

/**
 * One row of the securities liquidation log as the server sends it (all values as text).
 */
public class SecurListSearchResultDto {

    private String symbolCode;
    /**
     * Text even though it is a count, so it must be parsed before any arithmetic.
     */
    private String dayCount;
    /**
     * The sell and buy swaps are separate fields; setting one leaves the other unchanged.
     */
    private String swapSell;
    private String swapBuy;
    private String liquidationPrice;

    public String getSymbolCode() {
        return symbolCode;
    }

    public void setSymbolCode(String symbolCode) {
        this.symbolCode = symbolCode;
    }

    public String getDayCount() {
        return dayCount;
    }

    public void setDayCount(String dayCount) {
        this.dayCount = dayCount;
    }

    public String getSwapSell() {
        return swapSell;
    }

    public void setSwapSell(String swapSell) {
        this.swapSell = swapSell;
    }

    public String getSwapBuy() {
        return swapBuy;
    }

    public void setSwapBuy(String swapBuy) {
        this.swapBuy = swapBuy;
    }

    public String getLiquidationPrice() {
        return liquidationPrice;
    }

    public void setLiquidationPrice(String liquidationPrice) {
        this.liquidationPrice = liquidationPrice;
    }
}
