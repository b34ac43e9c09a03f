/*
 * Pairs a fixed-point value with its double form and caches the fixed-point text once, so toString
 * returns the same string each time without reformatting.
 */
package jp.ralvovik.v2.ui.newchart.technical;

import app.trading.FixedDecimal;
import app.trading.SymbolInfo;

public class CDecimal {
    // 固定小数点
    private FixedDecimal number;
    // 数値
    public double f;
    // 文字列
    private String text;

    /**
     * Both double-based factories return null for NaN instead of an object, so callers must allow
     * null entries; the FixedDecimal factory has no such check.
     */
    public static CDecimal create(double f, int decimal) {
        if (Double.isNaN(f)) { return null; } // NaNは特別な値のため扱わない
        return new CDecimal(FixedDecimal.fromDouble(f, decimal), f);
    }

    public static CDecimal create(double f, SymbolInfo symInfo) {
        if (Double.isNaN(f)) { return null; } // NaNは特別な値のため扱わない
        return new CDecimal(FixedDecimal.fromDouble(f, symInfo.decimalDigits), f);
    }

    public static CDecimal create(FixedDecimal d) {
        return new CDecimal(d, d.toDouble());
    }

    public CDecimal(FixedDecimal number, double f) {
        this.number = number;
        this.f = f;
        this.text = number.toString();
    }

    @Override
    public String toString() {
        return text;
    }

}
