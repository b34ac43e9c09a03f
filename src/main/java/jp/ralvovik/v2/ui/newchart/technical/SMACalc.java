/*
 * Computes three simple moving averages of closing prices, for the short, middle and long periods,
 * and returns them as decimal series in that order. Each series gets its own ForwardIt, which
 * computeSma re-initialises for every window.
 */
package jp.ralvovik.v2.ui.newchart.technical;

import app.check.CommonUtils;

import dispatch.SmaWindowTask;
import app.trading.PriceBounds;
import app.trading.SymbolInfo;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class SMACalc extends TechCalculator {

	private int shortPeriod;
	private int middlePeriod;
	private int longPeriod;

	public SMACalc(int shortPeriod, int middlePeriod, int longPeriod) {
		this.shortPeriod = shortPeriod;
		this.middlePeriod = middlePeriod;
		this.longPeriod = longPeriod;
	}

	/**
	 * Averages closeRate over the window that fit.init sets up, always dividing by period. Closes
	 * 1.10, 1.20 and 1.30 with period 3 give 1.20.
	 */
	private static CDecimal computeSma(ForwardIt<PriceBounds> fit, int period, SymbolInfo si, int index, PriceBounds unused) {
		fit.init(index, period);
		double sum = 0.0;
		while (fit.hasNext()) {
			PriceBounds x = fit.next();
			sum += x.closeRate;
		}
		Double d = sum / period;
		return CDecimal.create(d, si);
	}

	public static CDecimal smaAt(ForwardIt<PriceBounds> fit, int period, SymbolInfo si, int index, PriceBounds unused) {
		return computeSma(fit, period, si, index, unused);
	}
	
	private List<CDecimal> movingAverage(List<PriceBounds> data, SymbolInfo si, int period) {
		// A new ForwardIt for each call keeps the three series from sharing one cursor.
		ForwardIt<PriceBounds> fit = new ForwardIt<>(data);
		Iterator<CDecimal> windowItr = CalcUtil.periodIt(data, period, 0, new SmaWindowTask(fit, period, si, 3));
		List<CDecimal> result = CommonUtils.iteratorToList(windowItr);
		return result;
	}

	@Override
	public List<Result> calculate(List<PriceBounds> data, SymbolInfo si) {
		List<CDecimal> a1 = movingAverage(data, si, shortPeriod);
		List<CDecimal> a2 = movingAverage(data, si, middlePeriod);
		List<CDecimal> a3 = movingAverage(data, si, longPeriod);
		return Arrays.asList(Result.apply(a1), Result.apply(a2), Result.apply(a3));
	}
	
}
