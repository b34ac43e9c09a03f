/*
 * Computes twelve exponential moving averages of one price series, one per period fixed at
 * construction: six short periods s1 to s6 and six long periods l1 to l6. Each average comes from
 * CalcUtil.ema. An adapter built from an integer code and the symbol maps it to a CDecimal list,
 * which is then wrapped in a Result. The twelve Results are returned in the fixed order s1 to s6
 * then l1 to l6, so callers read them by position.
 */
package jp.ralvovik.v2.ui.newchart.technical;

import app.check.CommonUtils;

import app.trading.PriceBounds;
import app.trading.SymbolInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.ralvovik.v2.ui.newchart.chart_order.ChartOrderIndicatorAdapter;

public class GMMACalc extends TechCalculator {
  /**
   * EMA periods for the short group, each handed as is to CalcUtil.ema. The field number matches
   * the position of its Result.
   */
  private int s1;
  private int s2;
  private int s3;
  private int s4;
  private int s5;
  private int s6;
  /**
   * EMA periods for the long group, whose Results follow the six short ones, so l1 lands at index
   * 6 and l6 at index 11.
   */
  private int l1;
  private int l2;
  private int l3;
  private int l4;
  private int l5;
  private int l6;
  
  /**
   * Takes the six short periods first, then the six long ones; they are stored and never changed,
   * so one instance gives the same lines on every call.
   */
  public GMMACalc(int n1s, int n2s, int n3s, int n4s, int n5s, int n6s, int n1l,
      int n2l, int n3l, int n4l, int n5l, int n6l) {
    
    s1 = n1s; s2 = n2s; s3 = n3s; s4 = n4s; s5 = n5s; s6 = n6s; 
    l1 = n1l; l2 = n2l; l3 = n3l; l4 = n4l; l5 = n5l; l6 = n6l;
  }

  /**
   * Runs the same two steps for each period: compute the EMA over priceBounds, then map it to
   * CDecimal with its own adapter code. The twelve computations share no state, so their order
   * does not change the result.
   */
  @Override
  public List<Result> calculate(List<PriceBounds> priceBounds, SymbolInfo symbolInfo) {
    
    // Adapter code 12 with symbolInfo converts the s1 averages; each later list is built with its
    // own code.
    ArrayList<CDecimal> s1Results = CommonUtils.mapList(
        CalcUtil.ema(priceBounds, s1),
        new ChartOrderIndicatorAdapter(12, symbolInfo)
    );
    
    ArrayList<CDecimal> s2Results = CommonUtils.mapList(
        CalcUtil.ema(priceBounds, s2),
        new ChartOrderIndicatorAdapter(15, symbolInfo)
    );
    
    ArrayList<CDecimal> s3Results = CommonUtils.mapList(
        CalcUtil.ema(priceBounds, s3),
        new ChartOrderIndicatorAdapter(16, symbolInfo)
    );
    
    ArrayList<CDecimal> s4Results = CommonUtils.mapList(
        CalcUtil.ema(priceBounds, s4),
        new ChartOrderIndicatorAdapter(17, symbolInfo)
    );
    
    ArrayList<CDecimal> s5Results = CommonUtils.mapList(
        CalcUtil.ema(priceBounds, s5),
        new ChartOrderIndicatorAdapter(18, symbolInfo)
    );
    
    ArrayList<CDecimal> s6Results = CommonUtils.mapList(
        CalcUtil.ema(priceBounds, s6),
        new ChartOrderIndicatorAdapter(19, symbolInfo)
    );
    
    ArrayList<CDecimal> l1Results = CommonUtils.mapList(
        CalcUtil.ema(priceBounds, l1),
        new ChartOrderIndicatorAdapter(20, symbolInfo)
    );
    
    ArrayList<CDecimal> l2Results = CommonUtils.mapList(
        CalcUtil.ema(priceBounds, l2),
        new ChartOrderIndicatorAdapter(21, symbolInfo)
    );
    
    ArrayList<CDecimal> l3Results = CommonUtils.mapList(
        CalcUtil.ema(priceBounds, l3),
        new ChartOrderIndicatorAdapter(22, symbolInfo)
    );
    
    ArrayList<CDecimal> l4Results = CommonUtils.mapList(
        CalcUtil.ema(priceBounds, l4),
        new ChartOrderIndicatorAdapter(23, symbolInfo)
    );
    
    ArrayList<CDecimal> l5Results = CommonUtils.mapList(
        CalcUtil.ema(priceBounds, l5),
        new ChartOrderIndicatorAdapter(13, symbolInfo)
    );
    
    ArrayList<CDecimal> l6Results = CommonUtils.mapList(
        CalcUtil.ema(priceBounds, l6),
        new ChartOrderIndicatorAdapter(14, symbolInfo)
    );
    
    // Arrays.asList gives a fixed-size list, so callers cannot add or remove lines from the
    // returned value.
    return Arrays.asList(Result.apply(s1Results), Result.apply(s2Results), Result.apply(s3Results), Result.apply(s4Results), Result.apply(s5Results), Result.apply(s6Results),
        Result.apply(l1Results), Result.apply(l2Results), Result.apply(l3Results), Result.apply(l4Results), Result.apply(l5Results), Result.apply(l6Results));
  }
  /**
   * Each toCDecimal helper unboxes rate and builds a CDecimal for symbolInfo; a null rate throws
   * NullPointerException during unboxing.
   */
  public static CDecimal toCDecimal0(SymbolInfo symbolInfo, Double rate) { return CDecimal.create(rate.doubleValue(), symbolInfo); }
  public static CDecimal toCDecimal11(SymbolInfo symbolInfo, Double rate) { return CDecimal.create(rate.doubleValue(), symbolInfo); }
  public static CDecimal toCDecimal7(SymbolInfo symbolInfo, Double rate) { return CDecimal.create(rate.doubleValue(), symbolInfo); }
  public static CDecimal toCDecimal4(SymbolInfo symbolInfo, Double rate) { return CDecimal.create(rate.doubleValue(), symbolInfo); }
  public static CDecimal toCDecimal9(SymbolInfo symbolInfo, Double rate) { return CDecimal.create(rate.doubleValue(), symbolInfo); }
  public static CDecimal toCDecimal8(SymbolInfo symbolInfo, Double rate) { return CDecimal.create(rate.doubleValue(), symbolInfo); }
  public static CDecimal toCDecimal6(SymbolInfo symbolInfo, Double rate) { return CDecimal.create(rate.doubleValue(), symbolInfo); }
  public static CDecimal toCDecimal2(SymbolInfo symbolInfo, Double rate) { return CDecimal.create(rate.doubleValue(), symbolInfo); }
  public static CDecimal toCDecimal5(SymbolInfo symbolInfo, Double rate) { return CDecimal.create(rate.doubleValue(), symbolInfo); }
  public static CDecimal toCDecimal1(SymbolInfo symbolInfo, Double rate) { return CDecimal.create(rate.doubleValue(), symbolInfo); }
  public static CDecimal toCDecimal3(SymbolInfo symbolInfo, Double rate) { return CDecimal.create(rate.doubleValue(), symbolInfo); }
  public static CDecimal toCDecimal10(SymbolInfo symbolInfo, Double rate) { return CDecimal.create(rate.doubleValue(), symbolInfo); }
}
