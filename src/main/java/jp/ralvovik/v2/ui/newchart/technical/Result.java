/*
 * Immutable holder for one output series of a calculator. It holds either decimal values in data
 * or raw bars in data4, plus a length and a starting offset that TechCalculator.getResult adds to
 * each read index.
 */
package jp.ralvovik.v2.ui.newchart.technical;

import app.trading.PriceBounds;

import java.util.Arrays;
import java.util.List;

public class Result {
	
	public final List<CDecimal> data;
	public final int length;
	public final int offset;
	public final List<PriceBounds> data4;
	
	public static Result apply(List<CDecimal> list) {
		return new Result(list, null, list.size(), 0);
	}
	
	public static Result apply(List<CDecimal> list, int offset) {
		return new Result(list, null, list.size(), offset);
	}
	
	/**
	 * Arrays.asList wraps the array without copying it, so later writes to the array show through
	 * in data.
	 */
	public static Result apply(CDecimal[] decimals, int offset) {
		return new Result(Arrays.asList(decimals), null, decimals.length, offset);
	}
	
	public static Result apply(CDecimal[] decimals) {
		return new Result(Arrays.asList(decimals), null, decimals.length, 0);
	}
	
	public static Result forP4(List<PriceBounds> bars) {
		return new Result(null, bars, bars.size(), 0);
	}
	
	private Result(List<CDecimal> data, List<PriceBounds> data4, int length, int offset) {
		this.data = data;
		this.data4 = data4;
		this.length = length;
		this.offset = offset;
	}
	
}
