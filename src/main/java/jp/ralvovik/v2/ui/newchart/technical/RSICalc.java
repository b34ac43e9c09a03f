/*
 * Computes RSI for three spans with either Cutler's or Wilder's method, picked by the CalcType
 * given to the constructor. The Cutler branch leaves window iteration to CalcUtil.periodIt, with
 * cutlerRsi summing up and down moves over a window. The Wilder branch, inline in rsi, seeds an
 * average from the span close pairs at the far end of the list, then smooths toward index 0,
 * treating record q+1 as the bar before record q. In Wilder output, slots without enough bars are
 * null.
 */
package jp.ralvovik.v2.ui.newchart.technical;

import app.dispatch.OnCheckedBridge;

import app.check.CommonUtils;

import app.trading.SymbolInfo;
import app.trading.PriceBounds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * RSI
 */
public class RSICalc extends TechCalculator {

    private int shortSpan;
    private int midSpan;
    private int longSpan;
    private CalcType calcType;

    @Override
    public List<Result> calculate(List<PriceBounds> records, SymbolInfo si) {
        List<CDecimal> rsiShort = rsi(records, shortSpan);
        List<CDecimal> rsiMid = rsi(records, midSpan);
        List<CDecimal> rsiLong = rsi(records, longSpan);

        return Arrays.asList(
                Result.apply(rsiShort),
                Result.apply(rsiMid),
                Result.apply(rsiLong)
        );
    }

    public RSICalc(int shortSpan, int midSpan, int longSpan, CalcType tp) {
        this.shortSpan = shortSpan;
        this.midSpan = midSpan;
        this.longSpan = longSpan;
        this.calcType = tp;
    }

    /**
     * code is the numeric key that getByCode matches, and text is the display label.
     */
    public static enum CalcType {
        CUTLER(0, "カトラー式"),
        WILDER(1, "ワイルダー式");

        public final int code;
        public final String text;

        CalcType(int code, String text) {
            this.code = code;
            this.text = text;
        }

        /**
         * Labels come in declaration order, so the array index equals code for both constants.
         */
        public static String[] getAllTexts() {
            ArrayList<String> stringList = new ArrayList<String>();
            for (CalcType value : CalcType.values()) {
                stringList.add(value.text);
            }
            return stringList.toArray(new String[0]);
        }

        /**
         * Returns null for a code that matches no constant.
         */
        public static CalcType getByCode(int code) {
            CalcType[] values = CalcType.values();
            for (CalcType value : values) {
                if (value.code == code) {
                    return value;
                }
            }
            return null;
        }
    }

    /**
     * Pairs each iterated bar with logBytes at a running index that starts at start − 1 and rises
     * by one per bar. ups sums how far that paired close is at or above the iterated close, and
     * downs how far it is below. start must be at least 1 whenever the iterator yields bars.
     */
    public static CDecimal cutlerRsi(ForwardIt it, int span, List logBytes, int start, PriceBounds logt){
        Double ups = 0.0;
        Double downs = 0.0;

        int i = start - 1;
        it.init(start, span);
        while(it.hasNext()) {
            PriceBounds it_log = (PriceBounds)it.next();
            PriceBounds old = (PriceBounds)logBytes.get(i);
            Double closeOld = old.closeRate;
            Double closeNew = it_log.closeRate;
            Double val = closeNew - closeOld;

            if (closeOld >= closeNew) {
                ups += -val;
            } else {
                downs += val;
            }
            i++;
        }

        // When ups and downs are both zero, 0/0 gives NaN here, while the Wilder branch gives 100.
        return CDecimal.create(Double.valueOf((ups / (ups + downs)) * 100.).doubleValue(), 3);
    }

    private List<CDecimal> rsi(List<PriceBounds> data, int span) {
        List<CDecimal> r;
        switch (calcType) {
            case CUTLER:
                ForwardIt it = new ForwardIt<>(data);
                Iterator<CDecimal> _it = CalcUtil.periodIt(data, span, 1, new OnCheckedBridge(it, span, data, 2));
                r = CommonUtils.iteratorToList(_it);
                break;
            case WILDER:
                int size = data.size();
                CDecimal[] result = new CDecimal[size];

                int i = size;
                int skip = 0;
                // Ends at i = size − span; e.g. size 20 and span 14 give i = 6, so slots 6..19
                // stay null and values fill 5 down to 0. A size equal to span leaves i at 0 and
                // every slot null.
                while (i > 0 && (i + skip + span) > size) {
                    i--;
                    result[i] = null;
                }

                if (size < span) return Arrays.asList(result);

                Double ups = 0.0, downs = 0.0;
                Double rs = 0.0;

                if (i > 0) {
                    PriceBounds priv = data.get(i+skip-1);
                    if (priv == null) result[i-1] = null;
                    else {

                        // Sums span close differences over the pairs (p, p+1) from i−1 upward, and
                        // a close at p above the one at p+1 counts as up. Null bars are skipped,
                        // yet the sums are still divided by span.
                        for (int p = i+skip-1; p < (i+skip-1)+span; p++) {
                            if ((p+1) < size) {
                                PriceBounds np = data.get(p);
                                PriceBounds mp = data.get(p+1);
                                if (np == null || mp == null) {
                                    continue;
                                }
                                Double diff = np.closeRate - mp.closeRate;

                                if (diff >= 0) ups += diff;
                                else downs += -diff;
                            }
                        }
                        ups /= span;
                        downs /= span;

                        // A window with no movement at all yields 100.
                        if (ups + downs == 0.0) {
                            result[i-1] = CDecimal.create(100., 3);
                        } else {
                            result[i-1] = CDecimal.create((ups / (ups + downs)) * 100., 3);
                        }
                    }
                }
                Double k;
                // Each step keeps (span−1)/span of the previous average and adds 1/span of the
                // move between q and q+1.
                for (int q = i-2; q >= 0; q--) {
                    PriceBounds cr_np = data.get(q+skip);
                    PriceBounds cr_mp = data.get(q+skip+1);
                    // A null bar gives a null slot and leaves ups and downs unchanged for the next
                    // step.
                    if (cr_mp==null || cr_np==null) {
                        result[q] = null;
                    } else if (cr_np != null && cr_mp != null) {
                        Double diff = cr_np.closeRate - cr_mp.closeRate;
                        k = diff > 0. ? diff : 0.;
                        ups = ((ups * (span-1)) + k) / span;
                        downs = ((downs * (span-1)) + (diff < 0. ? -diff : 0.)) / span;

                        if (ups + downs == 0) {
                            result[q] = CDecimal.create(100., 3);
                        } else {
                            rs = (ups / (ups + downs)) * 100.;
                            result[q] = CDecimal.create(rs, 3);
                        }
                    }
                }
                r = Arrays.asList(result);
                break;
            default:
                return null;
        }
        return r;
    }
}
