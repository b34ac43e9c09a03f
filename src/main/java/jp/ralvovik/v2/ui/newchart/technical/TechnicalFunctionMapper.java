/*
 * Maps a kind number to one single-argument conversion taken from the indicator calculators, so it
 * can be passed wherever a Transformer is expected, and also serves as a Filter whose test calls
 * RVICalc.isFlat whatever the kind.
 */
package jp.ralvovik.v2.ui.newchart.technical;

import app.trading.PriceBounds;

import jp.ralvovik.v2.util.Tuple2;
import jp.ralvovik.v2.util.Tuple3;

import app.logging.Filter;
import app.logging.Transformer;

public final class TechnicalFunctionMapper implements Transformer, Filter {
   public final int kind;
   public TechnicalFunctionMapper(final int kind) {
      this.kind = kind;
   }

   @Override
   public final Object transform(final Object obj) {
      // There is no case 7, so kind 7, like any kind above 13 or below 0, falls to the default,
      // which casts obj to TechParam and returns its save parameter.
      switch (this.kind) {
         case 0:
            return DMICalc.plusDIDecimal((Double) obj);
         case 1:
            return DMICalc.minusDIDecimal((Double) obj);
         case 2:
            return DMICalc.adxDecimal((Double) obj);
         case 3:
            return DMICalc.adxrDecimal((Double) obj);
         case 4:
            return IchimokuCalc.midpoint((Tuple2) obj);
         case 5:
            return PARABOLICCalc.highOf((PriceBounds) obj);
         case 6:
            return PARABOLICCalc.lowOf((PriceBounds) obj);
         case 8:
            return SBOLLINGERCalc.priceOf((PriceBounds) obj);
         case 9:
            return SPANMODELCalc.midpoint((Tuple2) obj);
         case 10:
            return SPANMODELCalc.priceOf((PriceBounds) obj);
         case 11:
            return STOCHASCalc.toDecimalSlowK((Tuple3) obj);
         case 12:
            return STOCHASCalc.toDecimalPercentD((Double) obj);
         case 13:
            return STOCHASCalc.toDecimalPercentK((Double) obj);
         default:
            return ((TechParam) obj).getSaveParam();
      }
   }

   /**
    * kind is ignored here; obj must be a PriceBounds.
    */
   @Override
   public final boolean test(final Object obj) {
      return RVICalc.isFlat((PriceBounds) obj);
   }
}
