/*
 * Computes Williams %R for three periods: calculate runs williamR once per span, each walking the
 * list through CalcUtil.periodIt with a kind-4 CalcForwardAdapter that calls computeWilliamR per
 * index.
 */
package jp.ralvovik.v2.ui.newchart.technical;

import app.check.CommonUtils;

import app.trading.PriceBounds;
import app.trading.SymbolInfo;

import java.util.Arrays;
import java.util.List;

public class WILLIAMSCalc extends TechCalculator{
    private int spanA;
    private int spanB;
    private int spanC;

    public WILLIAMSCalc(int spanA, int spanB, int spanC) {
        this.spanA = spanA;
        this.spanB = spanB;
        this.spanC = spanC;
    }

    public static CDecimal computeWilliamR(ForwardIt forwardIt, int period, int idx, PriceBounds input) {

        // Positions the shared iterator on the period window for idx, which the loop scans for the
        // lowest low and highest high.
        forwardIt.init(idx, period);

        double min = Double.MAX_VALUE;
        double max = Double.MIN_VALUE;

        while(forwardIt.hasNext()) {
            PriceBounds rate = (PriceBounds)forwardIt.next();
            min = Math.min(min, rate.lowRate);
            max = Math.max(max, rate.highRate);
        }

        // With window high 110, low 100 and close 105 this gives (105 - 110) / 10 * 100 = -50; a
        // close at the high gives 0 and at the low -100.
        double r = (input.closeRate - max) / (max - min) * 100;

        return CDecimal.create(r, 3);
    }

    private List<CDecimal> williamR(List<PriceBounds> list, int period) {
        ForwardIt forwardIt = new ForwardIt<>(list);
        return CommonUtils.iteratorToList(CalcUtil.periodIt(list, period, 0,
                new CalcForwardAdapter(forwardIt, period, 4)));
    }

    @Override
    public List<Result> calculate(List<PriceBounds> list, SymbolInfo symbolInfo) {
        List<CDecimal> williamRa = williamR(list, spanA);
        List<CDecimal> williamRb = williamR(list, spanB);
        List<CDecimal> williamRc = williamR(list, spanC);
        return Arrays.asList(Result.apply(williamRa), Result.apply(williamRb), Result.apply(williamRc));
    }

}
