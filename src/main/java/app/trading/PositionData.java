package app.trading;

/**
 * One open position as the position list, the order forms and the position store see it.
 */
public interface PositionData {
    Amount getSwap();
}
