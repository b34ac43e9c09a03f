/*
 * Base type for indicator calculators: each subclass computes a list of Result series, and
 * getResult reads one value from whatever list has been stored in resultBuf.
 */
package jp.ralvovik.v2.ui.newchart.technical;

import app.trading.PriceBounds;
import app.trading.SymbolInfo;

import java.util.List;

public abstract class TechCalculator {
	
	public List<Result> resultBuf = null;
	
	public abstract List<Result> calculate(List<PriceBounds> data, SymbolInfo si);
	
	public CDecimal getResult(int n, int v) {
		if (resultBuf == null)
			return null;
		if (n < 0 || n >= resultBuf.size())
			return null;
		Result resultSet = resultBuf.get(n);
		if (resultSet == null)
			return null;
		// The read position is v + offset. With offset 2 and v 3 it reads data index 5, which
		// needs at least six elements and a length of at least 6.
		if (0 > (v + resultSet.offset) || (v + resultSet.offset) >= resultSet.data.size())
			return null;
		if (0 > (v + resultSet.offset) || v + resultSet.offset > (resultSet.length - 1))
			return null;
		return resultSet.data.get(v + resultSet.offset);
	}
	
}
