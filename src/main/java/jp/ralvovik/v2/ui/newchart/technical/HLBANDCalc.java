/*
 * Builds a price band from a rolling highest high over bandH bars and a rolling lowest low over
 * bandL bars, plus their midpoint. The high and low period iterators are built over one shared
 * ForwardIt. maxHigh and minLow re-init the ForwardIt they are given before each scan, which is
 * what lets a single ForwardIt be reused.
 */
package jp.ralvovik.v2.ui.newchart.technical;

import app.trading.PriceBounds;
import app.trading.SymbolInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class HLBANDCalc extends TechCalculator {

  private int bandH;
  private int bandL;
  
  public HLBANDCalc(int pHigh, int pLow) {
    bandH = pHigh;
    bandL = pLow;
  }

  @Override
  public List<Result> calculate(List<PriceBounds> priceBounds, SymbolInfo symbolInfo) {
    ArrayList<CDecimal> high = new ArrayList<>();
    ArrayList<CDecimal> middle = new ArrayList<>();
    ArrayList<CDecimal> low = new ArrayList<>();
    
    // HighとLowを同時計算するために
    // itListを使いまわす
    ForwardIt<PriceBounds> itList = new ForwardIt<>(priceBounds);
    
    // high
    Iterator<Double> itH = CalcUtil.periodIt(priceBounds, bandH , 1, 
        new HlBandForwardAdapter(this, itList, 0));
    
    // low
    Iterator<Double> itL = CalcUtil.periodIt(priceBounds, bandL , 1, 
        new HlBandForwardAdapter(this, itList, 1));
    
    // middle is not Iterator
    while (itH.hasNext() && itL.hasNext()) {
      // The loop stops as soon as either iterator runs out, so all three lists have the length of
      // the shorter series. For h 105 and l 95 the middle is 100.
      double h = itH.next(); double l = itL.next(); 
      high.add(CDecimal.create(h, symbolInfo));
      low .add(CDecimal.create(l, symbolInfo));
      middle.add(CDecimal.create((h + l) / 2, symbolInfo));
    }
    // Results are ordered high, low, middle.
    return Arrays.asList(Result.apply(high), Result.apply(low), Result.apply(middle));
  }

  public static Double minLow(HLBANDCalc calc, ForwardIt<PriceBounds> fit, 
      int day, PriceBounds p) {
    fit.init(day, calc.bandL);
    // Starts at Double.MAX_VALUE, so an empty window returns MAX_VALUE rather than a real low.
    Double m = Double.MAX_VALUE;
    while (fit.hasNext()) {
      m = Math.min(m, fit.next().lowRate);
    }
    return m;
  }
  
  public static Double maxHigh(HLBANDCalc calc, ForwardIt<PriceBounds> fit, 
      int day, PriceBounds p) {
    fit.init(day, calc.bandH);
    // Starts at 0, so an empty window returns 0.
    Double m = 0.;
    while (fit.hasNext()) {
      m = Math.max(m, fit.next().highRate);
    }
    return m;
  }
}
