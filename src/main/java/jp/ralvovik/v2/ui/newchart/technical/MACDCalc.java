/*
 * Computes a MACD: the line is a short EMA minus a long EMA of bar prices, the signal is an EMA of
 * that line over smooth, and the histogram is line minus signal. Each EMA is seeded with the plain
 * average of n values, then advanced with alpha 2/(n+1), keeping the running value in an
 * AtomicReference passed to the step helpers. All three series become CDecimal with one digit more
 * than the symbol.
 */
package jp.ralvovik.v2.ui.newchart.technical;

import app.check.CommonUtils;

import app.settings.IndicatorAdder;
import app.trading.PriceBounds;
import app.trading.SymbolInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import jp.ralvovik.v2.util.Tuple2;

public class MACDCalc extends TechCalculator {
  
  /**
   * Periods are held as Double and truncated by intValue when used, so 12.7 acts as 12.
   */
  private Double emaS;
  private Double emaL;
  private int smooth;

  @Override
  public List<Result> calculate(List<PriceBounds> priceBounds, SymbolInfo symbolInfo) {
    
    // MACD Line は短期EMAと長期EMAの差
    List<Double> shortEma = emaPrice(priceBounds, emaS.intValue());
    List<Double> longEma  = emaPrice(priceBounds, emaL.intValue());
    
    ArrayList<Double> emaDiff = new ArrayList<Double>();
    CommonUtils.forEachItem(
        CommonUtils.zipLists(shortEma, longEma), 
        new IndicatorAdder(emaDiff, 3));
    
    // Signal Line は MACD LineのEMA
    List<Double> signal = emaDouble(emaDiff, smooth);
    
    // ヒストグラムは 差分とシグナルの差
    ArrayList<Double> histogram = new ArrayList<Double>();
    CommonUtils.forEachItem(
        CommonUtils.zipLists(emaDiff, signal), 
        new IndicatorAdder(histogram, 4));
    
    // CDecimalへ変換
    int decimalDigits = symbolInfo.decimalDigits;
    
    // Values use decimalDigits + 1, keeping one more digit than the symbol's price.
    ArrayList<CDecimal> lineResults = new ArrayList<CDecimal>();
    for (Double d: emaDiff)
      lineResults.add(CDecimal.create(d, decimalDigits + 1));
    
    ArrayList<CDecimal> signResults = new ArrayList<CDecimal>();
    for (Double d: signal)
      signResults.add(CDecimal.create(d, decimalDigits + 1));
    
    ArrayList<CDecimal> histResults = new ArrayList<CDecimal>();
    for (Double d: histogram)
      histResults.add(CDecimal.create(d, decimalDigits + 1));

    return Arrays.asList(Result.apply(lineResults), Result.apply(signResults), Result.apply(histResults));
  }

  public MACDCalc(Double emaS, Double emaL, int smooth) {
    this.emaS = emaS;
    this.emaL = emaL;
    this.smooth = smooth;
  }
  
  /**
   * Appends first minus second; subtractDifference does the same.
   */
  public static void addDifference(List<Double> lst, Tuple2<Double, Double> param) {
    lst.add(param.first - param.second);
  }
  
  // helper for accumulate
  public static Double emaPriceStep(int n, List<PriceBounds> p, AtomicReference<Double> ma, Double alpha, int i, int position, PriceBounds x) {
    Double value;
    // At position n - 1 the seed is the sum of n values from a ReverseIt init(0, n), divided by n.
    if (position == n -1) {
      ReverseIt<PriceBounds> it = new ReverseIt<PriceBounds>(p);
      it.init(0, n);
      Double sum = 0.;
      while (it.hasNext()) {
        PriceBounds next = it.next();
        sum += next.closeRate;
      }
      value = sum / n;
    } else {
      // Later steps need ma from the step before, so calls must run in order. With ma 100, close
      // 110 and n 9 (alpha 0.2) the value is 102.
      value = ma.get() + alpha * (x.closeRate - ma.get());
    }
    ma.set(value);
    return value;
  }
  
  public static void subtractDifference(List<Double> lst, Tuple2<Double, Double> param) {
    lst.add(param.first - param.second);
  }
  
  // helper for accumulate
  public static Double emaDoubleStep(int n, List<Double> p, AtomicReference<Double> ma, Double alpha, int i, int position, Double x) {
    Double value;
    if (position == n -1) {
      ReverseIt<Double> it = new ReverseIt<Double>(p);
      it.init(0, n);
      Double sum = 0.;
      while (it.hasNext()) {
        Double next = it.next();
        sum += next;
      }
      value = sum / n;
    } else {
      value = ma.get() + alpha * (x - ma.get());
    }
    ma.set(value);
    return value;
  }
  
  private List<Double> emaDouble(List<Double> p, int n) {
    // For n 12 alpha is 2/13, about 0.154.
    Double alpha = 2. / (n + 1);
    AtomicReference<Double> ma = new AtomicReference<Double>();
    // ma starts at 0 until the seed step replaces it.
    ma.set(0.);
    Iterator<Double> it = CalcUtil.reverseIt(p, n - 1, new MacdReverseAdapter(n, p, ma, alpha, 1));
    ArrayList<Double> result = CommonUtils.iteratorToList(it);
    // The iterator's values are collected then reversed, so the output order is the reverse of the
    // visiting order.
    Collections.reverse(result);
    return result;
  }
  
  private List<Double> emaPrice(List<PriceBounds> p, int n) {
    Double alpha = 2. / (n + 1);
    AtomicReference<Double> ma = new AtomicReference<Double>();
    ma.set(0.);
    Iterator<Double> it = CalcUtil.reverseIt(p, n - 1, new MacdReverseAdapter(n, p, ma, alpha, 0));
    ArrayList<Double> result = CommonUtils.iteratorToList(it);
    Collections.reverse(result);
    return result;
  }
}
