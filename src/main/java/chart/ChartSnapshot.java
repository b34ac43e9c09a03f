package chart;

import app.trading.PriceBounds;

/**
 * The candle buffers of one chart stream at one moment, each ordered newest first: the normal
 * candles (the bid side when bid and ask are streamed), the ashi (average) candles computed from
 * them, and the raw candles (the ask side). maxLength is the longer of the normal and raw buffers.
 * A new snapshot holds empty buffers.
 */
public final class ChartSnapshot {
    public PriceBounds[] normalCandles = new PriceBounds[0];
    public PriceBounds[] ashiCandles = new PriceBounds[0];
    public PriceBounds[] rawCandles = new PriceBounds[0];
    public int maxLength = 0;
}
