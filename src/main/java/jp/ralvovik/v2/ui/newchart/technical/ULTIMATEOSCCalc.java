/*
 * Computes an ultimate-oscillator series from price sticks. calculate turns each stick into a pair
 * of buying pressure and true range. sumRatio divides the pair sums over a window for each of the
 * three periods. The three ratio lists are then blended with weights 4, 2 and 1 and scaled by 100
 * into one value per position.
 */
package jp.ralvovik.v2.ui.newchart.technical;

import app.check.CommonUtils;

import app.trading.SymbolInfo;
import app.trading.PriceBounds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.ralvovik.v2.util.Tuple2;

/**
 * ULTIMATEOSC計算<br>
 */
public class ULTIMATEOSCCalc extends TechCalculator {

    /**
     * Window lengths for the three ratio lists, weighted 4, 2 and 1 in calculate.
     */
    private int period1;
    private int period2;
    private int period3;

    public ULTIMATEOSCCalc(int period1, int period2, int period3) {
        this.period1 = period1;
        this.period2 = period2;
        this.period3 = period3;
    }

    /**
     * Re-initialises the shared iterator with offset and range, then returns the sum of numerators
     * over the sum of denominators; pairs (3, 5) and (1, 4) give 4/9. current is not used, and an
     * all-zero window gives NaN.
     */
    static Double sumRatio(ForwardIt<Tuple2<Double, Double>> rangePair, int range, int offset, Tuple2<Double, Double> current) {
        rangePair.init(offset, range);
        double tempNum = 0.0;
        double tempDenom = 0.0;
        while(rangePair.hasNext()) {
            Tuple2<Double, Double> curPair = rangePair.next();
            tempNum += curPair.first;
            tempDenom += curPair.second;
        }
        return tempNum / tempDenom;
    }

    public static Tuple2<Double, Double> trueRangePair(List<PriceBounds> sticks, int idx, PriceBounds curStick) {
        // The previous stick is read at idx + 1, so its neighbour must sit at the next index.
        PriceBounds prvStick = sticks.get(idx + 1);
        double minW = Math.min(curStick.lowRate, prvStick.closeRate);
        // Buying pressure: close minus the lower of this low and the previous close. Example: low
        // 98, high 103, close 101 and previous close 100 give 3, and the range below gives max(5,
        // 3, 2) = 5.
        double num = curStick.closeRate - minW;

        // True range: the largest of high - low, high - previous close and previous close - low.
        double tempDenom = Math.max(curStick.highRate
                        - curStick.lowRate,
                Math.max(curStick.highRate
                                - prvStick.closeRate,
                        prvStick.closeRate
                                - curStick.lowRate));

        return new Tuple2<>(num, tempDenom);
    }


    private List<Double> calcRangeData(List<Tuple2<Double, Double>> rangePairList, int range) {
        // One iterator serves every window; sumRatio re-initialises it on each call, so windows
        // are computed one after another.
        ForwardIt<Tuple2<Double, Double>> rpIt = new ForwardIt<>(rangePairList);
        return CommonUtils.iteratorToList(
                CalcUtil.periodIt(
                        rangePairList,
                        range,
                        0,
                        (offset, pair) -> sumRatio(rpIt, range, offset, pair)
                )
        );
    }

    @Override
    public List<Result> calculate(List<PriceBounds> sticks, SymbolInfo symbolInfo) {
        // Window size 2 lets trueRangePair read each stick together with its neighbour at idx + 1.
        List<Tuple2<Double, Double>> trList = CommonUtils.iteratorToList(
                CalcUtil.periodIt(
                        sticks,
                        2,
                        0,
                        (idx, curStick) -> trueRangePair(sticks, idx, curStick)
                )
        );
        // The last stick has no neighbour, so its pair uses its own low instead of a previous
        // close: close - low over high - low.
        PriceBounds stick = sticks.get(sticks.size() - 1);
        double num = stick.closeRate - stick.lowRate;
        double denom = stick.highRate - stick.lowRate;
        trList.add(new Tuple2<>(num, denom));

        // Each period gets its own list of window ratios from the same pairs.
        List<Double> tr1 = this.calcRangeData(trList, this.period1);
        List<Double> tr2 = this.calcRangeData(trList, this.period2);
        List<Double> tr3 = this.calcRangeData(trList, this.period3);

        int tr1Size = tr1.size();
        int tr2Size = tr2.size();
        int tr3Size = tr3.size();

        // Output length is the shortest of the three lists, and all three are read from index 0.
        int outputSize = Math.min(tr1Size, Math.min(tr2Size, tr3Size));

        ArrayList<CDecimal> finalResult = new ArrayList<>();

        for(int i = 0; i < outputSize; i++) {
            double temp1 = tr1.get(i) * 4.0;
            double temp2 = 2.0 * tr2.get(i) + temp1;
            // Weighted 4:2:1 mean scaled to percent; for example, ratios 0.6, 0.5 and 0.4 give
            // (2.4 + 1.0 + 0.4) / 7 * 100 ≈ 54.29.
            double temp3 = (temp2 + tr3.get(i)) / 7.0 * 100.0;
            // A NaN from a zero-range window is written as 0.
            if(Double.isNaN(temp3)) {
                temp3 = 0.0;
            }
            finalResult.add(CDecimal.create(temp3, 3));
        }
        return Arrays.asList(Result.apply(finalResult));
    }
}
