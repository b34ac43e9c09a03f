/*
 * Defines the coded option types used by the chart settings. Each constant carries an int code
 * that is stored in saved settings, plus Japanese label text for display. Every getByCode does a
 * linear scan of values() and returns null when no constant has the code, so callers must be ready
 * for null when a stored code is stale or unknown. RMakingType pairs a candle type with a quote
 * side and limits which pairs a time frame offers. LineType supplies a line width and, for dotted
 * lines only, a dash effect scaled to screen density.
 */
package jp.ralvovik.v2.ui.newchart.setting;

import android.content.Context;
import android.graphics.DashPathEffect;
import android.graphics.PathEffect;

import app.trading.QuoteSide;
import app.trading.TimeFrame;

import java.util.ArrayList;

public class ChartEnums {
    public enum AshiMatagiType {
        /**
         * ChartCommonSettings stores these codes from 0 to 2 as a raw int and falls back to NONE's
         * code 0.
         */
        NONE(0, "しない"),
        ALL(1, "する"),
        SHORT_ONLY(2, "引いた足種より短い足種のみする");

        public final int code;
        public final String text;

        AshiMatagiType(int code, String text) {
            this.code = code;
            this.text = text;
        }

        public static AshiMatagiType getByCode(int code) {
            for (AshiMatagiType type : AshiMatagiType.values()) {
                if (type.code == code) return type;
            }
            return null;
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    public enum RMakingType {
        /**
         * The codes are not contiguous: 4, 5 and 9 for normal candles, and 998 and 999 for
         * averaged ones. Settings save the code, so changing a code breaks loading of settings
         * saved earlier. stext and sstext are shorter labels.
         */
        ASK(4, RCandleType.NORMAL, QuoteSide.ASK, "ASK", "ASK", "ASK"),
        BID(5, RCandleType.NORMAL, QuoteSide.BID, "BID", "BID", "BID"),
        BIDASK(9, RCandleType.NORMAL, QuoteSide.BIDASK, "BID&ASK", "BID&ASK", "B&A"),
        ASK_AVERAGE(998, RCandleType.AVERAGE, QuoteSide.ASK, "平均足ASK", "平均A", "平均A"),
        BID_AVERAGE(999, RCandleType.AVERAGE, QuoteSide.BID, "平均足BID", "平均B", "平均B");

        public final int code;
        public final  RCandleType candleType;
        public final QuoteSide dataSrc;
        public final String text;
        public final String stext;
        public final String  sstext;

        RMakingType(int code, RCandleType candleType, QuoteSide dataSrc, String text, String stext, String sstext) {
            this.code = code;
            this.candleType = candleType;
            this.dataSrc = dataSrc;
            this.text = text;
            this.stext = stext;
            this.sstext = sstext;
        }

        /**
         * Enum constants are singletons, so this equals check works the same as ==.
         */
        public boolean isAverage() {
            return candleType.equals(ChartEnums.RCandleType.AVERAGE);
        }

        public static RMakingType getByCode(int code) {
            for (RMakingType type : RMakingType.values()) {
                if (type.code == code) return type;
            }
            return null;
        }

        /**
         * A type is found only if both the candle type and the quote side match one of the five
         * constants. For example, AVERAGE with QuoteSide.BIDASK returns null.
         */
        public static RMakingType getByParam(RCandleType candleType, QuoteSide dataSrc) {
            for (RMakingType type : RMakingType.values()) {
                if (type.candleType.equals(candleType) && type.dataSrc.equals(dataSrc)) return type;
            }
            return null;
        }

        /**
         * TICK is offered only the three normal kinds. Every other time frame also gets the two
         * averaged kinds. In both cases BID comes before ASK, which differs from declaration
         * order. A new array is built on each call.
         */
        public static RMakingType[] getSelectableItems(TimeFrame type) {
            ArrayList<RMakingType> list = new ArrayList<>();
            boolean condition = type.equals(TimeFrame.TICK);
            if (condition) {
                list.add(BID);
                list.add(ASK);
                list.add(BIDASK);
            } else {
                list.add(BID);
                list.add(ASK);
                list.add(BIDASK);
                list.add(BID_AVERAGE);
                list.add(ASK_AVERAGE);
            }

            return list.toArray(new RMakingType[0]);
        }

    }

    public enum RCandleType {
        NORMAL(0, "ローソク"),
        AVERAGE(1, "平均足");

        public final int code;
        public final String text;

        RCandleType(int code, String text) {
            this.code = code;
            this.text = text;
        }

        public static RCandleType getByCode(int code) {
            for (RCandleType type : RCandleType.values()) {
                if (type.code == code) return type;
            }
            return null;
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    public enum SwitchPosition {
        /**
         * Codes 1 to 4. ChartCommonSettings uses LEFT_BOTTOM's code 2 as its fallback.
         */
        LEFT_TOP(1, "左上"),
        LEFT_BOTTOM(2, "左下"),
        RIGHT_TOP(3, "右上"),
        RIGHT_BOTTOM(4, "右下");

        public final int code;
        public final String text;

        SwitchPosition(int code, String text) {
            this.code = code;
            this.text = text;
        }

        public static SwitchPosition getByCode(int code) {
            for (SwitchPosition type : SwitchPosition.values()) {
                if (type.code == code) return type;
            }
            return null;
        }

        /**
         * Every constant is exactly one of bottom or top, so isTop() is the negation of
         * isBottom().
         */
        public boolean isBottom() {
            return this == SwitchPosition.LEFT_BOTTOM || this == SwitchPosition.RIGHT_BOTTOM;
        }

        public boolean isTop() {
            return this == SwitchPosition.LEFT_TOP || this == SwitchPosition.RIGHT_TOP;
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    public enum LineType {
        /**
         * lineSize is the third argument; the int literals 1 and 2 widen to float.
         */
        LINE(0, "通常線", 1),
        DOTLINE(1, "点線", 1.5f),
        BOLDLINE(2, "太線", 2);

        public final int code;
        public final float lineSize;
        public final String text;

        /**
         * The parameters come in the order code, text, size. This differs from the order of the
         * field declarations above.
         */
        LineType(int value, String str, float siz) {
            code = value;
            lineSize = siz;
            text = str;
        }

        public static LineType getByCode(int code) {
            for (LineType type : LineType.values()) {
                if (type.code == code) return type;
            }
            return null;
        }

        /**
         * Only DOTLINE yields an effect. Dash and gap are each 2 times the display density, so a
         * density of 3.0 gives 6 px on, 6 px off, starting at phase 0. LINE and BOLDLINE return
         * null, and callers must accept that.
         */
        public static PathEffect getPathEffect(Context context, ChartEnums.LineType lineType) {
            switch (lineType) {
                case DOTLINE:
                    float r = context.getResources().getDisplayMetrics().density;
                    DashPathEffect dot = new DashPathEffect(new float[]{(float) (2 * r), (float) (2 * r)}, 0); // 点線の幅設定
                    return dot;
                default:
                    return null;
            }

        }
    }
}
