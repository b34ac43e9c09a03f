package app.trading;

/**
 * A currency pair's rate as the client keeps it per symbol (RateDispatcher.findRate). The rate
 * screens and order forms read it as the RangeSnapshot that carries its prices and texts.
 */
public interface Rate {
}
