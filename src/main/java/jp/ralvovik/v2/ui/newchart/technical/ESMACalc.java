/*
 * Computes three exponential moving averages of closing rates over the short, medium and long
 * periods with CalcUtil.ema. Each is mapped to CDecimal with the symbol info, and they are
 * returned in short, medium, long order. A list is empty when there are fewer ticks than its
 * period; otherwise it holds NaN for its first period - 1 visited ticks.
 */
package jp.ralvovik.v2.ui.newchart.technical;

import app.check.CommonUtils;

import app.trading.PriceBounds;
import app.trading.SymbolInfo;

import java.util.Arrays;
import java.util.List;

import jp.ralvovik.v2.ui.newchart.chart_order.ChartOrderIndicatorAdapter;

/**
 * 移動平均線計算。
 */
public class ESMACalc extends TechCalculator {
    /**
     * Periods in ticks; each feeds CalcUtil.ema, whose smoothing factor is 2 / (period + 1).
     */
    private int shortPeriod;
    private int mediumPeriod;
    private int longPeriod;

    public ESMACalc(int shortPeriod, int mediumPeriod, int longPeriod) {
        this.shortPeriod = shortPeriod;
        this.mediumPeriod = mediumPeriod;
        this.longPeriod = longPeriod;
    }

    @Override
    public List<Result> calculate(List<PriceBounds> ticks, SymbolInfo info) {
        List<Double> ema1 = CalcUtil.ema(ticks, shortPeriod);
        List<Double> ema2 = CalcUtil.ema(ticks, mediumPeriod);
        List<Double> ema3 = CalcUtil.ema(ticks, longPeriod);

        List<CDecimal> result1 = CommonUtils.mapList(ema1,
            new ChartOrderIndicatorAdapter(9, info));
        List<CDecimal> result2 = CommonUtils.mapList(ema2,
            new ChartOrderIndicatorAdapter(10, info));
        List<CDecimal> result3 = CommonUtils.mapList(ema3,
            new ChartOrderIndicatorAdapter(11, info));

        List<Result> list = Arrays.asList(
            Result.apply(result1),
            Result.apply(result2),
            Result.apply(result3)
        );

        return list;
    }

    // 変換処理クラスから呼ばれる入口
    public static CDecimal longDecimal(SymbolInfo info, Double value) {
        return createLongDecimal(info, value);
    }

    public static CDecimal shortDecimal(SymbolInfo info, Double value) {
        return createShortDecimal(info, value);
    }

    public static CDecimal mediumDecimal(SymbolInfo info, Double value) {
        return createMediumDecimal(info, value);
    }

    /**
     * Rounds to the symbol's decimalDigits; the NaN entries that ema produces come back as null.
     */
    private static CDecimal createShortDecimal(SymbolInfo info, Double value) {
        return CDecimal.create(value.doubleValue(), info);
    }

    private static CDecimal createMediumDecimal(SymbolInfo info, Double value) {
        return CDecimal.create(value.doubleValue(), info);
    }

    private static CDecimal createLongDecimal(SymbolInfo info, Double value) {
        return CDecimal.create(value.doubleValue(), info);
    }
}
