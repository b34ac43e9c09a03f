/*
 * Computes the directional movement index. Per-tick movement tuples (+DM, -DM, true range) come
 * from each tick and the one before it. Windows of di tuples give +DI, -DI and DX, and simple
 * moving averages of DX give ADX and ADXR. calculate collects the tuples and runs a periodIt over
 * them with a shared ForwardIt and the plusDI and minusDI lists; directionalIndex appends to those
 * lists alongside each DX it returns. Results come out as +DI, -DI, ADX, ADXR, and the static
 * converters use three decimal places.
 */
package jp.ralvovik.v2.ui.newchart.technical;

import app.dispatch.OnCheckedBridge;

import app.check.CommonUtils;

import app.settings.IndicatorAdder;
import app.trading.PriceBounds;
import app.trading.SymbolInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.ralvovik.v2.util.Tuple3;

/**
 * DMI・ADX・ADXR計算。
 *
 * @param di DI
 * @param adx ADX
 * @param adxr ADXR
 */
public class DMICalc extends TechCalculator {
    private int di;
    private int adx;
    private int adxr;

    public DMICalc(int di, int adx, int adxr) {
        this.di = di;
        this.adx = adx;
        this.adxr = adxr;
    }

    @Override
    public List<Result> calculate(List<PriceBounds> ticks, SymbolInfo info) {
        // Starts at index 1, so there are ticks.size() - 1 tuples.
        List<Tuple3<Double, Double, Double>> movements = 
                CommonUtils.iteratorToList(CalcUtil.forwardIt(ticks, 1, new IndicatorAdder(ticks, 2)));

        List<Double> plusDI = new ArrayList<>();
        List<Double> minusDI = new ArrayList<>();

        ForwardIt<Tuple3<Double, Double, Double>> atr = new ForwardIt<>(movements);
        List<Double> directionalIndex = CommonUtils.iteratorToList(
                CalcUtil.periodIt(movements, this.di, 0, new OnCheckedBridge(this, atr, plusDI, minusDI, 4))
            );

        List<Double> adx = CalcUtil.sma(directionalIndex, this.adx);
        // ADXR averages DX over a window of adx + adxr entries, so its list is shorter than the
        // ADX list by adxr entries.
        List<Double> adxr = CalcUtil.sma(directionalIndex, this.adx + this.adxr);

        List<CDecimal> plusDIResult = CommonUtils.mapList(plusDI,
            new TechnicalFunctionMapper(0));
        List<CDecimal> minusDIResult = CommonUtils.mapList(minusDI,
            new TechnicalFunctionMapper(1));

        List<CDecimal> adxResult = CommonUtils.mapList(adx,
            new TechnicalFunctionMapper(2));
        List<CDecimal> adxrResult = CommonUtils.mapList(adxr,
            new TechnicalFunctionMapper(3));

        List<Result> results = Arrays.asList(
            Result.apply(plusDIResult),
            Result.apply(minusDIResult),
            Result.apply(adxResult),
            Result.apply(adxrResult)
        );

        return results;
    }

    /** DI、DX計算。 */
    private Double directionalIndex(ForwardIt<Tuple3<Double, Double, Double>> atr, List<Double> plusDI, List<Double> minusDI, int offset, Tuple3<Double, Double, Double> t) {
        // Sums the di tuples starting at offset, then turns each DM sum into a percentage of the
        // true range sum. For example, +DM 6, -DM 2 and true range 20 give +DI 30, -DI 10 and DX
        // 20 / 40 * 100 = 50.
        atr.init(offset, di);

        Double plusDM = 0.0, minusDM = 0.0;
        Double trueRange = 0.0;

        while (atr.hasNext()) {
            Tuple3<Double, Double, Double> tt = atr.next();
            plusDM += tt.first;
            minusDM += tt.second;
            trueRange += tt.third;
        }

        plusDM = (plusDM / trueRange) * 100;
        minusDM = (minusDM / trueRange) * 100;

        Double diff = Math.abs(plusDM - minusDM);
        Double sum = plusDM + minusDM;
        // Both DI at zero gives DX 0 instead of dividing by zero.
        Double dx = sum == 0.0 ? 0.0 : (diff / sum) * 100;

        // 確定
        plusDI.add(plusDM);
        // Appended on every call, so index i of plusDI and minusDI matches the i-th DX returned.
        minusDI.add(minusDM);

        return dx;
    }

    private static Tuple3<Double, Double, Double> movement(List<PriceBounds> ticks, int offset, PriceBounds b) {
        PriceBounds f = ticks.get(offset - 1);
        Double plusDM = f.highRate - b.highRate, minusDM = b.lowRate - f.lowRate;
        // True range is the largest of the previous tick's high-low span, the previous high minus
        // the current close, and the current close minus the previous low.
        Double tr = Math.max(Math.max((f.highRate - f.lowRate), f.highRate - b.closeRate), b.closeRate - f.lowRate);

        // Negative movements become 0, then the smaller of the two is zeroed; 3 and 5 give (0, 5),
        // while equal values are both kept.
        if (plusDM < 0) plusDM = 0.0;
        if (minusDM < 0) minusDM = 0.0;
        if (plusDM < minusDM) plusDM = 0.0;
        if (minusDM < plusDM) minusDM = 0.0;

        return new Tuple3<>(plusDM, minusDM, tr);
    }

    // 変換処理クラスから呼ばれる入口
    public static CDecimal minusDIDecimal(Double value) {
        return createMinusDIDecimal(value);
    }

    public static Double directionalIndexAt(DMICalc calc, ForwardIt atr, List plusDI, List minusDI, int offset, Tuple3 t) {
        return calc.directionalIndex(atr, plusDI, minusDI, offset, t);
    }

    public static CDecimal plusDIDecimal(Double value) {
        return createPlusDIDecimal(value);
    }

    public static CDecimal adxDecimal(Double value) {
        return createAdxDecimal(value);
    }

    public static Tuple3 movementAt(List ticks, int offset, PriceBounds b) {
        return movement(ticks, offset, b);
    }

    public static CDecimal adxrDecimal(Double value) {
        return createAdxrDecimal(value);
    }

    /**
     * The DI, ADX and ADXR conversions ignore the symbol and use three decimal places; NaN becomes
     * null.
     */
    private static CDecimal createPlusDIDecimal(Double value) {
        return CDecimal.create(value.doubleValue(), 3);
    }

    private static CDecimal createMinusDIDecimal(Double value) {
        return CDecimal.create(value.doubleValue(), 3);
    }

    private static CDecimal createAdxDecimal(Double value) {
        return CDecimal.create(value.doubleValue(), 3);
    }

    private static CDecimal createAdxrDecimal(Double value) {
        return CDecimal.create(value.doubleValue(), 3);
    }
}
