package app.chart;

import app.trading.PriceBounds;

import java.util.LinkedList;

/**
 * The candles of one price side of a chart stream, newest first, keeping at most capacity
 * candles: add puts a new candle in front and drops the oldest beyond capacity; replaceLast
 * replaces the candle added last (the newest, the one still forming); publish replaces them all
 * with a loaded history (newest first).
 */
public final class CandleSeries {
    public final int capacity;
    public final LinkedList candles = new LinkedList();
    public int size = 0;

    public CandleSeries(int capacity) {
        this.capacity = capacity;
    }

    public final void add(PriceBounds candle) {
        this.candles.addFirst(candle);
        while (this.candles.size() > this.capacity) {
            this.candles.removeLast();
        }
        this.size = this.candles.size();
    }

    public final void replaceLast(PriceBounds candle) {
        this.candles.set(0, candle);
    }

    public final void publish(LinkedList loaded) {
        this.candles.clear();
        this.candles.addAll(loaded);
        while (this.candles.size() > this.capacity) {
            this.candles.removeLast();
        }
        this.size = this.candles.size();
    }
}
