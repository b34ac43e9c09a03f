/*
 * One object serves as both a filter and a transformer bound to a SymbolInfo. test casts its input
 * to OrderSettings and asks QuickOrderForChart.matchesCurrencyPair whether it matches source; kind
 * plays no part there. transform casts its input to Double and, depending on kind, passes source
 * and that value to a single indicator calculator's decimal conversion, returning the result as an
 * Object. An input of the wrong type fails with a ClassCastException at the cast.
 */
package jp.ralvovik.v2.ui.newchart.chart_order;

import app.settings.OrderSettings;

import app.trading.SymbolInfo;

import jp.ralvovik.v2.ui.newchart.quickOrder.QuickOrderForChart;
import jp.ralvovik.v2.ui.newchart.technical.BOLLINGERBANDSCalc;
import jp.ralvovik.v2.ui.newchart.technical.ESMACalc;
import jp.ralvovik.v2.ui.newchart.technical.GMMACalc;
import jp.ralvovik.v2.ui.newchart.technical.PARABOLICCalc;
import jp.ralvovik.v2.ui.newchart.technical.SBOLLINGERCalc;

import app.logging.Filter;
import app.logging.Transformer;

public final class ChartOrderIndicatorAdapter
		implements Filter, Transformer {
	/**
	 * Fixed at construction, kind selects the one calculator method that transform calls; test
	 * ignores it.
	 */
	public final int kind;
	/**
	 * Passed as the first argument to every calculator call, and used as the symbol that test
	 * matches against.
	 */
	public final SymbolInfo source;

	public ChartOrderIndicatorAdapter(int kind, SymbolInfo source) {
		this.kind = kind;
		this.source = source;
	}

	/**
	 * Any non-null input that is not an OrderSettings throws before the match is tried.
	 */
	@Override
	public final boolean test(Object o) {
		return QuickOrderForChart.matchesCurrencyPair(source, (OrderSettings) o);
	}

	@Override
	public final Object transform(Object o) {
		// Input must be a Double. Kinds 2–8 use BOLLINGERBANDSCalc, 9–11 ESMACalc, 12–23 GMMACalc,
		// 24–25 PARABOLICCalc and 26–28 SBOLLINGERCalc. GMMA suffixes do not follow kind order:
		// 12 maps to toCDecimal0, 13 to toCDecimal10, 14 to toCDecimal11. Any other kind,
		// including 0 and 1, falls to toDecimalSeriesC.
		switch (kind) {
			case 2:
				return BOLLINGERBANDSCalc.middleDecimal(source, (Double) o);
			case 3:
				return BOLLINGERBANDSCalc.upperADecimal(source, (Double) o);
			case 4:
				return BOLLINGERBANDSCalc.lowerADecimal(source, (Double) o);
			case 5:
				return BOLLINGERBANDSCalc.upperBDecimal(source, (Double) o);
			case 6:
				return BOLLINGERBANDSCalc.lowerBDecimal(source, (Double) o);
			case 7:
				return BOLLINGERBANDSCalc.upperCDecimal(source, (Double) o);
			case 8:
				return BOLLINGERBANDSCalc.lowerCDecimal(source, (Double) o);
			case 9:
				return ESMACalc.shortDecimal(source, (Double) o);
			case 10:
				return ESMACalc.mediumDecimal(source, (Double) o);
			case 11:
				return ESMACalc.longDecimal(source, (Double) o);
			case 12:
				return GMMACalc.toCDecimal0(source, (Double) o);
			case 13:
				return GMMACalc.toCDecimal10(source, (Double) o);
			case 14:
				return GMMACalc.toCDecimal11(source, (Double) o);
			case 15:
				return GMMACalc.toCDecimal1(source, (Double) o);
			case 16:
				return GMMACalc.toCDecimal2(source, (Double) o);
			case 17:
				return GMMACalc.toCDecimal3(source, (Double) o);
			case 18:
				return GMMACalc.toCDecimal4(source, (Double) o);
			case 19:
				return GMMACalc.toCDecimal5(source, (Double) o);
			case 20:
				return GMMACalc.toCDecimal6(source, (Double) o);
			case 21:
				return GMMACalc.toCDecimal7(source, (Double) o);
			case 22:
				return GMMACalc.toCDecimal8(source, (Double) o);
			case 23:
				return GMMACalc.toCDecimal9(source, (Double) o);
			case 24:
				return PARABOLICCalc.toRisingSarDecimal(source, (Double) o);
			case 25:
				return PARABOLICCalc.toFallingSarDecimal(source, (Double) o);
			case 26:
				return SBOLLINGERCalc.toDecimalSeriesJ(source, (Double) o);
			case 27:
				return SBOLLINGERCalc.toDecimalSeriesG(source, (Double) o);
			case 28:
				return SBOLLINGERCalc.toDecimalSeriesA(source, (Double) o);
			default:
				return SBOLLINGERCalc.toDecimalSeriesC(source, (Double) o);
		}
	}
}
