/*
 * Computes a Relative Vigor Index series and its signal line from price bars and returns both as
 * decimal series. calculate passes callback objects to CalcUtil iterators. Those objects get this
 * calculator and, for the RVI stage, the ForwardIt made in calculate. The static entry points
 * below forward to rviAt, signalAt and toDecimalRvi. rviAt re-initialises the shared ForwardIt on
 * every call, so one cursor serves every window.
 */
package jp.ralvovik.v2.ui.newchart.technical;

import app.check.CommonUtils;

import app.dispatch.TaskDispatcher;
import app.task.PopoverSelectListener;
import app.trading.PriceBounds;
import app.trading.SymbolInfo;
import jp.ralvovik.v2.ui.currency_pair_setting.OrderFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class RVICalc extends TechCalculator {
	
	/**
	 * Passed as the int argument of CDecimal.create for both the RVI values and the signal line.
	 */
	private int flen = 5;
	/**
	 * Window length: the number of weighted terms rviAt sums for each output value.
	 */
	private int rvi;
	
	public RVICalc(int rvi) {
		this.rvi = rvi;
	}

	@Override
	public List<Result> calculate(List<PriceBounds> data, SymbolInfo si) {
		ForwardIt<PriceBounds> fit = new ForwardIt<>(data);
		Iterator<Double> rviI = CalcUtil.periodIt(data, rvi, 0, new PopoverSelectListener(this, fit, data, 15));//RVI
		List<Double> rvi1 = CommonUtils.iteratorToList(rviI);
		Iterator<CDecimal> sigI = CalcUtil.forwardIt(rvi1, 0, new TaskDispatcher(22, this, rvi1));//RVISIGNAL
		List<CDecimal> signal = CommonUtils.iteratorToList(sigI);
		Iterator<CDecimal> rviCDecI = CalcUtil.forwardIt(rvi1, 0, new OrderFilter(3, this));
		List<CDecimal> rviR = CommonUtils.iteratorToList(rviCDecI);
		Iterator<PriceBounds> i = data.iterator();
        int c = 0;
        while(i.hasNext()) {
            PriceBounds bar = i.next();
            if(isFlatBar(bar)) c++;
        }
        // When every bar has closePrice equal to openPrice and upperBound equal to lowerBound,
        // both outputs become empty lists. An empty data list also takes this branch, since 0
        // equals its size.
        if(c == data.size()) {
            rviR = new ArrayList<>();
            signal = new ArrayList<>();
        }
		return Arrays.asList(Result.apply(rviR), Result.apply(signal));
	}
	
	// Static entry points for the callback objects passed to CalcUtil.
	public static Double rviOf(RVICalc calc, ForwardIt<PriceBounds> fit, List<PriceBounds> sources, int index, PriceBounds bar) {
		return calc.rviAt(fit, sources, index, bar);
	}
	
	public static boolean isFlat(PriceBounds bar) {
		return isFlatBar(bar);
	}
	
	public static CDecimal rviDecimalOf(RVICalc calc, int idx, Double dx) {
		return calc.toDecimalRvi(idx, dx);
	}
	
	public static CDecimal signalOf(RVICalc calc, List<Double> sources, int index, Double value) {
		return calc.signalAt(sources, index, value);
	}
	
	private static boolean isFlatBar(PriceBounds bar){
        return bar.closePrice.equals(bar.openPrice) && bar.upperBound.equals(bar.lowerBound);
    }
	
	private CDecimal toDecimalRvi(int idx, Double dx) {
		return CDecimal.create(dx, flen);
	}
	
	/**
	 * Weights four consecutive RVI values 1, 2, 2, 1 over 6, looking forward from index. For
	 * example, 0.1, 0.2, 0.3 and 0.4 give (0.1 + 0.4 + 0.6 + 0.4) / 6 = 0.25. Returns null when
	 * fewer than four values remain from index.
	 */
	private CDecimal signalAt(List<Double> sources, int index, Double unused) {
		if (index + 3 < sources.size()) {
			double x = sources.get(index) + 2 * sources.get(index + 1) + 2 * sources.get(index + 2) + sources.get(index + 3);
			return CDecimal.create(x / 6, flen);
		} else {
			return null;
		}
	}
	
	/**
	 * Adds one term per element fit yields and advances index each time, so the loop count comes
	 * from fit and the values come from sources by index. Each term weights the close-minus-open
	 * (or high-minus-low) of bars index to index+3 by 1, 2, 2, 1 over 6. For example, changes of
	 * 1, 2, 0 and -1 give (1 + 4 + 0 - 1) / 6 = 4/6.
	 */
	private Double rviAt(ForwardIt<PriceBounds> fit, List<PriceBounds> sources, int index, PriceBounds unused) {
		fit.init(index, rvi);
		double cSum = 0;
		double hlSum = 0;
		while (fit.hasNext()) {
			PriceBounds x = fit.next();
			if (index + 3 < sources.size()) {
				double cc = sources.get(index).closeRate - sources.get(index).openRate;
				double cc1 = sources.get(index + 1).closeRate - sources.get(index + 1).openRate;
				double cc2 = sources.get(index + 2).closeRate - sources.get(index + 2).openRate;
				double cc3 = sources.get(index + 3).closeRate - sources.get(index + 3).openRate;
				
				double hl = sources.get(index).highRate - sources.get(index).lowRate;
				double hl1 = sources.get(index + 1).highRate - sources.get(index + 1).lowRate;
				double hl2 = sources.get(index + 2).highRate - sources.get(index + 2).lowRate;
				double hl3 = sources.get(index + 3).highRate - sources.get(index + 3).lowRate;
				
				cSum += (cc + 2 * cc1 + 2 * cc2 + cc3) / 6;
				hlSum += (hl + 2 * hl1 + 2 * hl2 + hl3) / 6;
				
			} else {
				// Once the four-bar lookahead runs past the end of sources, a NaN term makes the
				// whole sum NaN, so the last values of the series come out NaN.
				cSum += Double.NaN;
				hlSum += Double.NaN;
			}
			index++;
		}
		// A window whose high-minus-low terms sum to zero yields NaN (0/0) or an infinity.
		return cSum / hlSum;
	}
}
