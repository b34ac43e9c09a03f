/*
 * Builds the series of a span-model chart from price bars. Span A comes from a mapping over paired
 * ichimokuKijyun values for spanA and delayLine. Span B comes from ichimokuKijyun over spanB. The
 * third series is shifted by delayLine. The six-slot result leaves slots 2 to 4 null, and
 * getResult answers reads of those slots with null.
 */
package jp.ralvovik.v2.ui.newchart.technical;

import app.check.CommonUtils;

import app.trading.PriceBounds;
import app.trading.SymbolInfo;
import jp.ralvovik.v2.util.Tuple2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SPANMODELCalc extends TechCalculator {
	
	private int spanA;
	private int spanB;
	/**
	 * Used twice: as the period of the second ichimokuKijyun series for span A, and as the lag of
	 * the E series.
	 */
	private int delayLine;
	
	public SPANMODELCalc(int spanA, int spanB, int delayLine) {
		this.spanA = spanA;
		this.spanB = spanB;
		this.delayLine = delayLine;
	}

	public static CDecimal toDecimalSpanA(SymbolInfo si, Double x) {
		return decimalSpanA(si, x);
	}
	
	public static CDecimal toDecimalSpanB(SymbolInfo si, Double x) {
		return decimalSpanB(si, x);
	}
	
	public static Double midpoint(Tuple2<Double, Double> nums) {
		return averageOf(nums);
	}
	
	public static Double priceOf(PriceBounds bar) {
		return closeRateOf(bar);
	}
	
	public static CDecimal toDecimalSpanE(SymbolInfo si, Double x) {
		return decimalSpanE(si, x);
	}
	
	/**
	 * Mean of the pair; for example, (1.2, 1.4) gives 1.3.
	 */
	private static Double averageOf(Tuple2<Double, Double> tuple) {
		double a = tuple.first;
		double b = tuple.second;
		return (a + b) / 2;
	}

	@Override
	public List<Result> calculate(List<PriceBounds> data, SymbolInfo si) {
		List<Double> c1A = CommonUtils.mapList(CommonUtils.zipLists(CommonUtils.iteratorToList(CalcUtil.ichimokuKijyun(data, spanA)), CommonUtils.iteratorToList(CalcUtil.ichimokuKijyun(data, delayLine))), new TechnicalFunctionMapper(9)); 
		List<Double> c1B = CommonUtils.iteratorToList(CalcUtil.ichimokuKijyun(data, spanB));
		// Starts with delayLine - 1 NaNs, then holds values for the first size - delayLine + 1
		// bars, so the list is as long as data. It is replaced by null when data is shorter than
		// delayLine.
		List<Double> c1E = new ArrayList<>(delayLine - 1);
		for(int i = 0; i < (delayLine - 1); i++) c1E.add(Double.NaN);
		List<PriceBounds> x = CommonUtils.takeFirst(data, data.size() - delayLine + 1);
		List<Double> y1 = CommonUtils.mapList(x, new TechnicalFunctionMapper(10));
		c1E.addAll(y1);
		List<Double> c1ENew;
		if(data.size() < delayLine) c1ENew = null;
		else c1ENew = c1E;
		List<CDecimal> c1ACD = CommonUtils.mapList(c1A, new ConditionDispatcher(4, si));
		List<CDecimal> c1BCD = CommonUtils.mapList(c1B, new ConditionDispatcher(5, si));
		List<CDecimal> c1ECD = CommonUtils.mapList(c1ENew, new ConditionDispatcher(6, si));
		return Arrays.asList(Result.apply(c1ACD), Result.apply(c1BCD), null, null, null, Result.apply(c1ECD));
	}
	
	private static CDecimal decimalSpanA(SymbolInfo si, Double x) {
		return CDecimal.create(x.doubleValue(), si);
	}
	
	private static CDecimal decimalSpanB(SymbolInfo si, Double x) {
		return CDecimal.create(x.doubleValue(), si);
	}
	
	private static CDecimal decimalSpanE(SymbolInfo si, Double x) {
		return CDecimal.create(x.doubleValue(), si);
	}
	
	private static Double closeRateOf(PriceBounds x) {
		return x.closeRate;
	}
	
}
