/*
 * Keeps chart trend lines (horizontal, vertical, straight and Fibonacci) per symbol and timeframe
 * in a map keyed "symbolCode,intervalCode", and persists them through the app settings map. build
 * loads the map-based format and falls back to a legacy JSON file, while save writes everything
 * back. When add stores a line, it keeps an origin (null sourceId) in each timeframe of the
 * drawing duration. It also places derived copies, whose sourceId is that origin's id, in other
 * timeframes chosen by the line's AshiMatagiType. remove, clear and trimming delete by origin id
 * so copies go with their origin, and setChartModel must be called before add, which reads the
 * chart's interval and index estimates.
 */
package jp.ralvovik.v2.ui.newchart.trend_line;

import android.graphics.PointF;

import app.check.CommonUtils;
import app.check.ScreenUtil;

import app.trading.ChartModel;
import app.trading.SymbolInfo;
import app.trading.TimeFrame;
import app.trading.PriceBounds;
import app.trading.DateTime;
import app.trading.DateUtil;
import app.trading.SimpleDate;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.ui.newchart.ChartUtil;
import jp.ralvovik.v2.ui.newchart.setting.ChartEnums;
import jp.ralvovik.v2.util.Tuple2;

import app.logging.MapHandle;
import app.logging.AppLogger;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Instances come only from build, because the private constructor leaves the map empty until
 * _build fills it.
 */
public class TrendLineModel {

    /**
     * Base of every line kind: a numeric id from getId, an optional sourceId naming the origin a
     * copy derives from, and the AshiMatagiType that decides which other timeframes receive copies
     * when the line is added.
     */
    public abstract static class TrendLine {

        public abstract Map<String, Object> toMap();

        /**
         * Written by the model's setActiveTrendLine, deactivate and add rather than by the line
         * itself.
         */
        private boolean isActive = false;

        /**
         * Assigned from getId at construction, then overwritten when a line is rebuilt from a map
         * or copied with a null sourceId.
         */
        protected long id;
        /**
         * Null marks an origin line; otherwise it holds the id of the origin this copy was made
         * from. removeByIds deletes each line whose id or sourceId is in its set, which is how
         * copies follow their origin.
         */
        protected Long sourceId;

        protected ChartEnums.AshiMatagiType ashiMatagiType;

        public TrendLine(ChartEnums.AshiMatagiType ashiMatagiType) {
            this.id = getId();
            this.ashiMatagiType = ashiMatagiType;
        }

        public boolean isActive() {
            return this.isActive;
        }

        /**
         * Identity is the id alone, so List.remove in remove and reduceOverLine finds a stored
         * line even when given a different instance with the same id, such as a copy made with a
         * null sourceId.
         */
        @Override
        public boolean equals(Object that) {
            return that instanceof TrendLine && this.id == ((TrendLine) that).id;
        }

        /**
         * Inverse of the toMap methods: the type tag selects the subclass, and an unknown tag
         * yields null, which loadNewTrendLine drops. A missing ashi_matagi_type is read as code 0.
         */
        public static TrendLine fromMap(Map<String, Object> source) {
            MapHandle mapHandle = new MapHandle(source);
            String type = mapHandle.getString("type", "");
            // Sentinel for an absent offset; for vertical lines it maps back to a null offset in
            // the tuple.
            final int nullInt = Integer.MIN_VALUE;
            ChartEnums.AshiMatagiType ashiMatagiType = ChartEnums.AshiMatagiType.getByCode(mapHandle.getInt(0, "ashi_matagi_type"));
            TrendLine result;
            if (type.equals("horizontal")) {
                // 水平ライン
                result = new HorizontalLine(mapHandle.getDouble("price"), ashiMatagiType);
            } else if (type.equals("vertical")) {
                // 垂直ライン
                DateTime time = DateUtil.parseDateTime(mapHandle.getString("time", null));
                int offset = mapHandle.getInt(nullInt, "offset");
                result = new VerticalLine(
                        new Tuple2<DateTime, Integer>(
                                time,
                                offset == nullInt ? null : offset
                        ),
                        ashiMatagiType
                );
                ((VerticalLine)result).realTime = DateUtil.parseDateTime(mapHandle.getString("real_time", null));
                // seq exists only on lines converted from the legacy file and not yet matched to a
                // candle; -1 means absent, so a negative stored value leaves seq null.
                long seq = mapHandle.getLong(-1, "seq");
                if (seq >= 0) {
                    ((VerticalLine)result).seq = seq;
                }
            } else if (type.equals("straight") || type.equals("fiboret")) {
                // 直線ライン
                DateTime fromTime = null, toTime = null;
                fromTime = DateUtil.parseDateTime(mapHandle.getString("from_time", null));
                toTime = DateUtil.parseDateTime(mapHandle.getString("to_time", null));
                int fromOffset = mapHandle.getInt(nullInt, "from_offset");
                int toOffset = mapHandle.getInt(nullInt, "to_offset");
                double fromPrice = mapHandle.getDouble("from_price");
                double toPrice = mapHandle.getDouble("to_price");
                if (type.equals("straight")) {
                    result = new StraightLine(
                            fromTime, fromOffset, fromPrice,
                            toTime, toOffset, toPrice,
                            ashiMatagiType
                    );
                } else {
                    result = new FibonacciRetracement(
                            fromTime, fromOffset, fromPrice,
                            toTime, toOffset, toPrice,
                            ashiMatagiType
                    );
                }
                ((StraightLine)result).from.realTime = DateUtil.parseDateTime(mapHandle.getString("from_real_time", null));
                ((StraightLine)result).to.realTime = DateUtil.parseDateTime(mapHandle.getString("to_real_time", null));
                long fromSeq = mapHandle.getLong(-1, "from_seq");
                if (fromSeq >= 0) {
                    ((StraightLine)result).from.seq = fromSeq;
                }
                long toSeq = mapHandle.getLong(-1, "to_seq");
                if (toSeq >= 0) {
                    ((StraightLine)result).to.seq = toSeq;
                }
            } else {
                return null;
            }
            // The saved id replaces the fresh one from the constructor, so copies still point at
            // their origin by sourceId after a reload; a missing id becomes 0.
            result.id = mapHandle.getLong(0, "id");
            final long nullLong = 0;
            // toMap writes a null source_id for origins; reading 0 as the default and mapping 0
            // back to null restores that, so a sourceId of 0 comes back as null.
            Long sourceId = mapHandle.getLong(nullLong, "source_id");
            result.sourceId = sourceId == nullLong ? null : sourceId;
            return result;
        }

        /**
         * With a null argument the copy keeps id and sourceId, giving a clone equal to this line;
         * with a non-null argument it keeps its fresh id and links to the given origin. add uses
         * both forms.
         */
        public abstract TrendLine copy(Long sourceId);
    }

    /**
     * Standalone means an origin, not a per-timeframe copy; reduceOverLine uses these two tests to
     * pick the lines it may trim.
     */
    public static boolean isStandaloneHorizontal(TrendLine trendLine) {
        return trendLine instanceof HorizontalLine && trendLine.sourceId == null;
    }

    public static boolean isStandaloneVerticalOrStraight(TrendLine trendLine) {
        return (trendLine instanceof VerticalLine || trendLine instanceof  StraightLine) && trendLine.sourceId == null;
    }

    /**
     * Used for a copy being re-added: true for its origin, whose id equals the copy's sourceId, or
     * for a sibling copy of the same origin. originLine.sourceId is unboxed in the first test, so
     * callers pass only lines with a non-null sourceId, as add does.
     */
    public static boolean matchesSourceId(TrendLine originLine, TrendLine searchingLine) {
        if (searchingLine.id == originLine.sourceId ||
                    (searchingLine.sourceId != null && searchingLine.sourceId.equals(originLine.sourceId))) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Used for an origin being re-added: true for the origin itself or for any copy derived from
     * it.
     */
    public static boolean matchesId(TrendLine originLine, TrendLine searchingLine) {
        if (searchingLine.id == originLine.id ||
                (searchingLine.sourceId != null && searchingLine.sourceId == originLine.id)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Long.signum keeps a large long difference from being truncated into a wrong-signed int
     * result.
     */
    public static int compareById(TrendLine o1, TrendLine o2) {
        return Long.signum(o1.id - o2.id);
    }

    /**
     * Holds only a price, so no time conversion is needed when copies go to other timeframes.
     */
    public static class HorizontalLine extends TrendLine {

        public HorizontalLine(double price, ChartEnums.AshiMatagiType ashiMatagiType) {
            super(ashiMatagiType);
            this.price = price;
        }

        public double price;

        @Override
        public Map<String, Object> toMap() {
            Map<String, Object> data = new HashMap<>();
            data.put("type", "horizontal");
            data.put("id", this.id);
            data.put("source_id", this.sourceId);
            data.put("ashi_matagi_type", this.ashiMatagiType.code);
            data.put("price", this.price);
            return data;
        }

        @Override
        public HorizontalLine copy(Long sourceId) {
            HorizontalLine trendLine = new HorizontalLine(this.price, this.ashiMatagiType);
            if (sourceId == null) {
                trendLine.id = this.id;
                trendLine.sourceId = this.sourceId;
            } else {
                trendLine.sourceId = sourceId;
            }
            return trendLine;
        }
    }

    /**
     * timeAndOffset is a reference candle date plus a candle offset in the drawing timeframe.
     * realTime is the absolute time add derives from it, which lets add place copies in other
     * timeframes.
     */
    public static class VerticalLine extends TrendLine {

        public VerticalLine(Tuple2<DateTime, Integer> timeAndOffset, ChartEnums.AshiMatagiType ashiMatagiType) {
            super(ashiMatagiType);
            this.timeAndOffset = timeAndOffset;
        }

        public Tuple2<DateTime, Integer> timeAndOffset;
        private DateTime realTime;
        /**
         * Legacy candle sequence; get clears it once it matches a candle in the TICK buffer.
         */
        private Long seq;

        public DateTime getRealTime() {
            return realTime;
        }

        @Override
        public Map<String, Object> toMap() {
            Map<String, Object> data = new HashMap<>();
            data.put("type", "vertical");
            data.put("id", this.id);
            data.put("source_id", this.sourceId);
            data.put("ashi_matagi_type", this.ashiMatagiType.code);
            data.put("time", this.timeAndOffset != null ? this.timeAndOffset.first.toDotString() : null);
            data.put("offset", this.timeAndOffset != null ? this.timeAndOffset.second : null);
            data.put("real_time", this.realTime != null ? this.realTime.toDotString() : null);
            // seq is written only when set, so fromMap's -1 default keeps it null for lines in the
            // current format.
            if (this.seq != null) {
                data.put("seq", this.seq);
            }
            return data;
        }

        @Override
        public VerticalLine copy(Long sourceId) {
            // The copy reuses the same Tuple2 instance; add assigns a new tuple instead of
            // mutating it when it adjusts the offset. seq is not carried over.
            VerticalLine trendLine = new VerticalLine(this.timeAndOffset, this.ashiMatagiType);
            if (sourceId == null) {
                trendLine.id = this.id;
                trendLine.sourceId = this.sourceId;
            } else {
                trendLine.sourceId = sourceId;
            }
            trendLine.realTime = this.realTime;
            return trendLine;
        }
    }

    /**
     * One endpoint of a straight line: time and offset as drawn, the price, the absolute realTime
     * filled by add or the legacy loader, and a legacy seq.
     */
    public static class StraightLineStruct {
        public StraightLineStruct(DateTime time, Integer offset, double price) {
            this.time = time;
            this.offset = offset;
            this.price = price;
        }
        public DateTime time;
        public Integer offset;
        public double price;
        public PointF drawPoint;
        public DateTime realTime;
        public Long seq;
    }

    /**
     * Two independent endpoints; add converts each to realTime separately and re-estimates each
     * offset for every copy.
     */
    public static class StraightLine extends TrendLine {

        public StraightLine(DateTime fromTime, Integer fromOffset, double fromPrice, DateTime toTime, Integer toOffset, double toPrice, ChartEnums.AshiMatagiType ashiMatagiType) {
            super(ashiMatagiType);
            this.from = new StraightLineStruct(fromTime, fromOffset, fromPrice);
            this.to = new StraightLineStruct(toTime, toOffset, toPrice);
        }

        public StraightLineStruct from;
        public StraightLineStruct to;

        @Override
        public Map<String, Object> toMap() {
            Map<String, Object> data = new HashMap<>();
            data.put("type", "straight");
            data.put("id", this.id);
            data.put("source_id", this.sourceId);
            data.put("ashi_matagi_type", this.ashiMatagiType.code);
            data.put("from_time", this.from != null ? this.from.time.toDotString() : null);
            data.put("from_offset", this.from != null ? this.from.offset : null);
            data.put("from_price", this.from != null ? this.from.price : null);
            data.put("from_real_time", this.from != null ? this.from.realTime.toDotString() : null);
            if (this.from != null && this.from.seq != null) {
                data.put("from_seq", this.from.seq);
            }
            data.put("to_time", this.to != null ? this.to.time.toDotString() : null);
            data.put("to_offset", this.to != null ? this.to.offset : null);
            data.put("to_price", this.to != null ? this.to.price : null);
            data.put("to_real_time", this.to != null ? this.to.realTime.toDotString() : null);
            if (this.to != null && this.to.seq != null) {
                data.put("to_seq", this.to.seq);
            }
            return data;
        }

        @Override
        public StraightLine copy(Long sourceId) {
            // Only the drawn fields and realTime are carried over; seq and drawPoint start empty
            // on the copy.
            StraightLine trendLine = new StraightLine(this.from.time, this.from.offset, this.from.price, this.to.time, this.to.offset, this.to.price, this.ashiMatagiType);
            if (sourceId == null) {
                trendLine.id = this.id;
                trendLine.sourceId = this.sourceId;
            } else {
                trendLine.sourceId = sourceId;
            }
            if (this.from.realTime != null) {
                trendLine.from.realTime = this.from.realTime;
            }
            if (this.to.realTime != null) {
                trendLine.to.realTime = this.to.realTime;
            }
            return trendLine;
        }
    }

    /**
     * Elsewhere in this model it is handled through instanceof StraightLine, so it is added,
     * trimmed and aged out exactly like a straight line.
     */
    public static class FibonacciRetracement extends StraightLine {
        public FibonacciRetracement(DateTime fromTime, Integer fromOffset, double fromPrice, DateTime toTime,  Integer toOffset, double toPrice, ChartEnums.AshiMatagiType ashiMatagiType) {
            super(fromTime, fromOffset, fromPrice, toTime, toOffset, toPrice, ashiMatagiType);
        }
        @Override
        public Map<String, Object> toMap() {
            // Reuses the straight-line fields and overrides only the type tag that fromMap
            // dispatches on.
            Map<String, Object> data = super.toMap();
            data.put("type", "fiboret");
            return data;
        }
        @Override
        public FibonacciRetracement copy(Long sourceId) {
            // Builds its own class so copies keep the fiboret tag when saved; StraightLine.copy
            // would produce a plain StraightLine.
            FibonacciRetracement trendLine = new FibonacciRetracement(this.from.time, this.from.offset, this.from.price, this.to.time, this.to.offset, this.to.price, this.ashiMatagiType);
            if (sourceId == null) {
                trendLine.id = this.id;
                trendLine.sourceId = this.sourceId;
            } else {
                trendLine.sourceId = sourceId;
            }
            if (this.from.realTime != null) {
                trendLine.from.realTime = this.from.realTime;
            }
            if (this.to.realTime != null) {
                trendLine.to.realTime = this.to.realTime;
            }
            return trendLine;
        }

    }

    /**
     * Loading runs after construction. Load errors are queued for getBuildException instead of
     * thrown, except a settings value of the wrong type, which is rethrown.
     */
    public static TrendLineModel build(MainActivity context) {
        TrendLineModel result = new TrendLineModel(context);
        result._build();
        return result;
    }

    private ChartModel chartModel;
    private MainActivity mainActivity;
    /**
     * Each list holds the origins and copies for one symbol and timeframe; get hands out these
     * live lists, so changes to them change the model.
     */
    private final Map<String, List<TrendLine>> trendLineMap;
    private TrendLine activeTrendLine;
    /**
     * push adds at the head and getBuildException polls from the head, so the latest failure comes
     * out first.
     */
    private Deque<Exception> buildExceptionDeque = new ArrayDeque<>();
    /**
     * True while a stored line still carries a legacy seq; it gates the conversion pass in get.
     */
    private boolean isOldType = false;

    /**
     * Number of candles passed to chartModel.shiftTime from the last candle to find the cutoff
     * used by removeOldTrendLine.
     */
    private final static int REMOVE_OLDTRENDLINE_OFFSET = 1000;

    // 足種
    private final static TimeFrame[] ASHI_TYPES = new TimeFrame[] {
            TimeFrame.TICK, TimeFrame.SEC10, TimeFrame.N1, TimeFrame.N5, TimeFrame.N10, TimeFrame.N15, TimeFrame.N30, TimeFrame.N60, TimeFrame.N120,
            TimeFrame.N240, TimeFrame.N480, TimeFrame.N720, TimeFrame.DAY, TimeFrame.WEEK, TimeFrame.MONTH,
    };

    // トレンドラインの最大数 すべての足種のライン数の合計
    private static final int TREND_LINE_MAX_PER_CP = 130;

    /**
     * Static, so ids are unique across every model in the process, not per instance.
     */
    private static long lastId = 0;

    private final static String TAG = TrendLineModel.class.getSimpleName();

    private TrendLineModel(MainActivity context) {
        trendLineMap = new HashMap<>();
        this.mainActivity = context;
    }

    /**
     * The legacy file is read only when the settings map produced no keys at all.
     */
    private void _build() {
        loadNewTrendLine();
        if (trendLineMap.isEmpty()) {
            loadOldTrendLine();
        }
    }

    /**
     * Rebuilds the whole settings entry from every key, including lists emptied by removals, so
     * the stored map mirrors memory. Without an activity nothing is written.
     */
    public void save() {
        if (mainActivity == null) {
            return;
        }
        Map<String, List<Map<String, Object>>> data = new HashMap<>();
        for (Map.Entry<String, List<TrendLine>> entry: trendLineMap.entrySet()) {
            List<Map<String, Object>> trendLineData = new ArrayList<>();
            for (TrendLine trendLine: entry.getValue()) {
                trendLineData.add(trendLine.toMap());
            }
            data.put(entry.getKey(), trendLineData);
        }
        // Stored under the same "trend_line" key that loadNewTrendLine reads.
        mainActivity.getFXManager().getAppSettings().putMap("trend_line", data);
    }

    /**
     * Clears the previous line's flag first so the old active line stops reporting active;
     * trendLine must be non-null, since its flag is set unconditionally.
     */
    public void setActiveTrendLine(TrendLine trendLine) {
        if (this.activeTrendLine != null) {
            this.activeTrendLine.isActive = false;
        }
        trendLine.isActive = true;
        this.activeTrendLine = trendLine;
    }

    public void deactivate() {
        if (this.activeTrendLine != null) {
            this.activeTrendLine.isActive = false;
            this.activeTrendLine = null;
        }
    }

    public void setChartModel(ChartModel chartModel) {
        this.chartModel = chartModel;
    }

    /**
     * Returns the stored list itself for a known key; for an unknown key it returns a new empty
     * list that stays unstored until _add puts it in the map.
     */
    public List<TrendLine> get(
            SymbolInfo symbolInfo,
            TimeFrame interval) {
        List<TrendLine> result = trendLineMap.get(getKey(
                symbolInfo,
                interval
        ));
        if (result == null) {
            result = new ArrayList<>();
        }

        // Legacy lines are matched by seq against candle.time. A matching endpoint gets that
        // candle's date with offset 0, and its seq is cleared. Afterwards isOldType is recomputed
        // from the lines that still carry a seq.
        if (interval == TimeFrame.TICK && isOldType && chartModel != null && chartModel.buffers != null) {
            // seqを時刻に変更
            for (PriceBounds bounds: (PriceBounds[]) chartModel.buffers.normalCandles) {
                for (TrendLine trendLine: result) {
                    if (trendLine instanceof VerticalLine) {
                        VerticalLine verticalLine = (VerticalLine) trendLine;
                        // Only lines in the returned list are converted; a seq that matches no
                        // loaded candle stays for a later call.
                        if (verticalLine.seq == null || verticalLine.seq != bounds.time) {
                            continue;
                        }
                        verticalLine.timeAndOffset = new Tuple2<>(bounds.date, 0);
                        verticalLine.realTime = bounds.date;
                        verticalLine.seq = null;
                        isOldType = false;
                    } else if (trendLine instanceof StraightLine) {
                        StraightLine straightLine = (StraightLine) trendLine;
                        if (straightLine.from.seq != null && straightLine.from.seq == bounds.time) {
                            straightLine.from.time = bounds.date;
                            straightLine.from.offset = 0;
                            straightLine.from.realTime = bounds.date;
                            straightLine.from.seq = null;
                            isOldType = false;
                        }
                        if (straightLine.to.seq != null && straightLine.to.seq == bounds.time) {
                            straightLine.to.time = bounds.date;
                            straightLine.to.offset = 0;
                            straightLine.to.realTime = bounds.date;
                            straightLine.to.seq = null;
                            isOldType = false;
                        }
                    }
                }
            }
            // Recomputed over every key, because this pass converts only the requested list; the
            // flag stays true while another symbol or timeframe still holds a seq.
            isOldType = hasLegacySeq();
        }

        return result;
    }

    /**
     * Stores a newly drawn or edited line for the symbol and replaces each earlier version of it
     * across timeframes. chartModel must be set, since its interval turns the drawn time and
     * offset into realTime and its getEstimateIndex places copies.
     */
    public void add(SymbolInfo symbolInfo, TimeFrame interval, TrendLine line) {
        if (line instanceof VerticalLine) {
            VerticalLine verticalLine = (VerticalLine) line;
            verticalLine.realTime = ChartUtil.timeAndOffsetToDate(
                    verticalLine.timeAndOffset,
                    chartModel.interval
            );
        } else if (line instanceof StraightLine) {
            StraightLine straightLine = (StraightLine) line;
            straightLine.from.realTime = ChartUtil.timeAndOffsetToDate(
                    new Tuple2<>(
                            straightLine.from.time,
                            straightLine.from.offset
                    ),
                    chartModel.interval
            );
            straightLine.to.realTime = ChartUtil.timeAndOffsetToDate(
                    new Tuple2<>(
                            straightLine.to.time,
                            straightLine.to.offset
                    ),
                    chartModel.interval
            );
        }

        double durationOfTargetTF = ChartUtil.durationOf(interval);

        // Timeframes that held a previous version of this line; after an edit they receive a copy
        // whatever the AshiMatagiType.
        Map<TimeFrame, TrendLine> matched = new HashMap<>();
        for (Map.Entry<String, List<TrendLine>> entry: trendLineMap.entrySet()) {
            if (!entry.getKey().startsWith(symbolInfo.symbolCodeText)) {
                continue;
            }

            TrendLine result = null;
            // A copy is matched through its origin and siblings, an origin through itself and its
            // copies; only the first match in each list is taken.
            if (line.sourceId != null) {
                // ソース線を探す
                for (TrendLine trendLine : entry.getValue()) {
                    if (matchesSourceId(line, trendLine)) {
                        result = trendLine;
                        break;
                    }
                }
            } else {
                // 自分自身を探す
                for (TrendLine trendLine : entry.getValue()) {
                    if (matchesId(line, trendLine)) {
                        result = trendLine;
                        break;
                    }
                }
            }
            if (result != null) {
                String key = entry.getKey();
                int code = Integer.parseInt(key.split(",")[1]);
                TimeFrame interval2 = TimeFrame.fromCode(code);
                // SHORT_ONLY lines lose copies in timeframes longer than the one being edited,
                // even where a copy existed before. Example: a SHORT_ONLY line edited on N15 drops
                // its N60 copy but keeps its N5 copy.
                if (!(result.ashiMatagiType == ChartEnums.AshiMatagiType.SHORT_ONLY && ChartUtil.durationOf(interval2) > durationOfTargetTF)) {
                    matched.put(interval2, result);
                }
            }
            // Takes the old version out of each list; when nothing matched, result is null and the
            // list is unchanged.
            entry.getValue().remove(result);
        }

        // Trimming runs after the old versions are gone and before the new ones are added, so an
        // edited line is not counted against the limit.
        reduceOverLine(symbolInfo);

        // A non-null argument gives the copy a fresh id, and clearing sourceId then makes it a new
        // origin; the edited line gets a new identity, and every copy below links to it.
        TrendLine currentTrendLine = line.copy(0L);
        currentTrendLine.sourceId = null;

        for (TimeFrame t: ASHI_TYPES) {
            double durationOfT = ChartUtil.durationOf(t);
            // Timeframes of equal duration all receive the same origin instance instead of copies.
            if (durationOfT == durationOfTargetTF) {
                // 足種が同じものはそのまま
                _add(symbolInfo, t, currentTrendLine);
                continue;
            }

            // 設定された足種に基づいて追加
            if (!(matched.containsKey(t) ||
                    currentTrendLine.ashiMatagiType == ChartEnums.AshiMatagiType.ALL ||
                    (currentTrendLine.ashiMatagiType == ChartEnums.AshiMatagiType.SHORT_ONLY && durationOfT < durationOfTargetTF))) {
                continue;
            }
            // Derived copy with its own id and sourceId set to the origin's id.
            TrendLine copiedTrendLine = currentTrendLine.copy(currentTrendLine.id);
            if (copiedTrendLine instanceof  VerticalLine) {
                VerticalLine verticalLine = (VerticalLine) copiedTrendLine;
                // Re-estimates the offset for timeframe t from the absolute realTime; without an
                // estimate the drawing timeframe's offset is kept unchanged.
                Integer offset = chartModel.getEstimateIndex(verticalLine.realTime, t);
                if (offset != null) {
                    verticalLine.timeAndOffset = new Tuple2<>(verticalLine.timeAndOffset.first, offset);
                }
            } else if (copiedTrendLine instanceof StraightLine) {
                StraightLine straightLine = (StraightLine) copiedTrendLine;
                Integer fromOffset = chartModel.getEstimateIndex(straightLine.from.realTime, t);
                if (fromOffset != null) {
                    straightLine.from.offset = fromOffset;
                }
                Integer toOffset = chartModel.getEstimateIndex(straightLine.to.realTime, t);
                if (toOffset != null) {
                    straightLine.to.offset = toOffset;
                }
            }

            _add(symbolInfo, t, copiedTrendLine);
        }

        // The stored versions are new instances, so the model drops its active reference and
        // clears the flag on the line passed in.
        line.isActive = false;
        this.activeTrendLine = null;
    }

    /**
     * Removes the line from the given chart list, then deletes its whole family by origin id: its
     * sourceId if it is a copy, otherwise its own id. Going through get means a TICK call may
     * first run the legacy conversion.
     */
    public void remove(SymbolInfo symbolInfo, TimeFrame interval, TrendLine trendLine) {
        List<TrendLine> lineList = get(symbolInfo, interval);
        if (lineList.isEmpty()) {
            return;
        }
        if (this.activeTrendLine != null && this.activeTrendLine.equals(trendLine)) {
            this.activeTrendLine = null;
        }
        lineList.remove(trendLine);
        trendLineMap.put(getKey(symbolInfo, interval), lineList);

        removeByIds(
                symbolInfo,
                trendLine.sourceId != null ? trendLine.sourceId : trendLine.id
        );
    }

    /**
     * Takes only origins out of this chart's list, together with their copies in other timeframes;
     * copies here whose origin lives in another timeframe remain.
     */
    public void clear(SymbolInfo symbolInfo, TimeFrame interval){
        List<TrendLine> lineList = get(
                symbolInfo,
                interval
        );
        if (lineList.isEmpty()) {
            return;
        }
        this.activeTrendLine = null;
        List<Long> removeIds = new ArrayList<>();
        // Iterator.remove allows deletion during the scan; removing through the list itself would
        // throw ConcurrentModificationException.
        for (Iterator<TrendLine> it = lineList.iterator(); it.hasNext(); ) {
            TrendLine trendLine = it.next();
            if (trendLine.sourceId == null) {
                removeIds.add(trendLine.id);
                it.remove();
            }
        }
        removeByIds(
                symbolInfo,
                removeIds.toArray(new Long[removeIds.size()])
        );
    }

    /**
     * get may return a new list for a key not yet present; putting it back registers that key.
     */
    private void _add(SymbolInfo symbolInfo, TimeFrame interval, TrendLine trendLine) {
        List<TrendLine> lineList = get(symbolInfo, interval);
        lineList.add(trendLine);
        trendLineMap.put(getKey(symbolInfo, interval), lineList);
    }

    /**
     * Other methods split this key on the comma and select a symbol by the prefix symbolCodeText
     * plus comma.
     */
    private String getKey(SymbolInfo symbolInfo, TimeFrame interval) {
        return String.format("%d,%d", symbolInfo.symbolCode, interval.code);
    }

    private boolean hasLegacySeq() {
        for (List<TrendLine> lines : trendLineMap.values()) {
            for (TrendLine trendLine : lines) {
                if (trendLine instanceof VerticalLine && ((VerticalLine) trendLine).seq != null) {
                    return true;
                } else if (trendLine instanceof StraightLine && (((StraightLine) trendLine).from.seq != null || ((StraightLine) trendLine).to.seq != null)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Gathers origins and copies from every timeframe of the symbol into a new list, so
     * reduceOverLine's entry check counts copies too.
     */
    private List<TrendLine> get(SymbolInfo symbolInfo) {
        List<TrendLine> trendLines = new ArrayList<>();
        for (Map.Entry<String, List<TrendLine>> entry: trendLineMap.entrySet()) {
            String symbolIntervalKey = entry.getKey();
            if (symbolIntervalKey.startsWith(symbolInfo.symbolCodeText + ",")) {
                trendLines.addAll(entry.getValue());
            }
        }
        return trendLines;
    }

    /**
     * Pairs each origin with the timeframe it is stored under, so removeOldTrendLine can scale its
     * offset from that timeframe; copies are left out because remove reaches them through the
     * origin id.
     */
    private List<Tuple2<TimeFrame, TrendLine>> getOriginLineList(SymbolInfo symbolInfo) {
        List<Tuple2<TimeFrame, TrendLine>> trendLines = new ArrayList<>();
        for (Map.Entry<String, List<TrendLine>> entry: trendLineMap.entrySet()) {
            String symbolInterval = entry.getKey();
            String[] symbolIntervalData = symbolInterval.split(",");
            String symbolText = symbolIntervalData[0];
            TimeFrame interval = TimeFrame.fromCode(Integer.parseInt(symbolIntervalData[1]));
            if (symbolText.equals(symbolInfo.symbolCodeText)) {
                for (TrendLine originLine: entry.getValue()) {
                    if (originLine.sourceId == null) {
                        trendLines.add(new Tuple2<>(interval, originLine));
                    }
                }
            }
        }
        return trendLines;
    }

    /**
     * Each settings key becomes a map key with its parsed lines; a failing entry is skipped with
     * its exception queued, unknown type tags are dropped, and non-map entries are ignored.
     */
    private void loadNewTrendLine() {
        Map<String, Object> dataMap = mainActivity
                .getFXManager()
                .getAppSettings()
                .getMap("trend_line");
        if (dataMap.isEmpty()) {
            return;
        }
        for (String key: dataMap.keySet()) {
            List<TrendLine> trendLines = new ArrayList<>();
            List<Object> lineDataList = null;
            if (dataMap.containsKey(key)) {
                Object value = dataMap.get(key);
                if (value != null) {
                    try {
                        //noinspection unchecked
                        lineDataList = (List<Object>) value;
                    } catch (ClassCastException e) {
                        // A value that is not a list is logged and the exception rethrown, which
                        // ends the whole build.
                        MapHandle.logTypeError("getList", key, value);
                        throw e;
                    }
                }
            }
            for (Object t: lineDataList) {
                if (t instanceof Map) {
                    //noinspection unchecked
                    Map<String, Object> t1 = (Map<String, Object>) t;
                    try {
                        TrendLine trendLine = TrendLine.fromMap(t1);
                        if (trendLine != null) {
                            trendLines.add(trendLine);
                        }
                        // Any loaded line with a seq marks the model as legacy, so get converts on
                        // TICK access.
                        if (isOldType == false) {
                            if (trendLine instanceof VerticalLine && ((VerticalLine) trendLine).seq != null) {
                                isOldType = true;
                            } else if (trendLine instanceof StraightLine && (((StraightLine) trendLine).from.seq != null || ((StraightLine) trendLine).to.seq != null)) {
                                isOldType =  true;
                            }
                        }
                    } catch (Exception e) {
                        buildExceptionDeque.push(e);
                    }
                }
            }
            // A key whose entries all failed still gets an empty list, so the map is not empty and
            // _build does not fall back to the legacy file.
            trendLineMap.put(key, trendLines);
        }
    }

    /**
     * Reads the legacy trendline.json once from the directory above the files path (its first
     * "/files" removed) and converts each row to the line classes, grouping rows under the same
     * "symbol,interval" key format as getKey. The whole load runs while holding this model's
     * monitor.
     */
    private void loadOldTrendLine() {
        synchronized (this) {
            String dumpDir = mainActivity.getFilesDir().getPath().replaceFirst("/files", "");
            File dumpPath = new File(dumpDir, "trendline.json");
            if (!dumpPath.exists()) {
                return;
            }

            StringBuilder sb = new StringBuilder();
            BufferedReader br = null;

            try {
                br = new BufferedReader(new InputStreamReader(new FileInputStream(dumpPath)));
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                    sb.append("\n");
                }
            } catch (IOException e) {
                AppLogger.errorWithThrowable(TAG, "unexpected error. file:" + dumpPath, e);
                buildExceptionDeque.push(e);
                // On a read error the file is still deleted by the finally block, so the legacy
                // lines are not attempted again on the next start.
                return;
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
                // 1回読み込んで変換したら以後使わないので
                dumpPath.delete();
            }

            JSONArray array;
            try {
                // Broken JSON has the same outcome: the error is queued and the file, already
                // deleted, is not read again.
                array = new JSONArray(sb.toString());
            } catch (JSONException e) {
                AppLogger.errorWithThrowable(TAG, "file is broken. json:" + sb, e);
                buildExceptionDeque.push(e);
                return;
            }

            List<Object> data = ScreenUtil.toList(array);
            for (Object t: data) {
                // Each row is an array of the type letter, symbol code, interval code, then
                // type-specific fields. H has the price at index 3; V has a time string at 3 and
                // an optional seq at 4; S has the from price, time and seq at 3 to 5 and the to
                // price, time and seq at 6 to 8.
                if (t instanceof List) {
                    List<Object> line = (List<Object>) t;
                    try {
                        String ashiType = line.get(0).toString();
                        String symbolCode = line.get(1).toString();
                        String intervalCode = line.get(2).toString();

                        TrendLine trendLine = null;
                        if (ashiType.equals("H")) {
                            // Legacy lines get NONE, so a later add copies them only to timeframes
                            // where they already exist or that share the drawing duration.
                            trendLine = new HorizontalLine(Double.parseDouble(line.get(3).toString()), ChartEnums.AshiMatagiType.NONE);
                        } else if (ashiType.equals("V")) {
                            // Offset 0 with realTime equal to the parsed time places the line
                            // exactly at that time.
                            DateTime date = string2RDateTime(line.get(3).toString());
                            if (date != null) {
                                trendLine = new VerticalLine(
                                        new Tuple2<>(date, 0),
                                        ChartEnums.AshiMatagiType.NONE
                                );
                                ((VerticalLine) trendLine).realTime = date;
                            }
                            // seq is optional; a missing or non-numeric field leaves it unset and
                            // the line keeps its parsed time.
                            try {
                                long schemaValue = Long.parseLong(line.get(4).toString());
                                ((VerticalLine) trendLine).seq = schemaValue;
                                isOldType = true;
                            } catch (Exception e) {
                                // ignore
                            }
                        } else if (ashiType.equals("S")) {
                            DateTime fromDate = string2RDateTime(line.get(4).toString());
                            DateTime toDate = string2RDateTime(line.get(7).toString());
                            if (fromDate != null && toDate != null) {
                                trendLine = new StraightLine(
                                        fromDate,
                                        0,
                                        Double.parseDouble(line.get(3).toString()),
                                        toDate,
                                        0,
                                        Double.parseDouble(line.get(6).toString()),
                                        ChartEnums.AshiMatagiType.NONE
                                );
                                ((StraightLine) trendLine).from.realTime = fromDate;
                                ((StraightLine) trendLine).to.realTime = toDate;
                            }
                            try {
                                long schemaValue = Long.parseLong(line.get(5).toString());
                                ((StraightLine) trendLine).from.seq = schemaValue;
                                isOldType = true;
                            } catch (Exception e) {
                                // ignore
                            }
                            try {
                                long schemaValue = Long.parseLong(line.get(8).toString());
                                ((StraightLine) trendLine).to.seq = schemaValue;
                                isOldType = true;
                            } catch (Exception e) {
                                // ignore
                            }
                        }
                        // Rows with an unknown letter or an unparsable time produce no line and
                        // are skipped.
                        if (trendLine == null) {
                            continue;
                        }

                        String key = String.format("%s,%s", symbolCode, intervalCode);
                        List<TrendLine> dataList = trendLineMap.get(key);
                        if (dataList == null) {
                            dataList = new ArrayList<>();
                        }
                        dataList.add(trendLine);
                        trendLineMap.put(key, dataList);
                    } catch (Exception e) {
                        // Any other failure is logged and only that row is skipped.
                        AppLogger.errorWithThrowable(TAG, "skip parse trend line. data:" + t.toString(), e);
                    }
                }
            }
        }
    }

    /**
     * Twelve consecutive digits read as year, month, day, hour and minute.
     */
    private static final Pattern oldTimeRegex = Pattern.compile("(\\d{4})(\\d{2})(\\d{2})(\\d{2})(\\d{2})");

    /**
     * Uses find rather than matches, so the digits may sit inside a longer string; without a
     * twelve-digit run the result is null. The time is read in the Japan time zone with seconds
     * and milliseconds zeroed, and the month is reduced by one because Calendar months start at
     * zero.
     */
    private DateTime string2RDateTime(String str) {
        Matcher match = oldTimeRegex.matcher(str);
        if (match.find()) {
            SimpleDate date = new SimpleDate(
                    Integer.parseInt(match.group(1)),
                    Integer.parseInt(match.group(2)),
                    Integer.parseInt(match.group(3))
            );
            int hour = Integer.parseInt(match.group(4));
            int minute = Integer.parseInt(match.group(5));
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Japan"), Locale.JAPAN);
            calendar.set(Calendar.YEAR, date.year);
            calendar.set(Calendar.MONTH, date.month - 1);
            calendar.set(Calendar.DATE, date.day);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return new DateTime(calendar);
        }
        return null;
    }

    /**
     * Entry is tested against every line of the symbol, copies included, but the loop counts only
     * origin candidates. Vertical and straight origins are removed first, earliest realTime first,
     * then horizontal origins by ascending id. Example: 135 candidates are cut to 129 by removing
     * the six at the front together with their copies.
     */
    private void reduceOverLine(SymbolInfo symbolInfo) {
        List<TrendLine> trendLines = get(symbolInfo);
        if (trendLines.size() < TREND_LINE_MAX_PER_CP) {
            return;
        }

        List<TrendLine> verticalAndStraight = CommonUtils.filterList(
                trendLines,
                TrendLineModel::isStandaloneVerticalOrStraight
        );
        Collections.sort(verticalAndStraight, new Comparator<TrendLine>() {
            @Override
            public int compare(TrendLine o1, TrendLine o2) {
                // Lines without any realTime sort after dated ones, and equal times fall back to
                // id, so the order is total.
                DateTime d1 = getRealTime(o1);
                DateTime d2 = getRealTime(o2);
                if (d1 == null && d2 == null) {
                    return Long.signum(o1.id - o2.id);
                } else if (d1 == null) {
                    return 1;
                } else if (d2 == null) {
                    return -1;
                }
                if (d1.millis == d2.millis) {
                    return Long.signum(o1.id - o2.id);
                } else {
                    return Long.signum(d1.millis - d2.millis);
                }
            }

            // A straight line is dated by its earlier endpoint, or by whichever endpoint has a
            // time when the other is missing.
            private DateTime getRealTime(TrendLine trendLine) {
                if (trendLine instanceof VerticalLine) {
                    return ((VerticalLine) trendLine).realTime;
                } else if (trendLine instanceof StraightLine) {
                    StraightLine straight = (StraightLine) trendLine;
                    DateTime r1 = straight.from.realTime;
                    DateTime r2 = straight.to.realTime;
                    if (r1 == null) {
                        return r2;
                    } else if (r2 == null) {
                        return r1;
                    } else if (r1.millis < r2.millis) {
                        return r1;
                    } else {
                        return r2;
                    }
                }
                return null;
            }
        });

        List<TrendLine> horizontal = CommonUtils.filterList(
                trendLines,
                TrendLineModel::isStandaloneHorizontal
        );
        Collections.sort(horizontal, TrendLineModel::compareById);

        // Horizontal lines have no time, so they are trimmed only after every vertical and
        // straight candidate is gone.
        verticalAndStraight.addAll(horizontal);

        // Each pass deletes the head and its copies from the model, then drops the deleted lines
        // from the candidates so the next one moves to the head.
        while (verticalAndStraight.size() >= TREND_LINE_MAX_PER_CP) {
            List<TrendLine> removeLines = removeByIds(
                    symbolInfo,
                    verticalAndStraight.get(0).id
            );
            verticalAndStraight.removeAll(removeLines);
        }
    }

    /**
     * Deletes, across every timeframe of the symbol, each line whose id or sourceId is in the set,
     * and returns the deleted lines. Null ids are ignored, so a null argument removes nothing.
     */
    private List<TrendLine> removeByIds(SymbolInfo symbolInfo, Long... traceIds) {
        List<TrendLine> removedTrendLine = new ArrayList<>();
        Set<Long> removeIdSet = new HashSet<>();
        for (Long id: traceIds) {
            if (id != null) {
                removeIdSet.add(id);
            }
        }
        for (String symbolInterval: trendLineMap.keySet()) {
            if (!symbolInterval.startsWith(symbolInfo.symbolCodeText + ",")) {
                continue;
            }
            List<TrendLine> trendLines = trendLineMap.get(symbolInterval);
            for (Iterator<TrendLine> it = trendLines.iterator(); it.hasNext();) {
                TrendLine line = it.next();
                if (removeIdSet.contains(line.id) || (line.sourceId != null && removeIdSet.contains(line.sourceId))) {
                    removedTrendLine.add(line);
                    it.remove();
                }
            }
        }
        return removedTrendLine;
    }

    /**
     * Ages out vertical and straight origins of the chart's symbol whose position lies before a
     * cutoff shifted from the last candle, removing each with its copies. Horizontal lines, TICK
     * charts and charts without candles are left untouched.
     */
    public void removeOldTrendLine(ChartModel chartModel) {

        // origin線の探索
        List<Tuple2<TimeFrame, TrendLine>> originLines = getOriginLineList(chartModel.config);
        if (originLines.isEmpty()) {
            return;
        }

        if (chartModel.interval == TimeFrame.TICK) {
            return;
        }

        if (((PriceBounds[]) chartModel.buffers.normalCandles).length == 0) {
            return;
        }
        PriceBounds lastKeyCandle = ((PriceBounds[]) chartModel.buffers.normalCandles)[((PriceBounds[]) chartModel.buffers.normalCandles).length - 1];
        if (lastKeyCandle == null) {
            return;
        }
        List<Tuple2<TimeFrame, TrendLine>> removedTarget = new ArrayList<>();
        // この日より前にあるline,straightを削除
        DateTime removeTime = chartModel.shiftTime(lastKeyCandle.date, REMOVE_OLDTRENDLINE_OFFSET);
        if (removeTime == null) {
            return;
        }

        for (Tuple2<TimeFrame, TrendLine> packed : originLines) {
            TimeFrame originLineInterval = packed.first;
            TrendLine trendLine = packed.second;
            if (trendLine instanceof HorizontalLine) {
                continue;
            }

            // 足種の平均時間の最大以下に制限
            TimeFrame maxInterval = originLineInterval;
            double maxDuration = Double.NaN;
            // A line is judged only on a chart whose timeframe lasts at least maxDuration: the
            // origin's own timeframe, or a month for ALL lines. Example: an N5 origin with NONE is
            // checked on N5 or longer charts, never on N1.
            switch (trendLine.ashiMatagiType){
                case ALL:
                    maxInterval = TimeFrame.MONTH;
                    maxDuration = ChartUtil.durationOf(maxInterval);
                    break;
                default:
                    maxDuration = ChartUtil.durationOf(originLineInterval);
                    break;
            }
            if (maxInterval == null || maxDuration == Double.NaN || !(maxDuration <= ChartUtil.durationOf(chartModel.interval))) {
                continue;
            }
            // The line's time, with its offset scaled from the origin timeframe to the chart's, is
            // shifted by chartModel.shiftTime to an absolute time and compared with the cutoff.
            Tuple2<DateTime, Integer> timeAndOffset = timeOfLine(trendLine, originLineInterval, chartModel.interval);
            if (timeAndOffset == null) {
                continue;
            }
            DateTime checkTime = chartModel.shiftTime(timeAndOffset.first, timeAndOffset.second);
            if (checkTime == null) {
                continue;
            }
            if (Long.signum(checkTime.millis - removeTime.millis) < 0) {
                removedTarget.add(new Tuple2<>(originLineInterval, trendLine));
                AppLogger.info("removeOldTrendLine", String.format("trendLine removed. %s %s %s 足種またぎ=%s 最大足種=%s lineTime(%s) < removeTime(%s)", chartModel.config.symbolText, chartModel.interval.label, trendLine.getClass().getSimpleName(), trendLine.ashiMatagiType.text, maxInterval.label, checkTime.toString(), removeTime.toString()));
            }
        }
        // Removal waits until the scan ends, so every line is judged against the model as it was
        // before any deletion.
        for (Tuple2<TimeFrame, TrendLine> removeLine: removedTarget) {
            remove(chartModel.config, removeLine.first, removeLine.second);
        }
    }

    /**
     * For a straight line the later endpoint decides, so it is aged out only when both ends are
     * old; when both times are equal, the endpoint with the smaller scaled offset is taken. A
     * vertical line uses its single point.
     */
    private Tuple2<DateTime, Integer> timeOfLine(TrendLine trendLine, TimeFrame durationTF, TimeFrame currentInterval) {
        if (trendLine instanceof StraightLine) {
            StraightLine straightLine = (StraightLine) trendLine;
            if (straightLine.from == null || straightLine.to == null) {
                return null;
            }
            Tuple2<DateTime, Integer> from = convertTimeAndOffset(straightLine.from.time, straightLine.from.offset, durationTF, currentInterval);
            Tuple2<DateTime, Integer> to = convertTimeAndOffset(straightLine.to.time, straightLine.to.offset, durationTF, currentInterval);
            Tuple2<DateTime, Integer> max = from.first.compareMillis(to.first) == 0 ?
                    from.second > to.second ? to : from
                    : from.first.compareMillis(to.first) > 0 ? from : to;
            return max;
        } else if (trendLine instanceof VerticalLine) {
            VerticalLine verticalLine = (VerticalLine) trendLine;
            if (verticalLine.timeAndOffset == null) {
                return null;
            }
            Tuple2<DateTime, Integer> converted = convertTimeAndOffset(verticalLine.timeAndOffset.first, verticalLine.timeAndOffset.second, durationTF, currentInterval);
            return converted;
        } else {
            return null;
        }
    }

    /**
     * Keeps the time and multiplies the offset by ChartUtil.ratio of the two timeframes,
     * truncating toward zero in the int cast. Example: a ratio of 0.2 and offset 7 give 1.4,
     * stored as 1.
     */
    private Tuple2<DateTime, Integer> convertTimeAndOffset(DateTime time, Integer offset, TimeFrame originDurationTF, TimeFrame currentInterval) {
        Integer baseCandleRatio = (int)(ChartUtil.ratio(originDurationTF, currentInterval) * offset);
        return new Tuple2<>(time, baseCandleRatio);
    }

    /**
     * Starts from the clock in milliseconds but never repeats or goes back: if lastId is 1000 and
     * the clock reads 995, the result is 1001.
     */
    private static long getId() {
        long result = System.currentTimeMillis();
        while (lastId >= result) {
            ++result;
        }
        lastId = result;
        return result;
    }

    public TrendLine getActiveTrendLine()
    {
        return activeTrendLine;
    }

    /**
     * Each call removes and returns one queued exception, newest first, and null once the queue is
     * empty, so a caller loops until null to see them all.
     */
    public Exception getBuildException() {
        return buildExceptionDeque.isEmpty() ? null : buildExceptionDeque.poll();
    }
}
