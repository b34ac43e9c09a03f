/*
 * Computes a parabolic SAR as two series, one holding the value while the trend is rising and the
 * other while it is falling; on every bar exactly one is set and the other is NaN. calculate seeds
 * the trend from the closes of the two final records, then walks the remaining bars with a
 * ReverseIt. On each bar it moves SAR toward the trend's extreme price by the acceleration factor
 * and flips the trend when price crosses SAR. The state carried across bars is the trend flag rs,
 * SAR, extreme, af and the list data of bars since the last flip.
 */
package jp.ralvovik.v2.ui.newchart.technical;

import app.check.CommonUtils;

import app.trading.SymbolInfo;
import app.trading.PriceBounds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.ralvovik.v2.ui.newchart.chart_order.ChartOrderIndicatorAdapter;

/**
 * パラボリック
 */
public class PARABOLICCalc extends TechCalculator {
    /**
     * initVal is the acceleration factor at the start and after every flip, accVal is added on
     * each new extreme, and maxVal caps it; all three are unboxed in arithmetic, so they must be
     * non-null.
     */
    private Double initVal;
    private Double maxVal;
    private Double accVal;

    @Override
    public List<Result> calculate(List<PriceBounds> records, SymbolInfo si) {
        int nup  = 1; // 上昇トレンド
        int ndown = -1; //下降トレンド

        List<PriceBounds> data = new ArrayList<PriceBounds>();
        List<Double> rs_psar_data = new ArrayList<Double>();
        List<Double> sr_psar_data = new ArrayList<Double>();

        //末尾の2本の足の終値でトレンド方向を初期化
        int rs = 0;
        PriceBounds last = records.get(records.size() - 1);
        PriceBounds second_last = records.get(records.size() - 2);
        // Needs at least two records; a final close below the second-final close starts a rising
        // trend, and anything else starts a falling one.
        rs = (last.closeRate < second_last.closeRate) ? nup:ndown;

        data.add(second_last);
        Double extreme = (rs==nup) ? second_last.highRate:second_last.lowRate;
        Double lastpsar = (rs==nup) ? last.lowRate:last.highRate;
        Double SAR = lastpsar;
        Double af = initVal;

        //残りの足についてPSARを計算する
        ReverseIt it = new ReverseIt<>(records);
        Double psar = 0., sr_psar = 0.;
        it.init(2, records.size()-2);
        while(it.hasNext()) {
            PriceBounds tmp = (PriceBounds)it.next();
            // Computed from the extreme before this bar updates it; e.g. SAR 100, extreme 110 and
            // af 0.02 give 100.2.
            Double nextSar = SAR + af*(extreme-SAR);
            if (rs==ndown) {
                if (tmp.lowRate < extreme) {
                    extreme = tmp.lowRate;
                    // With initVal 0.02, accVal 0.02 and maxVal 0.2, nine new extremes raise af to
                    // 0.2, where it then stays.
                    af = Math.min(af+accVal, maxVal);
                }
            } else if (rs==nup) {
                if (tmp.highRate > extreme) {
                    extreme = tmp.highRate;
                    af = Math.min(af+accVal, maxVal);
                }
            }
            psar = Double.NaN;
            sr_psar = Double.NaN;
            if (rs==ndown) {
                SAR = nextSar;
                if (SAR < tmp.highRate) {
                    //上昇トレンドへ転換: 直前のトレンド中の最安値をSARとする
                    Double minLow = null;
                    // data always holds at least one bar here, so the minimum found is never null.
                    for (Double price : (List<Double>) CommonUtils.mapList(data, new TechnicalFunctionMapper(6))) {
                        if (minLow == null) minLow = price;
                        minLow = Math.min(minLow, price);
                    }
                    SAR = minLow;
                    psar = minLow;

                    rs= nup;
                    extreme = tmp.highRate;
                    af = initVal;
                    // The current bar is added after this clear, so the new trend's history starts
                    // with the reversal bar.
                    data.clear();
                } else {
                    sr_psar = SAR;
                }
            } else if (rs==nup) {
                SAR = nextSar;
                if (SAR > tmp.lowRate) {
                    //下降トレンドへ転換: 直前のトレンド中の最高値をSARとする
                    Double maxHigh = null;
                    for (Double price : (List<Double>) CommonUtils.mapList(data, new TechnicalFunctionMapper(5))) {
                        if (maxHigh == null) maxHigh = price;
                        maxHigh = Math.max(maxHigh, price);
                    }
                    SAR = maxHigh;
                    sr_psar = maxHigh;

                    rs= ndown;
                    extreme = tmp.lowRate;
                    af = initVal;
                    data.clear();
                } else {
                    psar = SAR;
                }
            }
            data.add(tmp);

            // Inserting at index 0 stores the results in the opposite order to the walk.
            rs_psar_data.add(0, psar);
            sr_psar_data.add(0, sr_psar);
        }
        List<CDecimal> rs_list = CommonUtils.mapList(rs_psar_data, new ChartOrderIndicatorAdapter(24, si));
        List<CDecimal> sr_list = CommonUtils.mapList(sr_psar_data, new ChartOrderIndicatorAdapter(25, si));
        List<Result> result = Arrays.asList(
                Result.apply(rs_list),
                Result.apply(sr_list)
        );
        return result;
    }

    public PARABOLICCalc(Double initVal, Double maxVal, Double accVal) {
        this.initVal = initVal;
        this.maxVal = maxVal;
        this.accVal = accVal;
    }

    public static Double highOf(PriceBounds record) {
        return record.highRate;
    }

    /**
     * value is unboxed, so a null value throws NullPointerException.
     */
    public static CDecimal toRisingSarDecimal(SymbolInfo si, Double value) {
        return CDecimal.create(value.doubleValue(), si);
    }

    public static Double lowOf(PriceBounds record) {
        return record.lowRate;
    }

    public static CDecimal toFallingSarDecimal(SymbolInfo si, Double value) {
        return CDecimal.create(value.doubleValue(), si);
    }
}
