/*
 * Holds one shared, fixed instance for each chart indicator kind. For each kind it builds two
 * things: a default settings object (TechnicalInfo) with an ordered list of TechParam entries, and
 * a calculator built from those same entries. Each kind's createCalculator reads parameters by
 * list index, so the order of params.add calls in its createInfo must match those indexes. Some
 * kinds override createParamStr to map a display row to one or more calculator result indexes.
 * Lookup by numeric code goes through the values array. Equality and hashing also depend only on
 * that code.
 */
package jp.ralvovik.v2.ui.newchart.technical;

import android.graphics.Color;

import app.trading.FixedDecimal;

import java.util.Arrays;
import java.util.List;

import jp.ralvovik.v2.ui.newchart.setting.ChartEnums;
import jp.ralvovik.v2.util.Tuple2;

/**
 * Each subclass calls the constructor with a fixed code and label, so every kind is identified by
 * its integer code. TrendKind and OscillatorKind set exactly one of the two category flags.
 */
public abstract class TechnicalKind {

    /**
     * Serves as the identity key. equals, hashCode and getByCode all compare only this value, so
     * two kinds with the same label (DMI uses 17 and OLDDMI uses 100, both labelled "DMI") stay
     * distinct.
     */
    public final int code;
    public final String text;
    public final boolean isTrend;         // トレンド系
    public final boolean isOscillator;    // オシレーター系

    public TechnicalKind(int code, String text, boolean isTrend, boolean isOscillator){
        this.code = code;
        this.text = text;
        this.isTrend = isTrend;
        this.isOscillator = isOscillator;
    }

    /*
     * オブジェクト作成
     */
    public abstract TechnicalInfo createInfo();

    /**
     * Implementations pull spans, multipliers and modes out of info.params by position. The info
     * passed in must therefore have the layout that this same kind's createInfo produces, or get()
     * can throw IndexOutOfBoundsException or read the wrong setting.
     */
    public abstract TechCalculator createCalculator(TechnicalInfo info);

    /**
     * Any two TechnicalKind objects with equal codes compare equal, even if they are different
     * subclasses. Anything that is not a TechnicalKind, including null, gives false.
     */
    public boolean equals(Object o){
        if(o instanceof TechnicalKind){
            TechnicalKind kind = (TechnicalKind)o;
            return code == kind.code;
        }
        return false;
    }

    /**
     * Hashes the code alone, which keeps hashing consistent with equals. For example, code 14
     * hashes to 14, since Integer.hashCode returns the int value itself.
     */
    public int hashCode(){
        return Integer.valueOf(code).hashCode();
    }

    /**
     * Does a linear scan of the values array and returns the first match. A code with no kind
     * returns null, and callers must handle that. Codes are not contiguous: for example 9, 15 and
     * 16 match nothing, and OLDDMI uses 100.
     */
    public static TechnicalKind getByCode(int code){
        for(TechnicalKind kind : values)
            if  (kind.code == code)
                return kind;
        return null;
    }

    /**
     * These are single shared instances created during class initialization. Callers compare
     * against them, and codes come back to them through getByCode. The createInfo methods store
     * the instance itself into info.kind.
     */
    public static final TechnicalKind
            SMA                  = new SMA(),
            ICHIMOKU             = new ICHIMOKU(),
            STOCHASTICS          = new STOCHASTICS(),
            HEIKIN               = new HEIKIN(),
            TENKAN               = new TENKAN(),

            ESMA                 = new ESMA(),
            BOLLINGERBANDS       = new BOLLINGERBANDS(),
            PARABOLIC            = new PARABOLIC(),
            SPANMODEL            = new SPANMODEL(),
            SBOLLINGER           = new SBOLLINGER(),
            GMMA                 = new GMMA(),
            HLBAND               = new HLBAND(),

            RSI                  = new RSI(),
            DMI                  = new DMI(),
            RCI                  = new RCI(),
            ROC                  = new ROC(),
            MACD                 = new MACD(),
            WILLIAMS             = new WILLIAMS(),
            ULTIMATEOSC          = new ULTIMATEOSC(),
            RVI                  = new RVI(),
            OLDDMI               = new OLDDMI()

    ;

    /**
     * Java runs static initializers in textual order, so this array has to stay below the
     * constants it lists. If it were moved above them, it would capture nulls. A kind that is left
     * out of this list can never be found by getByCode.
     */
    public static final TechnicalKind[] values = {
            SMA, ICHIMOKU, STOCHASTICS, HEIKIN, TENKAN,
            ESMA, BOLLINGERBANDS, PARABOLIC, SPANMODEL, SBOLLINGER, GMMA, HLBAND,
            RSI, DMI, RCI, ROC, MACD, WILLIAMS, ULTIMATEOSC, RVI,
            OLDDMI
    };

    /**
     * Base for overlay-style kinds: isTrend is true and isOscillator is false.
     */
    public abstract static class TrendKind extends TechnicalKind {
        public TrendKind(int code, String text){
            super(code, text, true, false);
        }
    }

    /**
     * Base for oscillator kinds: isTrend is false and isOscillator is true. It adds per-kind
     * fields that subclass constructors fill in after calling super.
     */
    public abstract static class OscillatorKind extends TechnicalKind {
        public OscillatorKind(int code, String text){
            super(code, text, false, true);
        }

        /**
         * Stays null unless a subclass constructor sets it. For example, STOCHASTICS and RSI set
         * (0.0, 100.0), while DMI and OLDDMI set (-10.0, 110.0).
         */
        public Tuple2<Double, Double> fixedMinMax = null;
        public List<FixedDecimal> fixedVScaleLine = null;
        /**
         * Defaults to 0. Subclasses set it to 3, 5 or -1. HEIKIN and MACD set -1, and RVI sets 5.
         */
        public int flen = 0;
    }

    // トレンド系

    public static class SMA extends TrendKind{

        /**
         * Code 1 is what getByCode(1) resolves to.
         */
        public SMA(){
            super(1, "単純移動平均");
        }

        @Override
        public TechCalculator createCalculator(TechnicalInfo info) {
            // Indexes 0 to 2 are the three span lines added by createInfo. Each param is cast from
            // long to int, so a value outside the int range would wrap silently.
            int spanA = (int) info.params.get(0).param.toScaledLong();
            int spanB = (int) info.params.get(1).param.toScaledLong();
            int spanC = (int) info.params.get(2).param.toScaledLong();

            return new SMACalc(spanA, spanB, spanC);
        }

        @Override
        public TechnicalInfo createInfo() {
            TechnicalInfo info = new TechnicalInfo();
            info.kind = this;

            // The add order sets the index that createCalculator reads: spanA is 0, spanB is 1,
            // spanC is 2. The spanB entry passes false as an extra last argument, unlike its
            // neighbours.
            info.params.add( TechParam.asLine("spanA", "期間A", 5, Color.rgb(153, 0, 255), ChartEnums.LineType.LINE));
            info.params.add( TechParam.asLine("spanB", "期間B", 10, Color.rgb(0, 204, 0), ChartEnums.LineType.LINE, false));
            info.params.add( TechParam.asLine("spanC", "期間C", 25, Color.rgb(255, 102, 0), ChartEnums.LineType.LINE));

            return info;
        }
    }

    public static class ICHIMOKU extends TrendKind{

        public ICHIMOKU(){
            super(2, "一目均衡表");
        }

        @Override
        public TechCalculator createCalculator(TechnicalInfo info) {
            // The five line params sit at indexes 0 to 4, in the same order the IchimokuCalc
            // constructor takes them. The cloud entries at 5 to 7 are not read here.
            int kijyun = (int) info.params.get(0).param.toScaledLong();
            int tenkan = (int) info.params.get(1).param.toScaledLong();
            int spanA = (int) info.params.get(2).param.toScaledLong();
            int spanB = (int) info.params.get(3).param.toScaledLong();
            int tikou = (int) info.params.get(4).param.toScaledLong();

            return new IchimokuCalc( kijyun, tenkan, spanA, spanB, tikou );
        }

        @Override
        public TechnicalInfo createInfo() {
            // The anonymous subclass overrides createParamStr. For a given row and bar position,
            // it builds that row's label text, its parameter in brackets, and the calculator
            // result for the same row index.
            TechnicalInfo info = new TechnicalInfo(){

                @Override
                public String createParamStr(int row, TechCalculator calculator, Integer pos) {
                    StringBuilder text = new StringBuilder();
                    // With a position, each of rows 2, 3 and every other row produces the same
                    // kind of text. For example, row 0 gives "基準線[26] " followed by getResult(0,
                    // pos) when that result is not null.
                    if(pos != null){
                        if(row == 2){
                            text.append(params.get(row).text + "[" + params.get(row).param + "] ");
                            CDecimal value = calculator.getResult(row, pos);
                            if(value != null)
                                text.append(value.toString());
                        } else if(row == 3){
                            text.append(params.get(row).text + "[" + params.get(row).param + "] ");
                            CDecimal value = calculator.getResult(row, pos);
                            if(value != null)
                                text.append(value.toString());
                        } else {
                            text.append(params.get(row).text + "[" + params.get(row).param + "] ");
                            CDecimal value = calculator.getResult(row, pos);
                            if(value != null)
                                text.append(value.toString());
                        }

                    } else {
                        // With no position, only the label and parameter are shown. This differs
                        // from most other kinds here, which return an empty string when pos is
                        // null.
                        text.append(params.get(row).text + "[" + params.get(row).param + "] ");
                    }
                    return text.toString();
                }

            };
            // Kinds that supply their own createParamStr also set this flag to TRUE. Plain kinds
            // leave it at whatever TechnicalInfo sets by default.
            info.isDefinedOutputParam = Boolean.TRUE;
            info.kind = this;
            info.params.add( TechParam.asLine("kijyun", "基準線", 26, Color.rgb(153, 0, 255), ChartEnums.LineType.LINE));
            info.params.add( TechParam.asLine("tenkan", "転換線", 9, Color.rgb(0, 204, 0), ChartEnums.LineType.LINE));
            info.params.add( TechParam.asLine("spanA", "先行スパンA", 26, Color.rgb(255, 102, 0), ChartEnums.LineType.LINE));
            info.params.add( TechParam.asLine("spanB", "先行スパンB", 52, Color.rgb(174, 1, 0), ChartEnums.LineType.LINE));
            info.params.add( TechParam.asLine("tikou", "遅行線", 26, Color.rgb(255, 153, 238), ChartEnums.LineType.LINE));
            // The cloud toggle and its two colours come after the five lines. This keeps the line
            // indexes that createCalculator reads at 0 to 4.
            info.params.add( TechParam.asCheckOnly("cloud", "雲") );
            info.params.add( TechParam.asColorOnly("cloud1", "雲色1", Color.WHITE) );
            info.params.add( TechParam.asColorOnly("cloud2", "雲色2", Color.rgb(255, 102, 0)) );

            return info;
        }
    }

    public static class STOCHASTICS extends OscillatorKind{

        public STOCHASTICS(){
            super(3, "ストキャスティクス");
            flen = 3;
            fixedMinMax = new Tuple2<>(0.0, 100.0);
            // These are the horizontal guide levels drawn inside the fixed 0 to 100 range set
            // above: 80, 50 and 20.
            fixedVScaleLine = Arrays.asList(FixedDecimal.parse("80.000"), FixedDecimal.parse("50.000"), FixedDecimal.parse("20.000"));
        }

        @Override
        public TechCalculator createCalculator(TechnicalInfo info) {
            // %K, %D and Slow%D spans come from indexes 0 to 2, in the order createInfo adds them.
            int kspan = (int) info.params.get(0).param.toScaledLong();
            int dspan = (int) info.params.get(1).param.toScaledLong();
            int slow_dspan = (int) info.params.get(2).param.toScaledLong();

            return new STOCHASCalc( kspan, dspan, slow_dspan );
        }

        @Override
        public TechnicalInfo createInfo() {
            TechnicalInfo info = new TechnicalInfo();
            info.kind = this;
            info.params.add( TechParam.asLine("k", "%K", 9, Color.rgb(153, 0, 255), ChartEnums.LineType.LINE, true));
            info.params.add( TechParam.asLine("d", "%D", 3, Color.rgb(0, 204, 0), ChartEnums.LineType.LINE, true));
            info.params.add( TechParam.asLine("slowD", "Slow%D", 3, Color.rgb(255, 102, 0), ChartEnums.LineType.LINE, false));
            return info;
        }
    }

    /**
     * Declared as an oscillator, so isOscillator is true. Its params are colours and checks only,
     * with no spans.
     */
    public static class HEIKIN extends OscillatorKind{

        public HEIKIN(){
            super(4, "平均足");
            flen = -1;
        }

        @Override
        public TechCalculator createCalculator(TechnicalInfo info) {
            // The calculator takes no settings from info. Changing the colour entries only affects
            // drawing.
            return new HeikinCalc();
        }

        @Override
        public TechnicalInfo createInfo() {
            TechnicalInfo info = new TechnicalInfo();
            info.kind = this;

            // The five entries are frame and fill colours for up, down and doji candles. The fill
            // entries also carry a check.
            info.params.add( TechParam.asColorOnly("whiteDraw",  "ローソク陽線(枠)", Color.RED) );
            info.params.add( TechParam.asColorWithCheck("whiteFill",  "ローソク陽線(塗)", Color.GREEN) );
            info.params.add( TechParam.asColorOnly("blackDraw",  "ローソク陰線(枠)", Color.BLUE) );
            info.params.add( TechParam.asColorWithCheck("blackFill",  "ローソク陰線(塗)", Color.rgb(255, 200, 0)) );
            info.params.add( TechParam.asColorOnly("crossDraw",  "ローソク同時線", Color.YELLOW) );

            return info;
        }
    }

    /**
     * Takes no parameters. createInfo returns an info with only kind set, and createCalculator
     * ignores its argument.
     */
    public static class TENKAN extends TrendKind{

        public TENKAN(){
            super(5, "転換点");
        }

        @Override
        public TechCalculator createCalculator(TechnicalInfo info) {
            return new TenkanCalc();
        }

        @Override
        public TechnicalInfo createInfo() {
            TechnicalInfo info = new TechnicalInfo();
            info.kind = this;
            return info;
        }
    }

    public static class ESMA extends TrendKind{

        public ESMA(){
            super(6, "指数平滑移動平均");
        }

        @Override
        public TechCalculator createCalculator(TechnicalInfo info) {
            // Uses the same three-span layout and defaults as SMA (5, 10 and 25). Only the
            // calculator class differs.
            int spanA = (int) info.params.get(0).param.toScaledLong();
            int spanB = (int) info.params.get(1).param.toScaledLong();
            int spanC = (int) info.params.get(2).param.toScaledLong();

            return new ESMACalc(spanA, spanB, spanC);
        }

        @Override
        public TechnicalInfo createInfo() {
            TechnicalInfo info = new TechnicalInfo();
            info.kind = this;
            info.params.add( TechParam.asLine("spanA", "期間A", 5, Color.rgb(153, 0, 255), ChartEnums.LineType.LINE));
            info.params.add( TechParam.asLine("spanB", "期間B", 10, Color.rgb(0, 204, 0), ChartEnums.LineType.LINE, false));
            info.params.add( TechParam.asLine("spanC", "期間C", 25, Color.rgb(255, 102, 0), ChartEnums.LineType.LINE));
            return info;
        }
    }

    public static class BOLLINGERBANDS extends TrendKind{

        public BOLLINGERBANDS(){
            super(7, "ボリンジャーバンド");
        }

        @Override
        public TechCalculator createCalculator(TechnicalInfo info) {
            int period = (int) info.params.get(0).param.toScaledLong();
            Double sigA = info.params.get(1).param.toDouble();
            Double sigB = info.params.get(2).param.toDouble();
            Double sigC = info.params.get(3).param.toDouble();

            return new BOLLINGERBANDSCalc( period, sigA, sigB, sigC );
        }

        @Override
        public TechnicalInfo createInfo() {
            TechnicalInfo info = new TechnicalInfo(){

                @Override
                public String createParamStr(int row, TechCalculator calculator, Integer pos) {
                    StringBuilder str = new StringBuilder();
                    if(pos != null) {

                        // Row 0 shows the centre line, which is result index 0. Each sigma row
                        // then shows two results joined by "-". Row r reads result indexes 2r-1
                        // and 2r, so row 1 uses 1 and 2, row 2 uses 3 and 4, and row 3 uses 5 and
                        // 6.
                        if (row == 0) {
                            // 基準線
                            str.append("基準線[" + params.get(0).param + "] ");
                            CDecimal value = calculator.getResult(0, pos);
                            if (value != null)
                                str.append(value.toString());
                        }else if(row == 1){
                            // σＡ
                            str.append("σA[" + params.get(1).param + "] ");

                            // If only one of a pair is null, the other is still appended. A
                            // missing first value leaves the text starting with "-".
                            CDecimal value2 = calculator.getResult(1, pos);
                            if (value2 != null)
                                str.append(value2.toString());

                            CDecimal value = calculator.getResult(2, pos);
                            if (value != null)
                                str.append("-" + value.toString());

                        }else if(row == 2){
                            // σＢ
                            str.append("σB[" + params.get(2).param + "] ");

                            CDecimal value2 = calculator.getResult(3, pos);
                            if (value2 != null)
                                str.append(value2.toString());

                            CDecimal value = calculator.getResult(4, pos);
                            if (value != null)
                                str.append("-" + value.toString());

                        }else if(row == 3){
                            // σＣ
                            str.append("σC[" + params.get(3).param + "] ");

                            CDecimal value2 = calculator.getResult(5, pos);
                            if (value2 != null)
                                str.append(value2.toString());

                            CDecimal value = calculator.getResult(6, pos);
                            if (value != null)
                                str.append("-" + value.toString());
                        }
                    }
                    return str.toString();
                }

            };
            info.kind = this;
            info.isDefinedOutputParam = Boolean.TRUE;
            info.params.add( TechParam.asLine("kijyun", "基準線", 21, Color.rgb(0, 34, 255), ChartEnums.LineType.LINE));
            info.params.add( TechParam.asLineWithFloat("sigmaA", "σA",
                    new FixedDecimal(2, 200L), new FixedDecimal(2, 1L), new FixedDecimal(0, 100L), Color.rgb(0, 128, 255), ChartEnums.LineType.LINE));
            info.params.add( TechParam.asLineWithFloat("sigmaB", "σB",
                    new FixedDecimal(2, 300L), new FixedDecimal(2, 1L), new FixedDecimal(0, 100L), Color.rgb(102, 179, 255), ChartEnums.LineType.LINE));
            info.params.add( TechParam.asLineWithFloat("sigmaC", "σC",
                    new FixedDecimal(2, 400L), new FixedDecimal(2, 1L), new FixedDecimal(0, 100L), Color.rgb(160, 176, 255), ChartEnums.LineType.LINE));

            // The three fill toggles come after the four lines, at indexes 4 to 6, and pass false
            // as an extra argument.
            info.params.add( TechParam.asColorWithCheck("sigmaAFill", "σA塗りつぶし", Color.rgb(0, 128, 255), false));
            info.params.add( TechParam.asColorWithCheck("sigmaBFill", "σB塗りつぶし", Color.rgb(102, 179, 255), false));
            info.params.add( TechParam.asColorWithCheck("sigmaCFill", "σC塗りつぶし", Color.rgb(160, 176, 255), false));

            return info;
        }
    }

    public static class PARABOLIC extends TrendKind{
        /**
         * Per-instance string keys shared by the param entries and the key list passed to the
         * TechnicalInfo constructor in createInfo. Changing one keeps both places in step.
         */
        String Init = "init", Limit = "limit", Buy = "buy", Sell = "Sell", Acc = "acc";

        public PARABOLIC(){
            super(8, "パラボリック");
        }

        @Override
        public TechCalculator createCalculator(TechnicalInfo info) {
            // Reads init from index 0, limit from 1 and acc from 4. Acc is added last in
            // createInfo, after the buy and sell colour entries at indexes 2 and 3, so its index
            // is 4 even though it comes third in the key list given to the constructor.
            Double init = info.params.get(0).param.toDouble();
            Double limit = info.params.get(1).param.toDouble();
            Double acc = info.params.get(4).param.toDouble();

            return new PARABOLICCalc( init, limit, acc );
        }

        @Override
        public TechnicalInfo createInfo() {
            // This constructor receives a key list and TRUE. Its list order (Init, Limit, Acc,
            // Buy, Sell) differs from the order of the params.add calls below.
            TechnicalInfo info = new TechnicalInfo(Arrays.asList(Init,Limit,Acc,Buy,Sell),Boolean.TRUE){

                @Override
                public String createParamStr(int row, TechCalculator calculator, Integer pos) {
                    StringBuilder str = new StringBuilder();
                    if(pos != null) {
                        // Rows 2 and 3 are the buy and sell colour entries, which show result
                        // indexes 0 and 1. The three numeric rows give empty text.
                        if (row == 2) {
                            // 買
                            str.append("買 ");
                            CDecimal value = calculator.getResult(0, pos);
                            if (value != null)
                                str.append(value.toString());
                        } else if (row == 3) {
                            // 売
                            str.append("売 ");
                            CDecimal value = calculator.getResult(1, pos);
                            if (value != null)
                                str.append(value.toString());
                        }
                    }
                    return str.toString();
                }

            };
            info.kind = this;
            info.isDefinedOutputParam = Boolean.TRUE;
            info.params.add( TechParam.asParamOnly(Init,
                    "初期値", new FixedDecimal(3,20L), new FixedDecimal(3,0L), new FixedDecimal(3,1000L)));
            info.params.add( TechParam.asParamOnly(Limit,
                    "最大値", new FixedDecimal(3,200L), new FixedDecimal(3,0L), new FixedDecimal(3,1000L)));
            // Both colour entries pass two extra true flags to asColorWithCheck, unlike the
            // single-flag fill entries used by other kinds.
            info.params.add( TechParam.asColorWithCheck(Buy, "買", Color.RED, true, true) );
            info.params.add( TechParam.asColorWithCheck(Sell, "売", Color.BLUE, true, true) );
            info.params.add( TechParam.asParamOnly(Acc,
                    "加速因数", new FixedDecimal(3,10L), new FixedDecimal(3,0L), new FixedDecimal(3,1000L)));
            return info;
        }
    }

    public static class SPANMODEL extends TrendKind{

        public SPANMODEL(){
            super(11, "スパンモデル");
        }

        @Override
        public TechCalculator createCalculator(TechnicalInfo info) {
            int spanA = (int) info.params.get(0).param.toScaledLong();
            int spanB = (int) info.params.get(1).param.toScaledLong();
            // tikou is read from index 5 because the cloud check and its two colours take indexes
            // 2 to 4. Reordering createInfo would move it.
            int tikou = (int) info.params.get(5).param.toScaledLong();

            return new SPANMODELCalc( spanA, spanB, tikou );
        }

        @Override
        public TechnicalInfo createInfo() {
            TechnicalInfo info = new TechnicalInfo();
            info.kind = this;
            info.params.add( TechParam.asLine("spanA", "スパンA", 9, Color.BLUE, ChartEnums.LineType.LINE));
            info.params.add( TechParam.asLine("spanB", "スパンB", 52, Color.RED, ChartEnums.LineType.LINE));
            // The cloud entries sit between spanB and tikou, which is why createCalculator skips
            // indexes 2 to 4.
            info.params.add( TechParam.asCheckOnly("cloud", "雲") );
            info.params.add( TechParam.asColorOnly("cloud1", "雲色1", Color.BLUE) );
            info.params.add( TechParam.asColorOnly("cloud2", "雲色2", Color.RED) );
            info.params.add( TechParam.asLine("tikou", "遅行線", 26, Color.MAGENTA, ChartEnums.LineType.LINE));
            return info;
        }
    }

    public static class SBOLLINGER extends TrendKind{

        public SBOLLINGER(){
            super(12, "スーパーボリンジャー");
        }

        @Override
        public TechCalculator createCalculator(TechnicalInfo info) {
            // Only the TP period at index 0 and the lagging span at index 4 reach the calculator.
            // The three sigma lines at indexes 1 to 3 are built with asLineWithCheck and carry no
            // span default here.
            int tp = (int) info.params.get(0).param.toScaledLong();
            int tikou = (int) info.params.get(4).param.toScaledLong();

            return new SBOLLINGERCalc( tp, tikou );
        }

        @Override
        public TechnicalInfo createInfo() {
            // This constructor is given only TRUE, and the flag field is set to TRUE again below.
            TechnicalInfo info = new TechnicalInfo( Boolean.TRUE ) {

                @Override
                public String createParamStr(int row, TechCalculator calculator, Integer pos) {
                    StringBuilder str = new StringBuilder();
                    if(pos != null) {
                        // Row 0 shows TP, which is result 0. Rows 1 to 3 show result pairs 1-2,
                        // 3-4 and 5-6 joined by "-", as in BOLLINGERBANDS. Row 4 shows the lagging
                        // span, which is result 7. The sigma rows print their label without a
                        // bracketed value.
                        if (row == 0) {
                            // 期間
                            str.append(params.get(0).text + "[" + params.get(0).param + "] ");
                            CDecimal value = calculator.getResult(0, pos);
                            if (value != null)
                                str.append(value.toString());
                        } else if (row == 1) {
                            // σ1
                            str.append(params.get(1).text + " ");
                            CDecimal value2 = calculator.getResult(1, pos);
                            if (value2 != null)
                                str.append(value2.toString());
                            CDecimal value = calculator.getResult(2, pos);
                            if (value != null)
                                str.append("-" + value.toString());

                        } else if (row == 2) {
                            // σ2
                            str.append(params.get(2).text + " ");
                            CDecimal value2 = calculator.getResult(3, pos);
                            if (value2 != null)
                                str.append(value2.toString());
                            CDecimal value = calculator.getResult(4, pos);
                            if (value != null)
                                str.append("-" + value.toString());

                        } else if (row == 3) {
                            // σ3
                            str.append(params.get(3).text + " ");
                            CDecimal value2 = calculator.getResult(5, pos);
                            if (value2 != null)
                                str.append(value2.toString());
                            CDecimal value = calculator.getResult(6, pos);
                            if (value != null)
                                str.append("-" + value.toString());

                        } else if (row == 4) {
                            // 遅行線
                            str.append(params.get(4).text + "[" + params.get(4).param + "] ");
                            CDecimal value = calculator.getResult(7, pos);
                            if (value != null)
                                str.append(value.toString());
                        }
                    }
                    return str.toString();
                }

            };
            info.kind = this;
            info.isDefinedOutputParam = Boolean.TRUE;
            // The order is TP, three sigma lines, lagging span, then three fill toggles. Indexes 0
            // and 4 are the ones createCalculator reads.
            info.params.add( TechParam.asLine("tp", "TP", 21, Color.BLUE, ChartEnums.LineType.LINE));
            info.params.add( TechParam.asLineWithCheck("sigma1", "σ1", Color.GREEN, ChartEnums.LineType.LINE));
            info.params.add( TechParam.asLineWithCheck("sigma2", "σ2", Color.RED, ChartEnums.LineType.LINE));
            info.params.add( TechParam.asLineWithCheck("sigma3", "σ3", Color.CYAN, ChartEnums.LineType.LINE));
            info.params.add( TechParam.asLine("tikou", "遅行線", 21, Color.MAGENTA, ChartEnums.LineType.LINE));
            info.params.add( TechParam.asColorWithCheck("sigma1Fill", "σ1塗りつぶし", Color.GREEN, false) );
            info.params.add( TechParam.asColorWithCheck("sigma2Fill", "σ2塗りつぶし", Color.RED, false) );
            info.params.add( TechParam.asColorWithCheck("sigma3Fill", "σ3塗りつぶし", Color.CYAN, false) );
            return info;
        }
    }

    public static class GMMA extends TrendKind{

        public GMMA(){
            super(10, "GMMA");
        }

        @Override
        public TechCalculator createCalculator(TechnicalInfo info) {
            // The six short spans come from indexes 0 to 5 and the six long spans from 6 to 11,
            // passed to GMMACalc in that same order.
            int s1 = (int) info.params.get(0).param.toScaledLong();
            int s2 = (int) info.params.get(1).param.toScaledLong();
            int s3 = (int) info.params.get(2).param.toScaledLong();
            int s4 = (int) info.params.get(3).param.toScaledLong();
            int s5 = (int) info.params.get(4).param.toScaledLong();
            int s6 = (int) info.params.get(5).param.toScaledLong();

            int l1 = (int) info.params.get(6).param.toScaledLong();
            int l2 = (int) info.params.get(7).param.toScaledLong();
            int l3 = (int) info.params.get(8).param.toScaledLong();
            int l4 = (int) info.params.get(9).param.toScaledLong();
            int l5 = (int) info.params.get(10).param.toScaledLong();
            int l6 = (int) info.params.get(11).param.toScaledLong();

            return new GMMACalc( s1, s2, s3, s4, s5, s6, l1, l2, l3, l4, l5, l6 );
        }

        @Override
        public TechnicalInfo createInfo() {
            TechnicalInfo info = new TechnicalInfo();
            info.kind = this;
            // All short lines share one colour and all long lines share red. Defaults rise from 3
            // to 15 for the short group and from 30 to 60 for the long group.
            info.params.add( TechParam.asLine("s1", "S1", 3, Color.rgb(0, 204, 204), ChartEnums.LineType.LINE));
            info.params.add( TechParam.asLine("s2", "S2", 5, Color.rgb(0, 204, 204), ChartEnums.LineType.LINE));
            info.params.add( TechParam.asLine("s3", "S3", 8, Color.rgb(0, 204, 204), ChartEnums.LineType.LINE));
            info.params.add( TechParam.asLine("s4", "S4", 10, Color.rgb(0, 204, 204), ChartEnums.LineType.LINE));
            info.params.add( TechParam.asLine("s5", "S5", 12, Color.rgb(0, 204, 204), ChartEnums.LineType.LINE));
            info.params.add( TechParam.asLine("s6", "S6", 15, Color.rgb(0, 204, 204), ChartEnums.LineType.LINE));

            info.params.add( TechParam.asLine("l1", "L1", 30, Color.RED, ChartEnums.LineType.LINE));
            info.params.add( TechParam.asLine("l2", "L2", 35, Color.RED, ChartEnums.LineType.LINE));
            info.params.add( TechParam.asLine("l3", "L3", 40, Color.RED, ChartEnums.LineType.LINE));
            info.params.add( TechParam.asLine("l4", "L4", 45, Color.RED, ChartEnums.LineType.LINE));
            info.params.add( TechParam.asLine("l5", "L5", 50, Color.RED, ChartEnums.LineType.LINE));
            info.params.add( TechParam.asLine("l6", "L6", 60, Color.RED, ChartEnums.LineType.LINE));
            return info;
        }
    }

    public static class HLBAND extends TrendKind{

        public HLBAND(){
            super(13, "HLバンド");
        }

        @Override
        public TechCalculator createCalculator(TechnicalInfo info) {
            // Index 1 is the Lバンド entry, but its value is passed to the calculator as the shift
            // argument.
            int period = (int) info.params.get(0).param.toScaledLong();
            int shift = (int) info.params.get(1).param.toScaledLong();

            return new HLBANDCalc( period, shift );
        }

        @Override
        public TechnicalInfo createInfo() {
            TechnicalInfo info = new TechnicalInfo(){

                @Override
                public String createParamStr(int row, TechCalculator calculator, Integer pos) {
                    StringBuilder str = new StringBuilder();
                    if(pos != null) {
                        // Rows 0 and 1 show label and bracketed parameter, and row 2 shows the
                        // label only, since the middle line has no span. The result lookup below
                        // runs for any row, using the row number as the result index.
                        if(row==0 || row ==1) {
                            str.append(params.get(row).text);
                            str.append("[");
                            str.append(params.get(row).param);
                            str.append("] ");
                        }else if(row ==2){
                            str.append(params.get(row).text);
                            str.append(" ");
                        }
                        CDecimal value = calculator.getResult(row, pos);
                        if (value != null)
                            str.append(value.toString());
                    }
                    return str.toString();
                }

            };
            info.kind = this;
            info.isDefinedOutputParam = Boolean.TRUE;
            info.params.add( TechParam.asLine("bandH", "Hバンド", 20, Color.rgb(0,255,0), ChartEnums.LineType.LINE));
            info.params.add( TechParam.asLine("bandL", "Lバンド", 20, Color.rgb(0,191,255), ChartEnums.LineType.LINE));
            // The middle line is built with asLineWithCheck, so it is a toggled line without its
            // own period.
            info.params.add( TechParam.asLineWithCheck("bandM", "中間線", Color.rgb(255,0,0), ChartEnums.LineType.LINE));
            return info;
        }
    }

    // オシレータ系

    public static class RSI extends OscillatorKind{

        public RSI(){
            super(14, "RSI");
            flen = 3;
            // Besides the fixed 0 to 100 range, guide lines are drawn at 70, 50 and 30.
            fixedMinMax = new Tuple2<>(0.0, 100.0);
            fixedVScaleLine = Arrays.asList(FixedDecimal.parse("70.000"), FixedDecimal.parse("50.000"), FixedDecimal.parse("30.000"));
        }

        @Override
        public TechCalculator createCalculator(TechnicalInfo info) {
            int spanA = (int) info.params.get(0).param.toScaledLong();
            int spanB = (int) info.params.get(1).param.toScaledLong();
            int spanC = (int) info.params.get(2).param.toScaledLong();
            // The segment param at index 3 holds the selected choice as a number.
            // RSICalc.CalcType.getByCode turns it back into a mode, with 0 as the default.
            int calcType = (int) info.params.get(3).param.toScaledLong();

            return new RSICalc( spanA, spanB, spanC, RSICalc.CalcType.getByCode(calcType));
        }

        @Override
        public TechnicalInfo createInfo() {

            TechnicalInfo info = new TechnicalInfo();
            info.kind = this;
            info.params.add( TechParam.asLine("spanA", "期間A", 14, Color.rgb(153, 0, 255), ChartEnums.LineType.LINE));
            info.params.add( TechParam.asLine("spanB", "期間B", 25, Color.rgb(0, 204, 0), ChartEnums.LineType.LINE, false));
            info.params.add( TechParam.asLine("spanC", "期間C", 75, Color.rgb(255, 102, 0), ChartEnums.LineType.LINE));

            // The choices shown to the user come from RSICalc.CalcType.getAllTexts, so the segment
            // and the calculator's mode list share one source.
            info.params.add( TechParam.asSegment("calcType", "計算式", 0, RSICalc.CalcType.getAllTexts()) );

            return info;
        }
    }

    public static class DMI extends OscillatorKind{

        public DMI(){
            super(17, "DMI");
            flen = 3;
            // The fixed range -10 to 110 is wider than the guide lines from 0 to 100, which leaves
            // room above and below the top and bottom lines.
            fixedMinMax = new Tuple2<>(-10.0, 110.0);
            fixedVScaleLine = Arrays.asList(FixedDecimal.parse("100.000"), FixedDecimal.parse("75.000"), FixedDecimal.parse("50.000"), FixedDecimal.parse("25.000"), FixedDecimal.parse("0.000"));
        }

        @Override
        public TechCalculator createCalculator(TechnicalInfo info) {
            // Index 1, the -DI line, has no period of its own and is skipped here. The +DI period
            // at index 0 is used for both directional lines, and ADX and ADXR come from indexes 2
            // and 3.
            int period = (int) info.params.get(0).param.toScaledLong();
            int a_period = (int) info.params.get(2).param.toScaledLong();
            int ar_period = (int) info.params.get(3).param.toScaledLong();

            return new DMICalc( period, a_period, ar_period );
        }

        @Override
        public TechnicalInfo createInfo() {
            TechnicalInfo info = new TechnicalInfo(){

                @Override
                public String createParamStr(int row, TechCalculator calculator, Integer pos) {
                    StringBuilder str = new StringBuilder();
                    if(pos != null) {
                        // Row 1 (-DI) shows the +DI period from index 0 in its brackets, because
                        // its own entry carries no period. Every row then shows the result with
                        // the same index as the row.
                        if (row == 1)
                            str.append(params.get(row).text + "[" + params.get(0).param + "] ");
                        else
                            str.append(params.get(row).text + "[" + params.get(row).param + "] ");

                        CDecimal value = calculator.getResult(row, pos);
                        if (value != null)
                            str.append(value.toString());
                    }
                    return str.toString();
                }

            };
            info.kind = this;
            info.isDefinedOutputParam = Boolean.TRUE;
            info.params.add( TechParam.asLine("pdi", "+DI", 14, Color.rgb(153, 0, 255), ChartEnums.LineType.LINE));
            // Built with asLineWithCheck, so this entry has no period. This is why
            // createCalculator and createParamStr borrow index 0 for -DI.
            info.params.add( TechParam.asLineWithCheck("-DI", "-DI", Color.rgb(0, 204, 0), ChartEnums.LineType.LINE));
            info.params.add( TechParam.asLine("adx", "ADX", 14, Color.rgb(255, 102, 0), ChartEnums.LineType.LINE));
            info.params.add( TechParam.asLine("adxr", "ADXR", 14, Color.RED, ChartEnums.LineType.LINE, false));

            return info;
        }
    }

    public static class RCI extends OscillatorKind{

        public RCI(){
            super(18, "RCI");
            flen = 3;
            // Range -120 to 120 with guide lines every 50 from -100 to 100.
            fixedMinMax = new Tuple2<>(-120.0, 120.0);
            fixedVScaleLine = Arrays.asList(FixedDecimal.parse("100.000"), FixedDecimal.parse("50.000"), FixedDecimal.parse("0.000"), FixedDecimal.parse("-50.000"), FixedDecimal.parse("-100.000"));
        }

        @Override
        public TechCalculator createCalculator(TechnicalInfo info) {
            int spanA = (int) info.params.get(0).param.toScaledLong();
            int spanB = (int) info.params.get(1).param.toScaledLong();
            int spanC = (int) info.params.get(2).param.toScaledLong();

            return new RCICalc( spanA, spanB, spanC );
        }

        @Override
        public TechnicalInfo createInfo() {
            TechnicalInfo info = new TechnicalInfo();
            info.kind = this;
            info.params.add( TechParam.asLine("spanA", "期間A", 6, Color.rgb(153, 0, 255), ChartEnums.LineType.LINE));
            info.params.add( TechParam.asLine("spanB", "期間B", 10, Color.rgb(0, 204, 0), ChartEnums.LineType.LINE, false));
            info.params.add( TechParam.asLine("spanC", "期間C", 27, Color.rgb(255, 102, 0), ChartEnums.LineType.LINE));
            return info;
        }
    }

    public static class ROC extends OscillatorKind{

        public ROC(){
            super(19, "ROC");
            flen = 3;
        }

        @Override
        public TechCalculator createCalculator(TechnicalInfo info) {
            // Three independent spans from indexes 0 to 2. ROC sets no fixed range or guide lines,
            // so both stay null.
            int spanA = (int) info.params.get(0).param.toScaledLong();
            int spanB = (int) info.params.get(1).param.toScaledLong();
            int spanC = (int) info.params.get(2).param.toScaledLong();

            return new ROCCalc( spanA, spanB, spanC );
        }

        @Override
        public TechnicalInfo createInfo() {
            TechnicalInfo info = new TechnicalInfo();
            info.kind = this;
            info.params.add( TechParam.asLine("spanA", "期間A", 9, Color.rgb(153, 0, 255), ChartEnums.LineType.LINE, true));
            info.params.add( TechParam.asLine("spanB", "期間B", 38, Color.rgb(0, 204, 0), ChartEnums.LineType.LINE, false));
            info.params.add( TechParam.asLine("spanC", "期間C", 72, Color.rgb(255, 102, 0), ChartEnums.LineType.LINE, true));
            return info;
        }
    }

    public static class MACD extends OscillatorKind{

        public MACD(){
            super(20, "MACD");
            flen = -1;
        }

        @Override
        public TechCalculator createCalculator(TechnicalInfo info) {
            Double emaA = info.params.get(0).param.toDouble();
            Double emaB = info.params.get(1).param.toDouble();
            int spanC = (int) info.params.get(3).param.toScaledLong();

            return new MACDCalc( emaA, emaB, spanC );
        }

        @Override
        public TechnicalInfo createInfo() {
            TechnicalInfo info = new TechnicalInfo(){

                @Override
                public String createParamStr(int row, TechCalculator calculator, Integer pos) {
                    StringBuilder str = new StringBuilder();
                    if(pos != null) {
                        // Rows 0 and 1 are the EMA settings and produce no text. Row 2 shows the
                        // MACD value, which is result 0, labelled with both EMA periods, for
                        // example "MACD[12-26] ". Row 3 shows the signal, which is result 1.
                        if (row == 2) {
                            // MACD
                            str.append("MACD[" + params.get(0).param + "-" + params.get(1).param + "] ");
                            CDecimal value = calculator.getResult(0, pos);
                            if (value != null)
                                str.append(value.toString());
                        } else if (row == 3) {
                            // 平滑シグナル
                            str.append("平滑シグナル[" + params.get(3).param + "] ");
                            CDecimal value = calculator.getResult(1, pos);
                            if (value != null)
                                str.append(value.toString());
                        }
                    }
                    return str.toString();
                }

            };
            info.kind = this;
            info.isDefinedOutputParam = Boolean.TRUE;
            // The two EMA periods are plain numbers with their own FixedDecimal bounds. The keys
            // "emaA" and "emab" differ in case as written.
            info.params.add( TechParam.asParamOnly("emaA", "EMA期間A", new FixedDecimal(0, 12L), new FixedDecimal(0, 2L), new FixedDecimal(0, 999L)));
            info.params.add( TechParam.asParamOnly("emab", "EMA期間B", new FixedDecimal(0, 26L), new FixedDecimal(0, 2L), new FixedDecimal(0, 999L)));

            info.params.add( TechParam.asLineWithCheck("macd", "MACD", Color.RED, ChartEnums.LineType.LINE));
            info.params.add( TechParam.asLine("heikatu", "平滑シグナル", 9, Color.CYAN, ChartEnums.LineType.LINE));
            // The divergence check and its four colour entries come after the signal line, at
            // indexes 4 to 8. createCalculator does not read them.
            info.params.add( TechParam.asCheckOnly("kairi", "乖離") );
            info.params.add( TechParam.asColorOnly("kairiU", "乖離上(枠)", Color.rgb(153,153,153)) );
            info.params.add( TechParam.asColorOnly("kairiUFill", "乖離上(塗)", Color.rgb(153,153,153)) );
            info.params.add( TechParam.asColorOnly("kairiD", "乖離下(枠)", Color.rgb(128,128,128)) );
            info.params.add( TechParam.asColorOnly("kairiDFill", "乖離下(塗)", Color.rgb(128,128,128)) );

            return info;
        }
    }

    public static class WILLIAMS extends OscillatorKind{

        public WILLIAMS(){
            super(21, "ウィリアムズ%R");
            flen = 3;
            // The range runs from -100 to 0, matching negative %R values, with guide lines at -20
            // and -80.
            fixedMinMax = new Tuple2<>(-100.0, 0.0);
            fixedVScaleLine = Arrays.asList(FixedDecimal.parse("-20.000"), FixedDecimal.parse("-80.000"));
        }

        @Override
        public TechCalculator createCalculator(TechnicalInfo info) {
            int spanA = (int) info.params.get(0).param.toScaledLong();
            int spanB = (int) info.params.get(1).param.toScaledLong();
            int spanC = (int) info.params.get(2).param.toScaledLong();

            return new WILLIAMSCalc( spanA, spanB, spanC );
        }

        @Override
        public TechnicalInfo createInfo() {
            TechnicalInfo info = new TechnicalInfo();
            info.kind = this;
            info.params.add( TechParam.asLine("spanA", "期間A", 5, Color.rgb(255, 0, 0), ChartEnums.LineType.LINE, false));
            info.params.add( TechParam.asLine("spanB", "期間B", 14, Color.rgb(0, 255, 255), ChartEnums.LineType.LINE));
            info.params.add( TechParam.asLine("spanC", "期間C", 20, Color.rgb(153, 153, 153), ChartEnums.LineType.LINE, false));
            return info;
        }
    }

    public static class ULTIMATEOSC extends OscillatorKind{

        public ULTIMATEOSC(){
            super(22, "アルティメットオシレーター");
            flen = 3;
            // The fixed range -10 to 100 has one guide line at 50.
            fixedMinMax = new Tuple2<>(-10.0, 100.0);
            fixedVScaleLine = Arrays.asList(FixedDecimal.parse("50.000"));
        }

        @Override
        public TechCalculator createCalculator(TechnicalInfo info) {
            // The three periods come from the param-only entries at indexes 0 to 2. The line
            // toggle at index 3 carries no period.
            int span1 = (int) info.params.get(0).param.toScaledLong();
            int span2 = (int) info.params.get(1).param.toScaledLong();
            int span3 = (int) info.params.get(2).param.toScaledLong();

            return new ULTIMATEOSCCalc( span1, span2, span3 );
        }

        @Override
        public TechnicalInfo createInfo() {
            TechnicalInfo info = new TechnicalInfo(){

                @Override
                public String createParamStr(int row, TechCalculator calculator, Integer pos) {
                    StringBuilder str = new StringBuilder();
                    if(pos != null) {
                        // Only row 3, the line entry, produces text. It lists all three periods,
                        // for example "U-OSI[7-14-28] ", followed by result 0. The period rows
                        // give empty text.
                        if (row == 3){
                            str.append("U-OSI[").append(params.get(0).param).append("-").append(params.get(1).param).append("-").append(params.get(2).param).append("] ");
                            CDecimal value = calculator.getResult(0, pos);
                            if (value != null)
                                str.append(value.toString());
                        }
                    }
                    return str.toString();
                }
            };
            info.kind = this;
            info.isDefinedOutputParam = Boolean.TRUE;
            info.params.add( TechParam.asParamOnly("1", "(1)", new FixedDecimal(0, 7L), new FixedDecimal(0, 2L), new FixedDecimal(0, 399L)));
            info.params.add( TechParam.asParamOnly("2", "(2)", new FixedDecimal(0, 14L), new FixedDecimal(0, 2L), new FixedDecimal(0, 399L)));
            info.params.add( TechParam.asParamOnly("3", "(3)", new FixedDecimal(0, 28L), new FixedDecimal(0, 2L), new FixedDecimal(0, 399L)));
            info.params.add( TechParam.asLineWithCheck("uosi", "U-OSI", Color.rgb(255, 102, 0), ChartEnums.LineType.LINE));
            return info;
        }
    }

    public static class RVI extends OscillatorKind{

        public RVI(){
            super(23, "RVI");
            // RVI sets a flen value of 5 and leaves the fixed range and guide lines null.
            flen = 5;
        }

        @Override
        public TechCalculator createCalculator(TechnicalInfo info) {
            int span = (int) info.params.get(0).param.toScaledLong();

            return new RVICalc( span );
        }

        @Override
        public TechnicalInfo createInfo() {

            TechnicalInfo info = new TechnicalInfo(){

                @Override
                public String createParamStr(int row, TechCalculator calculator, Integer pos) {
                    StringBuilder str = new StringBuilder();
                    if(pos != null) {
                        // Row 0 shows RVI (result 0) and row 1 shows its signal (result 1). Both
                        // brackets show the single period from index 0, since the signal entry has
                        // no period of its own.
                        if (row == 0) {
                            // RVI
                            str.append("RVI[").append(params.get(0).param).append("] ");
                            CDecimal value = calculator.getResult(0, pos);
                            if (value != null)
                                str.append(value.toString());
                        } else if (row == 1) {
                            // Signal
                            str.append("Signal[").append(params.get(0).param).append("] ");
                            CDecimal value = calculator.getResult(1, pos);
                            if (value != null)
                                str.append(value.toString());
                        }
                    }
                    return str.toString();
                }

            };
            info.kind = this;
            info.isDefinedOutputParam = Boolean.TRUE;
            info.params.add( TechParam.asLine("rvi", "RVI", 10, Color.rgb(0, 255, 255), ChartEnums.LineType.LINE));
            info.params.add( TechParam.asLineWithCheck("signal", "Signal", Color.rgb(255, 0, 0), ChartEnums.LineType.LINE));

            return info;
        }
    }

    // 旧版

    public static class OLDDMI extends OscillatorKind{

        /**
         * Uses code 100 but the same label, range and guide lines as DMI. Lookup by code therefore
         * tells the two apart, while the displayed text does not.
         */
        public OLDDMI(){
            super(100, "DMI");
            flen = 3;
            fixedMinMax = new Tuple2<>(-10.0, 110.0);
            fixedVScaleLine = Arrays.asList(FixedDecimal.parse("100.000"), FixedDecimal.parse("75.000"), FixedDecimal.parse("50.000"), FixedDecimal.parse("25.000"), FixedDecimal.parse("0.000"));
        }

        @Override
        public TechCalculator createCalculator(TechnicalInfo info) {
            // All five settings are read in list order: TR, +DI, -DI, ADX and ADXR periods, from
            // indexes 0 to 4.
            int trperiod = (int) info.params.get(0).param.toScaledLong();
            int pdiperiod = (int) info.params.get(1).param.toScaledLong();
            int mdiperiod = (int) info.params.get(2).param.toScaledLong();
            int a_period = (int) info.params.get(3).param.toScaledLong();
            int ar_period = (int) info.params.get(4).param.toScaledLong();

            return new OLDDMICalc( trperiod, pdiperiod, mdiperiod, a_period, ar_period );
        }

        @Override
        public TechnicalInfo createInfo() {
            TechnicalInfo info = new TechnicalInfo(){

                @Override
                public String createParamStr(int row, TechCalculator calculator, Integer pos) {
                    StringBuilder str = new StringBuilder();
                    if(pos != null) {
                        // Row 0 is the TR setting and gives empty text. Each other row shows its
                        // own label and period, plus the result whose index equals the row. For
                        // example, row 1 is +DI and reads getResult(1, pos).
                        if( row != 0 ){
                            str.append(params.get(row).text + "[" + params.get(row).param + "] ");
                            CDecimal value = calculator.getResult(row, pos);
                            if( value != null )
                                str.append(value.toString());
                        }
                    }
                    return str.toString();
                }

            };
            info.kind = this;
            info.isDefinedOutputParam = Boolean.TRUE;
            // TR is a plain number with bounds. Unlike DMI, each of the four lines below carries
            // its own period, so no index is borrowed.
            info.params.add( TechParam.asParamOnly("tr", "TR", new FixedDecimal(0, 2L), new FixedDecimal(0, 2L), new FixedDecimal(0, 399L)));
            info.params.add( TechParam.asLine("pdi", "+DI", 14, Color.rgb(153, 0, 255), ChartEnums.LineType.LINE));
            info.params.add( TechParam.asLine("mdi", "-DI", 14, Color.rgb(0, 204, 0), ChartEnums.LineType.LINE));
            info.params.add( TechParam.asLine("adx", "ADX", 14, Color.rgb(255, 102, 0), ChartEnums.LineType.LINE));
            info.params.add( TechParam.asLine("adxr", "ADXR", 14, Color.RED, ChartEnums.LineType.LINE));

            return info;
        }
    }


}
