/*
 * Static helpers for the chart views: time-frame lengths and bar-offset date math, screen density
 * and size lookups, plane geometry for lines and points, a mid price from bid and ask, and
 * lightweight iterators over price or bar buffers. The iterators walk an array or list from a
 * start index up to an exclusive end, yielding NaN or null for missing slots instead of throwing.
 * The close, high and low adapters turn a bar iterator into a price iterator by pulling from it,
 * and two shared empty iterators serve when there is no data.
 */
package jp.ralvovik.v2.ui.newchart;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.Display;

import app.trading.DateTime;
import app.trading.DateUtil;
import app.trading.FixedDecimal;
import app.trading.PriceBounds;
import app.trading.TimeFrame;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.ui.newchart.technical.CDecimal;
import jp.ralvovik.v2.util.Tuple2;

public class ChartUtil {

    public static DateTime timeAndOffsetToDate(Tuple2<DateTime, Integer> data, TimeFrame tf) {
        // Moves data.first back by data.second bars of tf: for a 5-minute frame and offset 3,
        // durationOf gives 300 and 900 seconds are subtracted, while a negative offset moves
        // forward. The tuple or either part being null gives null, and TICK leaves the time
        // unchanged because its length is 0.
        if (data != null && data.first != null && data.second != null) {
            Calendar c = DateUtil.dateTimeToCalendar(data.first);
            c.add(Calendar.SECOND, -data.second * (int) durationOf(tf));
            return new DateTime(c);
        }
        return null;
    }

    /**
     * dpをpxに変換します。
     */
    @Deprecated
    public static int dp2px(Context context, double dp) {
        // Truncates toward zero: 10 dp at density 2.75 gives 27.5, returned as 27.
        return (int) (dp * getScale(context));
    }

    public static double getDistance(double x1, double y1, double x2, double y2) {
        double x = x2 - x1;
        double y = y2 - y1;
        // Plain Euclidean distance between (x1, y1) and (x2, y2).
        return Math.sqrt(x * x + y * y);
    }

    public static boolean isLandScape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * コンテキストに関連づいた画面の大きさを得ます。
     *
     * @return コンテキストに関連づいた画面の大きさ
     */
    public static Point getDisplaySize(MainActivity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();

        Point point = new Point();

        // getSize fills the Point with the default display's width and height in pixels.
        display.getSize(point);

        return point;
    }

    /**
     * 画面の密度を得ます。
     */
    public static float getScale(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Bar length in seconds. TICK is 0, so it must not be used as a divisor. SEC10 carries its own
     * length, and the other frames fall back to minutes × 60.
     */
    public static double durationOf(TimeFrame tf) {
        // For example DAY gives 86400, WEEK 604800 and MONTH 2592000; a 15-minute frame in the
        // default branch gives 900.
        switch (tf) {
            case TICK:
                return 0;
            case SEC10:
                return tf.seconds;
            case DAY:
                return 24 * 60 * 60;
            case WEEK:
                return 7 * 24 * 60 * 60;
            case MONTH:
                // 1か月を30日として扱う
                return 30 * 24 * 60 * 60;
            default:
                return tf.minutes * 60;
        }
    }

    public static double ratio(TimeFrame tf, TimeFrame base) {
        // Length of tf in units of base: DAY over a 60-minute frame gives 86400 / 3600 = 24. A
        // TICK base makes the double division yield Infinity, or NaN when tf is also TICK, rather
        // than throwing.
        return durationOf(tf) / durationOf(base);
    }

    public static int getWeekOfYear(DateTime dt) {
        // The week number follows the week rules of the Calendar that DateUtil builds.
        return DateUtil.dateTimeToCalendar(dt).get(Calendar.WEEK_OF_YEAR);
    }

    public static PointF getInterSection(ChartLine line1, ChartLine line2) {
        // Intersects the infinite lines through each ChartLine's p1 and p2, not just the segments.
        // det_1_2 is the cross product of the two direction vectors and is zero when they are
        // parallel or a line has equal endpoints. h2 is the parameter along line1: for (0,0)-(2,2)
        // and (0,2)-(2,0), det is 8, h2 is 4/8 = 0.5 and the result is (1,1).
        double x1_1 = line1.p2.x - line1.p1.x;
        double y1_1 = line1.p2.y - line1.p1.y;
        double x2_2 = line2.p2.x - line2.p1.x;
        double y2_2 = line2.p2.y - line2.p1.y;
        double det_1_2 = x2_2 * y1_1 - x1_1 * y2_2;

        if (det_1_2 == 0) {
            // 並行
            return null;
        }
        double x2_x1 = line2.p1.x - line1.p1.x;
        double y2_y1 = line2.p1.y - line1.p1.y;
        double h2 = (x2_2 * y2_y1 - y2_2 * x2_x1) / det_1_2;

        return new PointF(
                (float) (line1.p1.x + h2 * x1_1),
                (float) (line1.p1.y + h2 * y1_1)
        );
    }

    private static PointF subtract(PointF p1, PointF p2) {
        return new PointF(p1.x - p2.x, p1.y - p2.y);
    }

    private static PointF scale(PointF p, float s) {
        return new PointF(p.x * s, p.y * s);
    }

    private static float getDot(PointF p1, PointF p2) {
        return p1.x * p2.x + p1.y * p2.y;
    }

    private static float getScalar(PointF p) {
        return (float) Math.sqrt(p.x * p.x + p.y * p.y);
    }

    /**
     * 直線p1p2と点p3との距離を計算します。
     */
    public static double getDistance(PointF p3, PointF p1, PointF p2) {
        // Only a perpendicular foot lying on the segment counts; every other case returns NaN, so
        // callers must test with Double.isNaN.
        PointF a = new PointF(p2.x - p1.x, p2.y - p1.y);
        PointF b = new PointF(p3.x - p1.x, p3.y - p1.y);
        float al = getScalar(a);

        // Equal p1 and p2 leave no direction to project onto.
        if (al == 0) {
            return Double.NaN;
        }

        // e is the unit direction of the segment and f the length of b's projection onto it; f
        // below 0 puts the foot before p1, and f above |a| puts it past p2.
        PointF e = new PointF(a.x / al, a.y / al);
        float f = getDot(e, b);

        if (f < 0) {
            return Double.NaN;
        }

        if (getScalar(a) < getScalar(scale(e, f))) {
            return Double.NaN;
        }

        // Removing the projection from b leaves the perpendicular part: for p1 (0,0), p2 (4,0) and
        // p3 (2,3), f is 2 and the result is |(0,3)| = 3, while p3 (5,1) gives f = 5 > 4 and NaN.
        PointF v3 = subtract(b, scale(e, f));

        return getScalar(v3);
    }

    public static FixedDecimal calcMidPrice(FixedDecimal bid, FixedDecimal ask) {
        if (bid == null || ask == null)
            return new FixedDecimal(0, 0);
        // The sum times 10 is always even, so halving it is exact, and the result takes bid.scale
        // + 1: unscaled 10012 and 10015 at scale 2 give 100135 at scale 3. The ask's scale is
        // never read, so both prices must share it.
        long m = ((bid.unscaled + ask.unscaled) * 10) / 2;
        int s = bid.scale + 1;
        return new FixedDecimal(s, m);
    }

    public interface PriceIterator {
        /**
         * Like Iterator but yields primitive doubles, and every implementation here returns NaN
         * for a missing value.
         */
        boolean hasNext();

        double next();
    }

    public static PriceIterator createPriceIteratorFromBuffer(CDecimal[] buf, int pos, final int len) {
        // The one-element array lets the anonymous class advance a counter captured from the
        // parameter.
        final int[] pos_ = {pos};
        return new PriceIterator() {
            @Override
            public boolean hasNext() {
                // len is an exclusive end index, not a count, and must not exceed buf.length; a
                // negative start keeps hasNext true while next yields NaN until the index reaches
                // 0.
                return pos_[0] < len;
            }

            @Override
            public double next() {
                double res;
                // Out-of-range or null slots give NaN and the index advances either way: pos -2
                // with len 3 yields NaN, NaN, then slots 0 to 2.
                if (pos_[0] < 0 || pos_[0] >= len || buf[pos_[0]] == null) {
                    res = Double.NaN;
                } else {
                    res = buf[pos_[0]].f;
                }
                pos_[0]++;
                return res;
            }
        };
    }

    public static PriceIterator createPriceIteratorFromList(List<CDecimal> buf, int pos, final int len) {
        final int[] pos_ = {pos};
        return new PriceIterator() {
            @Override
            public boolean hasNext() {
                return pos_[0] < len;
            }

            @Override
            public double next() {
                double res;
                // Same walk as the array version, with len not allowed to exceed buf.size().
                if (pos_[0] < 0 || pos_[0] >= len || buf.get(pos_[0]) == null) {
                    res = Double.NaN;
                } else {
                    res = buf.get(pos_[0]).f;
                }
                pos_[0]++;
                return res;
            }
        };
    }

    /**
     * Narrows Iterator to PriceBounds; next here may return null for a missing bar, so callers
     * check each value.
     */
    public interface AshiIterator extends Iterator<PriceBounds> {
        PriceBounds next();

        boolean hasNext();
    }

    public static AshiIterator createAshiItelatorFromBuffer(PriceBounds[] buf, int pos, final int len) {
        final int[] pos_ = {pos};
        return new AshiIterator() {

            @Override
            public PriceBounds next() {
                // Unlike the price iterators, an out-of-range index or a null slot yields null
                // rather than NaN, and the index still advances.
                PriceBounds res = (pos_[0] < 0 || pos_[0] >= len) ? null : buf[pos_[0]];
                pos_[0]++;
                return res;
            }

            @Override
            public boolean hasNext() {
                return pos_[0] < len;
            }
        };
    }

    public static AshiIterator createAshiItelatorFromList(List<PriceBounds> buf, int pos, final int len) {
        final int[] pos_ = {pos};
        return new AshiIterator() {

            @Override
            public PriceBounds next() {
                PriceBounds res = (pos_[0] < 0 || pos_[0] >= len) ? null : buf.get(pos_[0]);
                pos_[0]++;
                return res;
            }

            @Override
            public boolean hasNext() {
                return pos_[0] < len;
            }
        };
    }

    /**
     * Pulls from the given bar iterator on each call, so the two share position: wrapping one bar
     * iterator in both a close and a high adapter makes every call on either consume the next bar.
     * Null bars become NaN.
     */
    public static PriceIterator createPriceIteratorFromAshiClose(final AshiIterator ashi) {
        return new PriceIterator() {
            @Override
            public boolean hasNext() {
                return ashi.hasNext();
            }

            @Override
            public double next() {
                PriceBounds val = ashi.next();
                if (val != null) {
                    return val.closeRate;
                } else {
                    return Double.NaN;
                }
            }
        };
    }

    /**
     * Same pulling behaviour as the close adapter, reading highRate.
     */
    public static PriceIterator createPriceIteratorFromAshiHigh(final AshiIterator ashi) {
        return new PriceIterator() {
            @Override
            public boolean hasNext() {
                return ashi.hasNext();
            }

            @Override
            public double next() {
                PriceBounds val = ashi.next();
                if (val != null) {
                    return val.highRate;
                } else {
                    return Double.NaN;
                }
            }
        };
    }

    /**
     * Same pulling behaviour as the close adapter, reading lowRate.
     */
    public static PriceIterator createPriceIteratorFromAshiLow(final AshiIterator ashi) {
        return new PriceIterator() {
            @Override
            public boolean hasNext() {
                return ashi.hasNext();
            }

            @Override
            public double next() {
                PriceBounds val = ashi.next();
                if (val != null) {
                    return val.lowRate;
                } else {
                    return Double.NaN;
                }
            }
        };
    }

    /**
     * A single shared instance with no state: hasNext is always false and next returns null.
     */
    public static AshiIterator emptyAshiIt = new AshiIterator() {

        @Override
        public boolean hasNext() {
            return false;
        }

        @Override
        public PriceBounds next() {
            return null;
        }
    };

    /**
     * A single shared instance with no state: hasNext is always false and next returns NaN.
     */
    public static PriceIterator emptyPriceIt = new PriceIterator() {
        @Override
        public boolean hasNext() {
            return false;
        }

        @Override
        public double next() {
            return Double.NaN;
        }
    };
}
