/*
 * Computes the directional movement lines +DI and −DI plus ADX and ADXR from price bars, treating
 * record i+1 as the bar before record i. Because of that, smoothing starts at the far end of the
 * list and runs toward index 0. calculate builds true range and +DM/−DM per bar, smooths each with
 * calcDMIMA, derives DI with calcDMIDI and DX with calcDMIDX, smooths DX into ADX with calcDMIADX,
 * and averages ADX pairs into ADXR with calcDMIADXR. Each step reads the array the previous one
 * filled, so the calls must keep this order, and a slot stays NaN wherever bars are missing or too
 * few.
 */
package jp.ralvovik.v2.ui.newchart.technical;

import app.trading.SymbolInfo;
import app.trading.PriceBounds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * DMI
 * ADX
 */
public class OLDDMICalc extends TechCalculator {
    /**
     * tr, pdi and mdi are the smoothing periods for true range, +DM and −DM, adx is the smoothing
     * period for DX, and adxr is how many bars apart the two ADX values averaged into ADXR lie.
     */
    public OLDDMICalc(int tr, int pdi, int mdi, int adx, int adxr) {
        this.tr = tr;
        this.pdi = pdi;
        this.mdi = mdi;
        this.adx = adx;
        this.adxr = adxr;
    }

    private int tr;
    private int pdi;
    private int mdi;
    private int adx;
    private int adxr;

    /**
     * Smooths DX into ADX by seeding with a plain average of span values ending at the highest
     * valid index, then applying (previous × (span−1) + input) / span toward index 0; a span not
     * smaller than size leaves output untouched.
     */
    private void calcDMIADX(double[] input, int span, double[] output, int size) {
        int i,k, last;
        double sum;

        if( span >= size ) return;

        for (i=size-1; i>=0; i--) {
            if (!Double.isNaN(input[i])) {
                break;
            }

        }
        // 有効値が無い場合は先頭を最終位置とする
        last = i < 0 ? 0 : i;
        // Equals last + 1; e.g. with size 10 and valid DX at 0..5, last is 5 and k is 6, so span 3
        // averages input[5], input[4] and input[3] into output[3], then fills output[2] down to
        // output[0].
        k = size - (size - last - 1);
        if ((k-span) >= 0) {
            sum = 0.0;
            for (i=k-1; i>=k-span; i--) {
                sum += input[i];
            }
            output[k-span] = sum / span;
            for (i=k-span-1; i>=0; i--) {
                output[i] = (output[i+1] * (span-1) + input[i]) / span;
            }
        }
        return;
    }

    /**
     * ADXR[i] is the mean of input[i] and input[i+span]; e.g. with span 2, ADXR[0] = (ADX[0] +
     * ADX[2]) / 2. A NaN on either side or a partner past the end gives NaN.
     */
    private void calcDMIADXR(double[] input, double span, double[] output, int size) {
        int i,j, last;

        if( span >= size ) return;

        for (i=size-1; i>=0; i--) {
            if (!Double.isNaN(input[i])) {
                break;
            }

        }
        // 有効値が無い場合は先頭を最終位置とする
        last = i < 0 ? 0 : i;

        // k counts the trailing NaN slots, so the loop covers indices 0 to last only and later
        // slots keep the caller's NaN.
        int k = size - last - 1;
        for (i=0; i<size-k; i++) {
            j = i + (int)span;
            if (j <= input.length && j < size) {
                if (Double.isNaN(input[i]) || Double.isNaN(input[j])) {
                    output[i] = Double.NaN;
                } else {
                    output[i] = (input[i] + input[j]) / 2;
                }
            } else {
                output[i] = Double.NaN;
            }
        }
    }

    /**
     * DI = smoothed DM / smoothed TR × 100 per slot; NaN in either input gives NaN, and a TR of
     * zero or less gives 0 instead of dividing.
     */
    private void calcDMIDI(double[] TR, double[] DMPlus, double[] DMMinus, double[] DIPlus, double[] DIMinus, int size) {
        int i;

        for (i=0; i<size; i++) {
            double DI = Double.NaN;
            double DING = Double.NaN;

            if (Double.isNaN(TR[i]) || Double.isNaN(DMPlus[i])) {
                DI = Double.NaN;
            } else {
                DI = TR[i] > 0 ? DMPlus[i] / TR[i] * 100 : 0.0;
            }
            if (Double.isNaN(TR[i]) || Double.isNaN(DMMinus[i])) {
                DING = Double.NaN;
            } else {
                DING = TR[i] > 0 ? DMMinus[i] / TR[i] * 100 : 0.0;
            }

            DIPlus[i] = DI;
            DIMinus[i] = DING;
        }
    }

    /**
     * DX = |DI+ − DI−| / (DI+ + DI−) × 100; e.g. DI+ 30 and DI− 10 give 50. NaN in either DI gives
     * NaN, and when both are zero dx keeps its 0.
     */
    private void calcDMIDX(double[] DIPlus, double[] DIMinus, double[] DX, int size) {
        int i;

        for (i=0; i<size; i++) {
            double DIP = DIPlus[i];
            double DIM = DIMinus[i];

            double a = DIP - DIM;
            double b = DIM + DIP;
            double dx = 0.0;

            if (Double.isNaN(DIPlus[i]) || Double.isNaN(DIMinus[i])) {
                dx = Double.NaN;
            } else if (b != 0) {
                dx = Math.abs(a) / b * 100;
            }

            DX[i] = dx;
        }
    }

    /**
     * The seed at k = size − span − 1 averages the span values at indices size−2 down to k,
     * skipping size−1, which never has a previous bar; e.g. size 10 and span 3 average input[8],
     * input[7] and input[6] into output[6]. Each later slot toward 0 blends the previous output
     * with the new input, so one NaN in or after the seed makes every lower slot NaN.
     */
    private void calcDMIMA(double[] input, double[] output, int span, int size) {
        double sum;
        int i;

        if (span >= size) return;

        int k = size - span - 1;
        sum = 0.0;
        for (i=size-2; i>=k; i--) {
            sum += input[i];
        }
        output[k] = sum / span;
        for (i=k-1; i>=0; i--) {
            output[i] = (output[i+1] * (span-1) + input[i]) / span;
        }
    }

    @Override
    public List<Result> calculate(List<PriceBounds> records, SymbolInfo si) {

        int i, size = records.size();
        double[] TR = new double[size];
        double[] dmPlus = new double[size];
        double[] dmMinus = new double[size];
        double[] dmPlusMA = new double[size];
        double[] TrMA = new double[size];
        double[] dmMinusMA = new double[size];
        double[] DIPlus = new double[size];
        double[] DIMinus = new double[size];
        double[] DX = new double[size];
        double[] ADX = new double[size];
        double[] ADXR = new double[size];

        // Pairs record i with record i+1 as its previous bar; TR[i] is the widest of record i's
        // high−low, its high minus record i+1's close, and that close minus record i's low. A null
        // price leaves every slot at index i NaN.
        for (i=0; i<size-1; i++) {
            TR[i] = Double.NaN;
            dmPlus[i] = Double.NaN;
            dmMinus[i] = Double.NaN;
            dmPlusMA[i] = Double.NaN;
            TrMA[i] = Double.NaN;
            dmMinusMA[i] = Double.NaN;
            DIPlus[i] = Double.NaN;
            DIMinus[i] = Double.NaN;
            DX[i] = Double.NaN;
            ADX[i] = Double.NaN;
            ADXR[i] = Double.NaN;

            PriceBounds last = records.get(i);
            PriceBounds curt = records.get(i + 1);
            if (curt.upperBound == null || curt.lowerBound == null
                    || last.upperBound == null || last.lowerBound == null
                    || curt.closePrice == null) {
                continue;
            }

            double high = curt.upperBound.toDouble();
            double low = curt.lowerBound.toDouble();
            double lastHigh = last.upperBound.toDouble();
            double lastLow = last.lowerBound.toDouble();
            double priv = curt.closePrice.toDouble();

            // The up move is record i's high minus record i+1's high, and the down move is record
            // i+1's low minus record i's low; e.g. highs 105/103 and lows 100/98 give PlusDM 2,
            // MinusDM NaN and later zeroed, and with record i+1's close at 101, TR = max(5, 4, 1)
            // = 5.
            double PlusDM = (high < lastLow || (high <= lastHigh && low <= lastLow)) ? lastHigh - high : Double.NaN;
            double MinusDM = (low > lastHigh || (high >= lastHigh && low >= lastLow)) ? low - lastLow : Double.NaN;
            if (high == lastHigh && low == lastLow) {
                PlusDM = 0.0;
                MinusDM = 0.0;
            }
            // Record i's range lies inside record i+1's, so neither side counts.
            if (high >= lastHigh && low <= lastLow) {
                PlusDM = 0.0;
                MinusDM = 0.0;
            }
            // Record i's range covers record i+1's: only the larger move is kept, and equal moves
            // give 0 on both sides.
            if (high <= lastHigh && low >= lastLow) {
                if ((lastHigh-high) > (low-lastLow)) {
                    PlusDM = lastHigh-high;
                }
                if ((lastHigh-high) < (low-lastLow)) {
                    MinusDM = low-lastLow;
                }
                if ((lastHigh-high) == (low-lastLow)) {
                    PlusDM = 0.0;
                    MinusDM = 0.0;
                }
            }
            // A positive move on one side zeroes the other, so at most one side is positive.
            if (PlusDM > 0.0) {
                MinusDM = 0.0;
            }
            if (MinusDM > 0.0) {
                PlusDM = 0.0;
            }

            // TR
            TR[i] = Math.max(Math.max((lastHigh - lastLow), (lastHigh - priv)), (priv - lastLow));

            dmPlus[i] = PlusDM;
            dmMinus[i] = MinusDM;
        }
        for (; i<size; i++) {
            TR[i] = Double.NaN;
            dmPlus[i] = Double.NaN;
            dmMinus[i] = Double.NaN;
            dmPlusMA[i] = Double.NaN;
            TrMA[i] = Double.NaN;
            dmMinusMA[i] = Double.NaN;
            DIPlus[i] = Double.NaN;
            DIMinus[i] = Double.NaN;
            DX[i] = Double.NaN;
            ADX[i] = Double.NaN;
            ADXR[i] = Double.NaN;
        }

        calcDMIMA(TR, TrMA, tr, size);
        calcDMIMA(dmPlus, dmPlusMA, pdi, size);
        calcDMIMA(dmMinus, dmMinusMA, mdi, size);
        calcDMIDI(TrMA, dmPlusMA, dmMinusMA, DIPlus, DIMinus, size);
        calcDMIDX(DIPlus, DIMinus, DX, size);
        calcDMIADX(DX, adx, ADX, size);
        calcDMIADXR(ADX, adxr, ADXR, size);

        ArrayList<CDecimal> diPlusList = new ArrayList<CDecimal>();
        ArrayList<CDecimal> diMinusList = new ArrayList<CDecimal>();
        ArrayList<CDecimal> adxList = new ArrayList<CDecimal>();
        ArrayList<CDecimal> adxrList = new ArrayList<CDecimal>();
        // Output stops at size−2, dropping the final slot, which has no previous bar.
        for (i=0; i<size-1; i++) {
            diPlusList.add(CDecimal.create(DIPlus[i], 3));
            diMinusList.add(CDecimal.create(DIMinus[i], 3));
            adxList.add(CDecimal.create(ADX[i], 3));
            adxrList.add(CDecimal.create(ADXR[i], 3));
        }

        // The first entry is null, followed by +DI, −DI, ADX and ADXR.
        return Arrays.asList(null, Result.apply(diPlusList), Result.apply(diMinusList), Result.apply(adxList), Result.apply(adxrList));
    }
}
