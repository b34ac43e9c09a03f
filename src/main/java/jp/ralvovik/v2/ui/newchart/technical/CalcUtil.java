/*
 * Provides shared building blocks for the technical calculators: iterator factories that walk a
 * list forward, backward or by fixed-length windows and hand each position to a step callback. It
 * also has simple and exponential moving averages, window helpers for range midpoints and
 * averages, CDecimal conversion, and walks over results. The window helpers take a ForwardIt owned
 * by the caller and re-initialise it for each window, so one iterator serves every position.
 */
package jp.ralvovik.v2.ui.newchart.technical;

import app.check.CommonUtils;

import app.trading.PriceBounds;
import app.trading.SymbolInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * テクニカル指標用の混合ユーティリティ。
 */
public class CalcUtil {
    public static CDecimal[] createCDecimal(List<PriceBounds> ticks) {
        CDecimal[] array = new CDecimal[ticks.size()];
        int i = 0;
        for (PriceBounds t : ticks) {
            array[i++] = CDecimal.create(t.closePrice);
        }
        return array;
    }

    /**
     * Rounds with the symbol's decimal digits; a NaN value leaves a null element at that position.
     */
    public static CDecimal[] createCDecimal(List<Double> values, SymbolInfo symInfo) {
        CDecimal[] array = new CDecimal[values.size()];
        int i = 0;
        for (Double d : values) {
            array[i++] = CDecimal.create(d, symInfo);
        }
        return array;
    }

    /**
     * Yields list.size() - start items, for indices start up to the last, passing each index with
     * its element to the callback.
     */
    public static <T,D> Iterator<T> forwardIt(final List<D> list, final int start, final IforwardIt<T, D> callback) {
        return new Iterator<T>() {
            private int index = start;
            private int unhandled = list.size() - start;

            @Override
            public boolean hasNext() {
                return unhandled > 0;
            }

            @Override
            public T next() {
                T result = callback.step(index, list.get(index));
                index++;
                unhandled--;
                return result;
            }
        };
    }

    /**
     * Walks from index size - 1 - start down to 0 while count rises from start, so the callback
     * sees both the list index and a running count. For example, start 0 on 4 items visits 3, 2,
     * 1, 0 with counts 0 to 3.
     */
    public static <T,D> Iterator<T> reverseIt(final List<D> list, final int start, final IreverseIt<T, D> callback) {
        return new Iterator<T>() {
            private int index = list.size() - 1 - start;
            private int count = start;

            @Override
            public boolean hasNext() {
                return index >= 0;
            }

            @Override
            public T next() {
                T t = callback.step(index, count, list.get(index));
                index--;
                count++;
                return t;
            }
        };
    }

    /**
     * unhandled starts at size - start - period and hasNext accepts zero, so this yields size -
     * start - period + 1 indices. For example, 10 items with period 4 and start 0 give indices 0
     * to 6, the last window covering 6 to 9. A period longer than the remaining items yields
     * nothing.
     */
    public static <T,D> Iterator<T> periodIt(List<D> list, final int period, final int start, final IforwardIt<T, D> callback) {
        return new Iterator<T>() {
            private int index = start;
            private int unhandled = list.size() - start - period;

            @Override
            public boolean hasNext() {
                return unhandled >= 0;
            }

            @Override
            public T next() {
                T v = callback.step(index, list.get(index));
                index++;
                unhandled--;
                return v;
            }
        };
    }

    public static List<Double> sma(List<Double> values, int period) {
        ForwardIt<Double> forward = new ForwardIt<>(values);
        // periodIt gives values.size() - period + 1 entries, one per window start.
        Iterator<Double> iterator = CalcUtil.periodIt(values, period, 0, new CalcForwardAdapter(forward, period, 1));
        return CommonUtils.iteratorToList(iterator);
    }

    public static List<Double> ema(List<PriceBounds> ticks, int period) {
        int initStart = period - 1;
        // Smoothing factor; period 9 gives 0.2.
        double a = 2.0 / (period + 1);
        List<Double> emas = new ArrayList<>();

        ReverseIt<PriceBounds> it = new ReverseIt<>(ticks);
        double e = 0.0;
        int count = 0;

        // Fewer ticks than period returns an empty list rather than a list of NaN.
        if (ticks.size() < period) { return emas; }

        while (it.hasNext()) {
            PriceBounds t = it.next();
            // The first period - 1 visited ticks get NaN, and the visit at count period - 1 seeds
            // e with the plain average of period closes from initIt. Later visits apply e + a *
            // (close - e); with e 100, close 110 and a 0.2, the next value is 102.
            if (count == initStart) {
                ReverseIt<PriceBounds> initIt = new ReverseIt<>(ticks);
                initIt.init(0, period);
                double sum = 0;
                while (initIt.hasNext()) {
                    sum += initIt.next().closeRate;
                }
                e = sum / period;
            } else if (count < initStart) {
                e = Double.NaN;
            } else {
                e = e + a * (t.closeRate - e);
            }
            // Inserting at the front stores the values in the reverse of visiting order.
            emas.add(0, e);
            count++;
        }

        return emas;
    }

    public interface IforwardIt<T, D> {
        T step(int index, D item);
    }

    public interface IreverseIt<T,D> {
        T step(int originIndex, int revIndex, D item);
    }

    public static Iterator<Double> ichimokuKijyun(final List<PriceBounds> ticks, final int lookBackPeriod) {
        ForwardIt<PriceBounds> forward = new ForwardIt<>(ticks);
        return periodIt(ticks, lookBackPeriod, 0, new CalcForwardAdapter(forward, lookBackPeriod, 0));
    }

    // 変換処理クラスから呼ばれる入口
    public static Double ichimokuKijyunAt(ForwardIt pricesIt, int lookBackPeriod, int offset, PriceBounds b) {
        return rangeMidpoint(pricesIt, lookBackPeriod, offset, b);
    }

    public static Double smaAt(ForwardIt pricesIt, int lookBackPeriod, int offset, Double v) {
        return windowAverage(pricesIt, lookBackPeriod, offset, v);
    }

    /**
     * Midpoint of the highest high and lowest low in the window; highs 105 and 110 with lows 95
     * and 98 give (110 + 95) / 2 = 102.5.
     */
    private static Double rangeMidpoint(ForwardIt<PriceBounds> pricesIt, int lookBackPeriod, int offset, PriceBounds b) {
        pricesIt.init(offset, lookBackPeriod);
        double max = 0, min = Double.MAX_VALUE;
        while (pricesIt.hasNext()) {
            PriceBounds p = pricesIt.next();
            max = Math.max(p.highRate, max);
            min = Math.min(p.lowRate, min);
        }
        return (max + min) / 2.0;
    }

    /**
     * Divides by lookBackPeriod rather than by the count visited, so the window must hold
     * lookBackPeriod values.
     */
    private static Double windowAverage(ForwardIt<Double> pricesIt, int lookBackPeriod, int offset, Double v) {
        pricesIt.init(offset, lookBackPeriod);
        double sum = 0;
        while (pricesIt.hasNext()) sum += pricesIt.next();
        return sum / lookBackPeriod;
    }

    /**
     * Aligns results by their offsets: rows run from minus the largest offset up to the largest
     * length, and each result is read at its own offset plus the row. Indices outside its data are
     * skipped. For example, offsets 0 and 2 with lengths 5 and 3 give rows -2 to 4.
     */
    public static void printTechnical(String prefix, List<Result> results) {
        int offset = 0;
        for (Result r : results) {
            offset = Math.max(r.offset, offset);
        }
        
        int length = 0;
        for (Result r : results) {
            length = Math.max(r.length, length);
        }

        for (int i = -offset; i < length; i++) {
            for (int j = 0; j < results.size(); j++) {
                Result list = results.get(j);

                int index = list.offset + i;
                CDecimal v = null;

                if (CommonUtils.isValidIndex(list.data, index)) {
                    v = list.data.get(index);
                }

                if (v != null) {
                    // 出力はせず文字列化のみ行う
                    v.toString();
                }
            }

        }
    }

    /**
     * Uses the same row alignment as printTechnical, applied to the four-price data4 lists.
     */
    public static void printTechnical4(String prefix, List<Result> results) {
        int offset = 0;
        for (Result r : results) {
            offset = Math.max(r.offset, offset);
        }

        int length = 0;
        for (Result r : results) {
            length = Math.max(r.length, length);
        }

        for (int i = -offset; i < length; i++) {
            for (int j = 0; j < results.size(); j++) {
                Result list = results.get(j);

                int index = list.offset + i;
                PriceBounds v = null;

                if (CommonUtils.isValidIndex(list.data4, index)) {
                    v = list.data4.get(index);
                }

                if (v != null) {
                    // 出力はせず4本値の整形のみ行う
                    v.openPrice.formatGrouped();
                    v.upperBound.formatGrouped();
                    v.lowerBound.formatGrouped();
                    v.closePrice.formatGrouped();
                }
            }

        }
    }
}
