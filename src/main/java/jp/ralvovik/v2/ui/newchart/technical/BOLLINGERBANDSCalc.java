/*
 * Computes Bollinger bands: for each window of baseLine closing rates it takes the mean and the
 * sample standard deviation, then derives a middle line and three pairs of bands at the mean plus
 * and minus the deviation times sigmaA, sigmaB and sigmaC. calculate drives a CalcUtil.periodIt
 * over the ticks with a shared ForwardIt. It feeds every window's (mean, deviation) pair to
 * appendBands, which grows seven parallel lists in step, and then maps each list to CDecimal
 * values with the symbol info.
 */
package jp.ralvovik.v2.ui.newchart.technical;

import app.check.CommonUtils;

import app.dispatch.TaskDispatcher;
import app.trading.PriceBounds;
import app.trading.SymbolInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import jp.ralvovik.v2.ui.newchart.chart_order.ChartOrderIndicatorAdapter;
import jp.ralvovik.v2.util.Tuple2;

/**
 * ボリンジャーバンド計算。
 *
 * @param base ベースライン値
 * @param sigmaA σバンドの第1層
 * @param sigmaB σバンドの第2層
 * @param sigmaC σバンドの第3層
 */
public class BOLLINGERBANDSCalc extends TechCalculator {
    /**
     * Window length in ticks; bandStats divides the close sum by it and the squared differences by
     * it minus one.
     */
    private int baseLine;
    /**
     * Multipliers of the deviation for the three band pairs; appendBands unboxes each one, so all
     * three must be non-null before calculate runs.
     */
    private Double sigmaA, sigmaB, sigmaC;

    public BOLLINGERBANDSCalc(int base, Double sigmaA, Double sigmaB, Double sigmaC) {
        this.baseLine = base;
        this.sigmaA = sigmaA;
        this.sigmaB = sigmaB;
        this.sigmaC = sigmaC;
    }

    @Override
    public List<Result> calculate(List<PriceBounds> ticks, SymbolInfo info) {
        List<Double> middle = new ArrayList<>();

        List<Double> upperA = new ArrayList<>(), lowerA = new ArrayList<>();
        List<Double> upperB = new ArrayList<>(), lowerB = new ArrayList<>();
        List<Double> upperC = new ArrayList<>(), lowerC = new ArrayList<>();

        ForwardIt<PriceBounds> forward = new ForwardIt<>(ticks);

        // periodIt yields ticks.size() - baseLine + 1 window starts from index 0, so every window
        // stays inside the list. For example, 5 ticks with baseLine 3 give starts 0, 1 and 2. With
        // fewer ticks than baseLine nothing is yielded and every list stays empty.
        Iterator<Tuple2<Double, Double>> iterator = CalcUtil.periodIt(ticks, baseLine, 0, new TaskDispatcher(21, this, forward));

        while (iterator.hasNext()) {
            final Tuple2<Double, Double> stats = iterator.next();
            // Every call appends one value to all seven lists, so index i of each list belongs to
            // the same window.
            appendBands(middle, upperA, lowerA, upperB, lowerB, upperC, lowerC, stats);
        }

        List<CDecimal> middleResult = CommonUtils.mapList(middle,
            new ChartOrderIndicatorAdapter(2, info));

        List<CDecimal> upperAResult = CommonUtils.mapList(upperA,
            new ChartOrderIndicatorAdapter(3, info));
        List<CDecimal> lowerAResult = CommonUtils.mapList(lowerA,
            new ChartOrderIndicatorAdapter(4, info));

        List<CDecimal> upperBResult = CommonUtils.mapList(upperB,
            new ChartOrderIndicatorAdapter(5, info));
        List<CDecimal> lowerBResult = CommonUtils.mapList(lowerB,
            new ChartOrderIndicatorAdapter(6, info));

        List<CDecimal> upperCResult = CommonUtils.mapList(upperC,
            new ChartOrderIndicatorAdapter(7, info));
        List<CDecimal> lowerCResult = CommonUtils.mapList(lowerC,
            new ChartOrderIndicatorAdapter(8, info));

        // Results come in the order middle, then upper and lower for A, B and C, matching the
        // ChartOrderIndicatorAdapter codes 2 to 8 used above.
        List<Result> results = Arrays.asList(
            Result.apply(middleResult),
            Result.apply(upperAResult),
            Result.apply(lowerAResult),
            Result.apply(upperBResult),
            Result.apply(lowerBResult),
            Result.apply(upperCResult),
            Result.apply(lowerCResult)
        );

        return results;
    }

    private Tuple2<Double, Double> bandStats(ForwardIt pricesIt, int offset, PriceBounds b) {
        // mean
        Double sum = 0.0;
        // The shared iterator is re-initialised to the window at offset before each of the two
        // passes, because the first pass leaves it exhausted.
        pricesIt.init(offset, baseLine);
        while (pricesIt.hasNext()) {
            PriceBounds t = (PriceBounds) pricesIt.next();
            sum += t.closeRate;
        }
        Double mean = sum / baseLine;

        // deviation
        sum = 0.0;
        pricesIt.init(offset, baseLine);
        while (pricesIt.hasNext()) {
            PriceBounds t = (PriceBounds) pricesIt.next();
            sum += Math.pow(t.closeRate - mean, 2);
        }
        // Sample deviation over baseLine - 1. For closes 1, 2, 3 with baseLine 3, the mean is 2,
        // the squared differences sum to 2, and the deviation is sqrt(2 / 2) = 1.
        Double deviation = Math.sqrt(sum / (baseLine-1));

        return new Tuple2<>(mean, deviation);
    }

    private void appendBands(List<Double> middle, List<Double> upperA, List<Double> lowerA,
                             List<Double> upperB, List<Double> lowerB, List<Double> upperC, List<Double> lowerC,
                             Tuple2<Double,Double> stats) {
        Double mean = stats.first, deviation = stats.second;
        middle.add(mean);

        // With mean 2, deviation 1 and sigmaA 2, this adds 4 to upperA and 0 to lowerA; each lower
        // band mirrors its upper band around the mean.
        upperA.add(mean + deviation * sigmaA);
        lowerA.add(mean - deviation * sigmaA);

        upperB.add(mean + deviation * sigmaB);
        lowerB.add(mean - deviation * sigmaB);

        upperC.add(mean + deviation * sigmaC);
        lowerC.add(mean - deviation * sigmaC);
    }

    // 変換処理クラスから呼ばれる入口
    public static CDecimal lowerCDecimal(SymbolInfo info, Double value) {
        return createLowerCDecimal(info, value);
    }

    public static CDecimal upperCDecimal(SymbolInfo info, Double value) {
        return createUpperCDecimal(info, value);
    }

    public static CDecimal lowerBDecimal(SymbolInfo info, Double value) {
        return createLowerBDecimal(info, value);
    }

    public static Tuple2 bandStatsAt(BOLLINGERBANDSCalc calc, ForwardIt pricesIt, int offset, PriceBounds b) {
        return calc.bandStats(pricesIt, offset, b);
    }

    public static CDecimal upperBDecimal(SymbolInfo info, Double value) {
        return createUpperBDecimal(info, value);
    }

    public static CDecimal middleDecimal(SymbolInfo info, Double value) {
        return createMiddleDecimal(info, value);
    }

    public static CDecimal lowerADecimal(SymbolInfo info, Double value) {
        return createLowerADecimal(info, value);
    }

    public static CDecimal upperADecimal(SymbolInfo info, Double value) {
        return createUpperADecimal(info, value);
    }

    /**
     * Each conversion rounds to the symbol's decimalDigits and gives null when the value is NaN,
     * as CDecimal.create does.
     */
    private static CDecimal createMiddleDecimal(SymbolInfo info, Double value) {
        return CDecimal.create(value.doubleValue(), info);
    }

    private static CDecimal createUpperADecimal(SymbolInfo info, Double value) {
        return CDecimal.create(value.doubleValue(), info);
    }

    private static CDecimal createLowerADecimal(SymbolInfo info, Double value) {
        return CDecimal.create(value.doubleValue(), info);
    }

    private static CDecimal createUpperBDecimal(SymbolInfo info, Double value) {
        return CDecimal.create(value.doubleValue(), info);
    }

    private static CDecimal createLowerBDecimal(SymbolInfo info, Double value) {
        return CDecimal.create(value.doubleValue(), info);
    }

    private static CDecimal createUpperCDecimal(SymbolInfo info, Double value) {
        return CDecimal.create(value.doubleValue(), info);
    }

    private static CDecimal createLowerCDecimal(SymbolInfo info, Double value) {
        return CDecimal.create(value.doubleValue(), info);
    }

}
