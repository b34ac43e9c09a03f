/*
 * Immutable record of one trading position that implements PositionData. Every field is set once
 * in the constructor, and getters expose the key, account, market, size, open time, exit price,
 * status and swap.
 */
package app.trading;

public final class Position implements PositionData {

    /**
     * PositionDeleteTask uses this key to remove the position from the store's position map.
     */
    public final String key;
    public final SymbolInfo account;
    public final Side market;
    public final String label;
    public final DateTime openTime;
    public final Amount entryPrice;
    public final Amount exitPrice;
    public final FixedDecimal status;
    public final Amount swap;
    public final Amount profit;
    public final Amount size;
    public final int type;

    /**
     * The constructor takes size second, right after key, which differs from the field order, so
     * callers must pass arguments in this order.
     */
    public Position(String key, Amount size, SymbolInfo account, Side market, String label, DateTime openTime, Amount entryPrice, Amount exitPrice, FixedDecimal status, Amount swap, Amount profit, int type) {
        this.type = type;
        this.key = key;
        this.size = size;
        this.account = account;
        this.market = market;
        this.label = label;
        this.openTime = openTime;
        this.entryPrice = entryPrice;
        this.exitPrice = exitPrice;
        this.status = status;
        this.swap = swap;
        this.profit = profit;
    }

    public String getKey() {
        return key;
    }

    public SymbolInfo getAccount() {
        return account;
    }

    public Side getMarket() {
        return market;
    }

    public Amount getSize() {
        return size;
    }

    public DateTime getOpenTime() {
        return openTime;
    }

    public Amount getExitPrice() {
        return exitPrice;
    }

    public FixedDecimal getStatus() {
        return status;
    }

    @Override
    public Amount getSwap() {
        return swap;
    }
}
