/*
 * Holds the candle data for one symbol, time frame, quote side and candle type, plus technical
 * indicator calculators keyed by kind. The ChartSnapshot keeps normal, ashi and raw candle arrays
 * ordered newest first, and most lookups choose normal or ashi by candleType through getCandles.
 * Times map to indices through getIndexAt and findIndexByTime, which end in a recursive binary
 * search, while getEstimateIndex extrapolates indices outside the loaded range from the frame
 * duration. The iterator builders shift their start by each indicator result's offset minus the
 * model's offset field.
 */
package app.trading;

import android.util.Log;

import chart.ChartSnapshot;

import app.check.CommonUtils;

import java.util.HashMap;

import jp.ralvovik.v2.ui.newchart.ChartUtil;
import jp.ralvovik.v2.ui.newchart.chartViews.ChartView;
import jp.ralvovik.v2.ui.newchart.setting.ChartEnums;
import jp.ralvovik.v2.ui.newchart.technical.HeikinCalc;
import jp.ralvovik.v2.ui.newchart.technical.Result;
import jp.ralvovik.v2.ui.newchart.technical.TechCalculator;
import jp.ralvovik.v2.ui.newchart.technical.TechnicalKind;
import jp.ralvovik.v2.util.Tuple2;

public final class ChartModel {
    public final SymbolInfo config;
    public final TimeFrame interval;
    public final QuoteSide priceType;
    public final ChartEnums.RCandleType candleType;
    public final RateCacheKey builder;
    public int scale;
    /**
     * The normalCandles, ashiCandles and rawCandles fields are cast to PriceBounds[] on every
     * read, and the constructor starts with a new empty snapshot.
     */
    public ChartSnapshot buffers;
    public Object lastSnapshot = null;
    /**
     * Read by both indicator iterator builders, and a kind with no entry makes them return the
     * shared empty iterator.
     */
    public final HashMap<TechnicalKind, TechCalculator> calculators;
    public PriceBounds lastCandle = null;
    public final HeikinCalc heikinCalc;
    /**
     * Subtracted from each indicator result's own offset when an iterator start index is computed.
     */
    public int offset;
    public boolean dirty;
    public ChartView chartView;

    public ChartModel(SymbolInfo config, TimeFrame interval, QuoteSide priceType, ChartEnums.RCandleType candleType, int fetchSize) {
        scale = 1;
        this.buffers = new ChartSnapshot();
        calculators = new HashMap<>();
        heikinCalc = new HeikinCalc();
        offset = 0;
        dirty = false;
        this.config = config;
        this.interval = interval;
        this.priceType = priceType;
        this.candleType = candleType;
        // The key combines the symbol code with the frame, the quote side and fetchSize.
        this.builder = new RateCacheKey(config.symbolCode, interval, priceType, fetchSize);
    }

    /**
     * Moves time back by count frames, and a negative count moves it forward. Branches on
     * TimeFrame ordinals 12 to 14, so reordering that enum changes which frames take them. A frame
     * with neither seconds nor minutes returns null.
     */
    public final DateTime shiftTime(DateTime time, int count) {
        TimeFrame frame = this.interval;
        switch (frame.ordinal()) {
            case 12:
                return time.plus(0, -count, 0, 0);
            case 13:
                return time.plus(0, -count * 7, 0, 0);
            case 14:
                return time.plus(-count, 0, 0, 0);
            default:
                {
                    int seconds = frame.seconds;
                    if (seconds > 0) {
                        return time.plus(0, 0, 0, -count * seconds);
                    }
                    int minutes = frame.minutes;
                    if (minutes > 0) {
                        return time.plus(0, 0, -count * minutes, 0);
                    }
                    return null;
                }
        }
    }

    /**
     * A null date falls back to the newest candle's date, so it resolves to index 0 plus offset.
     */
    public final Integer getIndexAt(DateTime date, int offset) {
        PriceBounds[] buffer = (PriceBounds[]) buffers.normalCandles;
        if (date == null && buffer.length > 0) {
            date = buffer[0].date;
        }

        Integer index;
        if (buffer.length > 0) {
            PriceBounds firstCandle = buffer[0];
            PriceBounds lastCandle = buffer[buffer.length - 1];

            // Dates older than the oldest candle give null, dates at or after the newest give
            // offset, and anything between is searched and shifted by offset; the range check
            // reads normalCandles while the search reads the array chosen by candleType.
            if (lastCandle.date.compareMillis(date) > 0) {
            } else if (Long.signum(firstCandle.date.millis - date.millis) <= 0) {
                index = 0;
                return index + offset;
            } else {
                index = this.findIndexByTime(date);
                return index != null ? index + offset : null;
            }
        }
        return null;
    }

    public final Integer getEstimateIndex(DateTime date, TimeFrame tf) {
        if (date == null) {
            return null;
        }
        if (((PriceBounds[]) buffers.normalCandles).length == 0) {
            return null;
        }
        if (tf == TimeFrame.TICK) {
            return null;
        }

        PriceBounds[] candles = this.getCandles();
        if (candles.length == 0) {
            return null;
        }
        double duration = ChartUtil.durationOf(tf);
        PriceBounds firstCandle = candles[0];
        PriceBounds lastCandle = candles[candles.length - 1];
        long firstMillis = firstCandle.date.millis;
        long targetMillis = date.millis;
        // candles are ordered newest first, so a later date gets a negative index
        if (Long.signum(firstMillis - targetMillis) < 0) {
            // The millisecond gap is divided down to whole seconds before the remainder is
            // removed, so 150 seconds past the newest candle with a duration of 60 gives (150 -
            // 30) / 60 = 2, returned as -2.
            double seconds = (targetMillis - firstCandle.date.millis) / 1000L;
            return -(int) ((seconds - seconds % duration) / duration);
        }
        if (Long.signum(lastCandle.date.millis - targetMillis) > 0) {
            double seconds = (lastCandle.date.millis - targetMillis) / 1000L;
            // Counting continues past the oldest index, so 100 candles and a date 130 seconds
            // before the oldest with a duration of 60 give 99 + 2 = 101.
            return candles.length - 1 + (int) (seconds / duration);
        }
        // Dates inside the loaded range are not estimated and yield null after logging.
        Log.e("getEstimateIndex", "inAshiRange");
        return null;
    }

    public final Integer findIndexByTime(DateTime time) {
        PriceBounds[] normalBuf = (PriceBounds[]) this.buffers.normalCandles;
        Integer index = null;
        if (normalBuf.length == 0) {
            return null;
        }

        // An exact match on the newest candle is index 0; otherwise the search starts at index 1
        // because binarySearch reads the slot before mid, and a single-candle array searches the
        // empty range 1..0 and gets null.
        PriceBounds[] buf = this.getCandles();
        PriceBounds candle;
        if (buf.length == 0) {
        } else {
            candle = buf[0];
            if (Long.signum(candle.date.millis - time.millis) == 0) {
                index = 0;
            } else {
                index = binarySearch(buf, 1, buf.length - 1, time);
            }
        }
        return index;
    }

    /**
     * A candle matches only when both its date millis and its time field equal the target's; null
     * entries never match.
     */
    public final int indexOfCandle(PriceBounds target) {
        if (target == null) {
            return 0;
        } else {
            PriceBounds[] candles = this.getCandles();

            for (int i = 0; i < candles.length; ++i) {
                PriceBounds candle = candles[i];
                int compareResult;
                if (candle != null) {
                    compareResult = candle.date.compareMillis(target.date);
                    if (compareResult == 0) {
                        if (candle.time > target.time) {
                            compareResult = 1;
                        } else if (candle.time < target.time) {
                            compareResult = -1;
                        } else {
                            compareResult = 0;
                        }
                    }
                } else {
                    compareResult = -1;
                }
                if (compareResult == 0) {
                    return i;
                }
            }

            // A missing candle also returns 0, so the result cannot tell a miss from a match on
            // the newest candle.
            return 0;
        }
    }

    // candles are ordered newest first; returns the index whose slot holds targetTime
    public static Integer binarySearch(PriceBounds[] candles, int start, int end, DateTime targetTime) {
        Integer result = null;
        if (start > end) {
            result = null;
        } else {
            // Slot mid covers times from midTime up to, but not including, prevTime; for dates
            // 100, 90, 80, 70 and target 85 searched over 1..3, mid is 2 and 80 <= 85 < 90 returns
            // 2.
            int mid = (start + end) / 2;
            DateTime prevTime = candles[mid - 1].date;
            DateTime midTime = candles[mid].date;

            // A target older than midTime lies further along the array, and one at or after
            // prevTime lies before mid.
            if (targetTime.compareMillis(midTime) < 0) {
                result = binarySearch(candles, mid + 1, end, targetTime);
            } else if (targetTime.compareMillis(prevTime) >= 0) {
                result = binarySearch(candles, start, mid - 1, targetTime);
            } else {
                result = mid;
            }
        }
        return result;
    }

    /**
     * Always reads the normal array, whatever the candle type, and returns null outside
     * 0..length-1.
     */
    public final PriceBounds getCandle(int index) {
        if (index < 0) {
            return null;
        }

        PriceBounds[] buf = (PriceBounds[]) this.buffers.normalCandles;
        if (index < buf.length) {
            return buf[index];
        } else {
            return null;
        }
    }

    public final PriceBounds getDisplayCandle(int index) {
        if (index < 0) {
            return null;
        } else {
            // NORMAL charts delegate to getCandle; every other type reads the ashi array.
            if (this.candleType == ChartEnums.RCandleType.NORMAL) {
                return this.getCandle(index);
            }
            PriceBounds[] ashi = (PriceBounds[]) this.buffers.ashiCandles;
            if (index < ashi.length) {
                return ashi[index];
            }

            return null;
        }
    }

    public final PriceBounds[] getCandles() {
        ChartSnapshot snapshot = this.buffers;
        PriceBounds[] candles;
        if (this.candleType == ChartEnums.RCandleType.NORMAL) {
            candles = (PriceBounds[]) snapshot.normalCandles;
        } else {
            candles = (PriceBounds[]) snapshot.ashiCandles;
        }

        return candles;
    }

    /**
     * Both branches iterate the whole array picked by candleType, from indexOffset to its length.
     */
    public final ChartUtil.AshiIterator createAshiIterator(int indexOffset) {
        return this.candleType == ChartEnums.RCandleType.NORMAL ? ChartUtil.createAshiItelatorFromBuffer(
                (PriceBounds[]) this.buffers.normalCandles, indexOffset, ((PriceBounds[]) this.buffers.normalCandles).length) : ChartUtil.createAshiItelatorFromBuffer(
                (PriceBounds[]) this.buffers.ashiCandles, indexOffset, ((PriceBounds[]) this.buffers.ashiCandles).length);
    }

    public final ChartUtil.AshiIterator createIndicatorAshiIterator(TechnicalKind technicalKind, int indexOffset) {
        Result firstResult;
        // Only the first result in resultBuf is used, through its data4 list.
        TechCalculator calc = (TechCalculator) this.calculators.get(technicalKind);
        if (calc == null) {
            return ChartUtil.emptyAshiIt;
        }
        if (!CommonUtils.isValidIndex(calc.resultBuf, 0)) {
            return ChartUtil.emptyAshiIt;
        }
        firstResult = calc.resultBuf.get(0);
        if (firstResult == null) {
            return ChartUtil.emptyAshiIt;
        }
        // The start index is indexOffset + result offset - model offset; for example 5 + 3 - 2 =
        // 6.
        return ChartUtil.createAshiItelatorFromList(firstResult.data4,
                indexOffset + firstResult.offset - this.offset,
                firstResult.data4.size());
    }

    public final Tuple2 getFirstPair() {
        ChartSnapshot buf = buffers;
        PriceBounds[] normal = (PriceBounds[]) buf.normalCandles;
        Tuple2 pair;

        // The pair holds the newest normal candle and the first raw candle; raw candles without
        // normal candles still give (null, null).
        if (normal.length > 0 && ((PriceBounds[]) buf.rawCandles).length > 0) {
            pair = new Tuple2(normal[0], ((PriceBounds[]) buf.rawCandles)[0]);
        } else if (normal.length > 0 && ((PriceBounds[]) buf.rawCandles).length == 0) {
            pair = new Tuple2(normal[0], null);
        } else {
            pair = new Tuple2(null, null);
        }
        return pair;
    }

    public final boolean hasCustomPricing() {
        // False for tick charts and for the BIDASK quote side.
        return this.interval != TimeFrame.TICK && this.priceType != QuoteSide.BIDASK;
    }

    public final ChartUtil.PriceIterator createIndicatorPriceIterator(TechnicalKind technicalKind, int resultOffset, int indexOffset) {
        TechCalculator calculator = (TechCalculator) this.calculators.get(technicalKind);
        if (calculator == null) {
            return ChartUtil.emptyPriceIt;
        } else if (!CommonUtils.isValidIndex(calculator.resultBuf, resultOffset)) {
            return ChartUtil.emptyPriceIt;
        } else {
            // resultOffset chooses which result in resultBuf to iterate, and the iterator length
            // comes from the result's length field, not its list size.
            Result result = calculator.resultBuf.get(resultOffset);
            if (result == null) {
                return ChartUtil.emptyPriceIt;
            } else {
                return ChartUtil.createPriceIteratorFromList(result.data, indexOffset + result.offset - this.offset, result.length);
            }
        }
    }
}
