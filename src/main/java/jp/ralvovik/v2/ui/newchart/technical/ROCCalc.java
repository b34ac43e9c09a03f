/*
 * Computes three rate-of-change series, one per constructor span, each value being one close
 * divided by another close times 100, so 100 means the two are equal.
 */
package jp.ralvovik.v2.ui.newchart.technical;

import app.dispatch.OnCheckedBridge;

import app.check.CommonUtils;

import app.trading.SymbolInfo;
import app.trading.PriceBounds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * ROC
 */
public class ROCCalc extends TechCalculator {

    @Override
    public List<Result> calculate(List<PriceBounds> records, SymbolInfo si) {
        List<CDecimal> rocShort = roc(records, spanA);
        List<CDecimal> rocMid = roc(records, spanB);
        List<CDecimal> rocLong = roc(records, spanC);

        List<Result> result = Arrays.asList(
                Result.apply(rocShort),
                Result.apply(rocMid),
                Result.apply(rocLong)
        );
        return result;
    }

    public ROCCalc(int spanA, int spanB, int spanC) {
        this.spanA = spanA;
        this.spanB = spanB;
        this.spanC = spanC;
    }

    private int spanA;
    private int spanB;
    private int spanC;
    private int flen = 3;

    /**
     * Divides ltData's close by the close at index minSpan + rocSpan; e.g. 110 over 100 gives
     * 110.0, and an index at or past the list end gives NaN.
     */
    public static CDecimal rateOfChange(ROCCalc self, int rocSpan, List data, int minSpan, PriceBounds ltData) {
        int key = minSpan + rocSpan;
        return CDecimal.create((key < data.size() ? ltData.closeRate / ((PriceBounds) data.get(key)).closeRate * 100.0 : Double.NaN), self.flen);
    }

    private List<CDecimal> roc(List<PriceBounds> data, final int rocSpan) {
        // Fewer records than rocSpan yield an empty list instead of a series.
        if (data.size() < rocSpan) {
            return new ArrayList<>();
        }
        return CommonUtils.iteratorToList(CalcUtil.forwardIt(data, 0, new OnCheckedBridge(this, rocSpan, data, 1)));
    }
}
