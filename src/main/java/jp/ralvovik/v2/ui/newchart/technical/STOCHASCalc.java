/*
 * Computes a stochastic oscillator in three stages. %K comes from each paramK-bar window, %D from
 * paramD windows of the %K parts, and a slow line from CalcUtil.sma over %D with paramSD. The K
 * stage keeps numerator and denominator in a Tuple3, so the D stage can average them separately
 * instead of averaging percentages. Each stage has its own ForwardIt, re-initialised for every
 * window.
 */
package jp.ralvovik.v2.ui.newchart.technical;

import app.check.CommonUtils;

import app.trading.PriceBounds;
import app.trading.SymbolInfo;
import jp.ralvovik.v2.util.Tuple3;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class STOCHASCalc extends TechCalculator {
	
	private int paramK;
	private int paramD;
	private int paramSD;
	
	public STOCHASCalc(int paramK, int paramD, int paramSD) {
		this.paramK = paramK;
		this.paramD = paramD;
		this.paramSD = paramSD;
	}

	@Override
	public List<Result> calculate(List<PriceBounds> data, SymbolInfo si) {
		ForwardIt<PriceBounds> fit1 = new ForwardIt<>(data);
		Iterator<Tuple3<Double, Double, Double>> kI = CalcUtil.periodIt(data, paramK, 0, new StochasForwardAdapter(this, fit1, 0));//STOCHASK
		List<Tuple3<Double, Double, Double>> K2 = CommonUtils.iteratorToList(kI);
		ForwardIt<Tuple3<Double, Double, Double>> fit2 = new ForwardIt<>(K2);
		Iterator<Double> dI = CalcUtil.periodIt(K2, paramD, 0, new StochasForwardAdapter(this, fit2, 1));//STOCHASD
		List<Double> D2 = CommonUtils.iteratorToList(dI);
		List<Double> SD2 = CalcUtil.sma(D2, paramSD);//STOCHASSD
		List<CDecimal> K2CD = CommonUtils.mapList(K2, new TechnicalFunctionMapper(11));
		List<CDecimal> D2CD = CommonUtils.mapList(D2, new TechnicalFunctionMapper(12));
		List<CDecimal> SD2CD = CommonUtils.mapList(SD2, new TechnicalFunctionMapper(13));
		return Arrays.asList(Result.apply(K2CD), Result.apply(D2CD), Result.apply(SD2CD));
	}
	
	public static CDecimal toDecimalPercentK(Double x) { return percentKDecimal(x); }
	
	public static Double smoothedD(STOCHASCalc instance, ForwardIt<Tuple3<Double, Double, Double>> fit, int index, Tuple3<Double, Double, Double> unused) {
		return instance.smoothedD(fit, index, unused);
	}
	
	public static Tuple3<Double, Double, Double> rawStochastic(STOCHASCalc instance, ForwardIt<PriceBounds> fit, int index, PriceBounds bar) {
		return instance.rawStochastic(fit, index, bar);
	}
	
	public static CDecimal toDecimalSlowK(Tuple3<Double, Double, Double> point) { return slowKDecimal(point); }
	public static CDecimal toDecimalPercentD(Double x) { return percentDDecimal(x); }
	
	/**
	 * Scans the window for the highest high and the lowest low. It returns (close - low, high -
	 * low, 100 times their ratio), using the close of the passed bar. Highs up to 1.30, lows down
	 * to 1.10 and a close of 1.25 give (0.15, 0.20, 75). A window whose high equals its low gives
	 * a zero denominator, so the percent is NaN or infinite.
	 */
	private Tuple3<Double, Double, Double> rawStochastic(ForwardIt<PriceBounds> fit, int index, PriceBounds bar) {
		Double high = Double.MIN_VALUE;
		Double low = Double.MAX_VALUE;
		fit.init(index, paramK);
		while(fit.hasNext()) {
			PriceBounds e = fit.next();
			double highVal = high;
			high = Math.max(highVal, e.highRate);
			low = Math.min(low, e.lowRate);
		}
		Double numerator = bar.closeRate - low;
		Double denominator = high - low;
		Double rawStochastic = numerator * 100 / denominator;
		return new Tuple3<>(numerator, denominator, rawStochastic);
	}

	/**
	 * Averages numerators and denominators over paramD tuples, then takes 100 times their ratio,
	 * which equals the ratio of the sums. Numerators 0.15, 0.05 and 0.10, each over a denominator
	 * of 0.20, give 0.10 / 0.20 * 100 = 50.
	 */
	private Double smoothedD(ForwardIt<Tuple3<Double, Double, Double>> fit, int index, Tuple3<Double, Double, Double> unused) {
		double n = 0D;
		double d = 0D;
		fit.init(index, paramD);
		while(fit.hasNext()) {
			Tuple3<Double, Double, Double> x = fit.next();
			n += x.first;
			d += x.second;
		}
		Double nAvg = n / paramD;
		Double dAvg = d / paramD;
		Double smoothedD = (nAvg * 100) / dAvg;
		return smoothedD;
	}
	
	/**
	 * All three decimal helpers pass 3 as the int argument of CDecimal.create.
	 */
	private static CDecimal slowKDecimal(Tuple3<Double, Double, Double> point) { return CDecimal.create(point.third.doubleValue(), (int) 3); }
	private static CDecimal percentDDecimal(Double v) { return CDecimal.create(v.doubleValue(), (int) 3); }
	private static CDecimal percentKDecimal(Double v) { return CDecimal.create(v.doubleValue(), (int) 3); }
	
}
