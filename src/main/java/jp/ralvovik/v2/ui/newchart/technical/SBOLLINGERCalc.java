/*
 * Builds seven Bollinger-style bands from closing prices plus a lagged series, each converted to
 * decimals with the symbol's info. CalcUtil.periodIt yields one Tuple2 per window. addBands reads
 * it as (mean, standard deviation), the same pair meanAndStdDev builds, and spreads it over seven
 * parallel lists. The lagged list is built separately from the first bars of data. meanAndStdDev
 * reads windows through the ForwardIt made in calculate and re-initialises it for each window.
 */
package jp.ralvovik.v2.ui.newchart.technical;

import app.check.CommonUtils;

import app.dispatch.TaskDispatcher;
import app.trading.PriceBounds;
import app.trading.SymbolInfo;
import jp.ralvovik.v2.ui.newchart.chart_order.ChartOrderIndicatorAdapter;
import jp.ralvovik.v2.util.Tuple2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class SBOLLINGERCalc extends TechCalculator {
	
	/**
	 * Number of bars per window; meanAndStdDev divides by period for the mean and by period - 1
	 * for the variance.
	 */
	private int period;
	/**
	 * Lag of the H series: each mapped bar value lands delayLine - 1 positions after its bar.
	 */
	private int delayLine;
	
	public SBOLLINGERCalc(int period, int delayLine) {
		this.period = period;
		this.delayLine = delayLine;
	}

	@Override
	public List<Result> calculate(List<PriceBounds> data, SymbolInfo si) {
		List<Double> sBollingerA = new ArrayList<>();
		List<Double> sBollingerB = new ArrayList<>();
		List<Double> sBollingerC = new ArrayList<>();
		List<Double> sBollingerD = new ArrayList<>();
		List<Double> sBollingerE = new ArrayList<>();
		List<Double> sBollingerG = new ArrayList<>();
		List<Double> sBollingerI = new ArrayList<>();
		ForwardIt<PriceBounds> fit = new ForwardIt<>(data);
		Iterator<Tuple2<Double, Double>> meanAndVarianceIterator = CalcUtil.periodIt(data, period, 0, new TaskDispatcher(23, this, fit));
		while(meanAndVarianceIterator.hasNext()) addBands(sBollingerA, sBollingerB, sBollingerC, sBollingerD, sBollingerE, sBollingerG, sBollingerI, meanAndVarianceIterator.next());
		// H starts with delayLine - 1 NaNs, followed by one mapped value for each of the first
		// size - delayLine + 1 bars, so its length equals data's. For example, 10 bars with
		// delayLine 3 give 2 NaNs plus 8 values. delayLine must be at least 1, because a negative
		// capacity makes ArrayList throw.
		List<Double> sBollingerH = new ArrayList<>(delayLine - 1);
		for(int i = 0; i < (delayLine - 1); i++) sBollingerH.add(Double.NaN);
		List<PriceBounds> x = CommonUtils.takeFirst(data, data.size() - delayLine + 1);
		List<Double> y1 = CommonUtils.mapList(x, new TechnicalFunctionMapper(8));
		sBollingerH.addAll(y1);
		List<Double> sBollingerHNew;
		// With fewer bars than delayLine no full lag exists, so H is passed on as null.
		if(data.size() < delayLine) sBollingerHNew = null;
		else sBollingerHNew = sBollingerH;
		List<CDecimal> sBollingerACD = CommonUtils.mapList(sBollingerA, new ChartOrderIndicatorAdapter(27, si));
		List<CDecimal> sBollingerDCD = CommonUtils.mapList(sBollingerD, new ChartOrderIndicatorAdapter(28, si));
		List<CDecimal> sBollingerECD = CommonUtils.mapList(sBollingerE, new ChartOrderIndicatorAdapter(29, si));
		List<CDecimal> sBollingerCCD = CommonUtils.mapList(sBollingerC, new ConditionDispatcher(0, si));
		List<CDecimal> sBollingerGCD = CommonUtils.mapList(sBollingerG, new ConditionDispatcher(1, si));
		List<CDecimal> sBollingerBCD = CommonUtils.mapList(sBollingerB, new ConditionDispatcher(2, si));
		List<CDecimal> sBollingerICD = CommonUtils.mapList(sBollingerI, new ConditionDispatcher(3, si));
		List<CDecimal> sBollingerHCD = CommonUtils.mapList(sBollingerHNew, new ChartOrderIndicatorAdapter(26, si));
		// Output order, which getResult's index n follows: mean, +1 deviation, -1, +2, -2, +3, -3,
		// then the lagged series.
		return Arrays.asList(
			Result.apply(sBollingerACD),
			Result.apply(sBollingerDCD),
			Result.apply(sBollingerECD),
			Result.apply(sBollingerCCD),
			Result.apply(sBollingerGCD),
			Result.apply(sBollingerBCD),
			Result.apply(sBollingerICD),
			Result.apply(sBollingerHCD)
		);
	}
	
	// Static entry points for the callback objects passed to CalcUtil and CommonUtils.
	public static Double priceOf(PriceBounds bar) { return closeRateOf(bar); }
	
	public static Tuple2<Double, Double> meanAndStdDevOf(SBOLLINGERCalc calc, ForwardIt<PriceBounds> fit, int index, PriceBounds bar) {
		return calc.meanAndStdDev(fit, index, bar);
	}
	
	public static CDecimal toDecimalSeriesA(SymbolInfo si, Double x) { return decimalA(si, x); }
	public static CDecimal toDecimalSeriesB(SymbolInfo si, Double x) { return decimalB(si, x); }
	public static CDecimal toDecimalSeriesC(SymbolInfo si, Double x) { return decimalC(si, x); }
	public static CDecimal toDecimalSeriesD(SymbolInfo si, Double x) { return decimalD(si, x); }
	public static CDecimal toDecimalSeriesE(SymbolInfo si, Double x) { return decimalE(si, x); }
	public static CDecimal toDecimalSeriesG(SymbolInfo si, Double x) { return decimalG(si, x); }
	public static CDecimal toDecimalSeriesI(SymbolInfo si, Double x) { return decimalI(si, x); }
	public static CDecimal toDecimalSeriesJ(SymbolInfo si, Double x) { return decimalJ(si, x); }
	
	/**
	 * Makes two passes over the same window, each restarted by fit.init. The first sums closes for
	 * the mean; the second sums squared deviations and divides by period - 1. Closes 1, 2 and 3
	 * with period 3 give mean 2 and deviation sqrt(2 / 2) = 1. With period 1 the divisor is zero
	 * and the deviation is NaN.
	 */
	private Tuple2<Double, Double> meanAndStdDev(ForwardIt<PriceBounds> fit, int index, PriceBounds barObject) {
		double s = 0D;
		fit.init(index, period);
		while(fit.hasNext()) s += fit.next().closeRate;
		Double avg = s / period;
		s = 0D;
		fit.init(index, period);
		while(fit.hasNext()) {
			PriceBounds x = fit.next();
			double v = x.closeRate;
			s += Math.pow(v - avg, 2);
		}
		Double stdDev = Math.sqrt(s / (period - 1));
		return new Tuple2<>(avg, stdDev);
	}
	
	/**
	 * Appends exactly one value to each list per call, so the seven lists stay the same length and
	 * aligned by window. Mean 2 with deviation 1 gives 2, 5, 4, 3, 1, 0 and -1 for a, b, c, d, e,
	 * g and i.
	 */
	private static void addBands(List<Double> a, List<Double> b, List<Double> c, List<Double> d, List<Double> e, List<Double> g, List<Double> i, Tuple2<Double, Double> values) {
		Double avg = values.first;
		Double stdDev = values.second;
		a.add(avg);
		b.add(avg + stdDev * 3);
		c.add(avg + stdDev * 2);
		d.add(avg + stdDev);
		e.add(avg - stdDev);
		g.add(avg - (stdDev * 2));
		i.add(avg - (stdDev * 3));
	}
	
	private static Double closeRateOf(PriceBounds x) { return x.closeRate; }
	
	/**
	 * Each decimal helper builds a CDecimal from the value and the SymbolInfo; a null value throws
	 * NullPointerException at doubleValue.
	 */
	private static CDecimal decimalA(SymbolInfo si, Double x) {
		return CDecimal.create(x.doubleValue(), si);
	}
	
	private static CDecimal decimalB(SymbolInfo si, Double x) {
		return CDecimal.create(x.doubleValue(), si);
	}
	
	private static CDecimal decimalC(SymbolInfo si, Double x) {
		return CDecimal.create(x.doubleValue(), si);
	}
	
	private static CDecimal decimalD(SymbolInfo si, Double x) {
		return CDecimal.create(x.doubleValue(), si);
	}
	
	private static CDecimal decimalE(SymbolInfo si, Double x) {
		return CDecimal.create(x.doubleValue(), si);
	}
	
	private static CDecimal decimalG(SymbolInfo si, Double x) {
		return CDecimal.create(x.doubleValue(), si);
	}
	
	private static CDecimal decimalI(SymbolInfo si, Double x) {
		return CDecimal.create(x.doubleValue(), si);
	}
	
	private static CDecimal decimalJ(SymbolInfo si, Double x) {
		return CDecimal.create(x.doubleValue(), si);
	}
	
}
