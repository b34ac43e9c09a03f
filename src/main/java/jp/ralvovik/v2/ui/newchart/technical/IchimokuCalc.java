/*
 * Computes five lines. Kijyun, tenkan and span2 come from CalcUtil.ichimokuKijyun with periods
 * pKijyun, pTenkan and pSpan2. Span1 maps kijyun and tenkan zipped pairwise, and chiko is the raw
 * bars. They are returned in that order, with offsets for the last three.
 */
package jp.ralvovik.v2.ui.newchart.technical;

import app.check.CommonUtils;

import app.trading.PriceBounds;
import app.trading.SymbolInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.ralvovik.v2.util.Tuple2;

public class IchimokuCalc extends TechCalculator {
  private int pKijyun;
  private int pTenkan;
  private int pSpan1;
  private int pSpan2;
  private int pDelay;
  
  public IchimokuCalc(int nKijyun, int nTenkan, int nSpan1, int nSpan2, int nDelay) {
    pKijyun = nKijyun;
    pTenkan = nTenkan;
    pSpan1 = nSpan1;
    pSpan2 = nSpan2;
    pDelay = nDelay;
  }
  
  @Override
  public List<Result> calculate(List<PriceBounds> priceBounds, SymbolInfo symbolInfo) {
    List<Double> kijyun = CommonUtils.iteratorToList(CalcUtil.ichimokuKijyun(priceBounds, pKijyun));
    List<Double> tenkan = CommonUtils.iteratorToList(CalcUtil.ichimokuKijyun(priceBounds, pTenkan));
    ArrayList<Double> span1 = CommonUtils.mapList(
        CommonUtils.zipLists(kijyun, tenkan), new TechnicalFunctionMapper(4));
    ArrayList<Double> span2 = CommonUtils.iteratorToList(CalcUtil.ichimokuKijyun(priceBounds, pSpan2));
    // Chiko is null when fewer than pKijyun bars exist.
    List<PriceBounds> chiko = pKijyun <= priceBounds.size() ? priceBounds : null;
    
    CDecimal[] aDataKijyun = CalcUtil.createCDecimal(kijyun, symbolInfo);
    CDecimal[] aDataTenkan = CalcUtil.createCDecimal(tenkan, symbolInfo);
    CDecimal[] aDataSpan1  = CalcUtil.createCDecimal(span1, symbolInfo);
    CDecimal[] aDataSpan2  = CalcUtil.createCDecimal(span2, symbolInfo);
    CDecimal[] aDataChiko  = CalcUtil.createCDecimal(chiko);
    
    return Arrays.asList(
            Result.apply(aDataKijyun), 
            Result.apply(aDataTenkan), 
            Result.apply(aDataSpan1, pSpan1 - 1), 
            Result.apply(aDataSpan2, pSpan1 - 1), 
            Result.apply(aDataChiko, -pDelay + 1));
  }
  /**
   * Averages a pair: (100, 110) gives 105.
   */
  public static Double midpoint(Tuple2<Double, Double> param) {
    return (param.first + param.second) / 2;
  }
}
