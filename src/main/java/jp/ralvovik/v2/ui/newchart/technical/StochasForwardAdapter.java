/*
 * Adapts STOCHASCalc's per-index routines to CalcUtil.IforwardIt with the stored calc and
 * ForwardIt: kind 0 computes the raw stochastic from a PriceBounds and any other kind the smoothed
 * %D from a Tuple3.
 */
package jp.ralvovik.v2.ui.newchart.technical;

import app.trading.PriceBounds;

import jp.ralvovik.v2.util.Tuple3;

public final class StochasForwardAdapter implements CalcUtil.IforwardIt {
   public final int kind;
   public final STOCHASCalc calc;
   public final ForwardIt forwardIt;
   public StochasForwardAdapter(final STOCHASCalc calc, final ForwardIt forwardIt, final int kind) {
      this.kind = kind;
      this.calc = calc;
      this.forwardIt = forwardIt;
   }

   @Override
   public final Object step(final int j, final Object obj) {
      switch (this.kind) {
         case 0:
            return STOCHASCalc.rawStochastic(this.calc, this.forwardIt, j, (PriceBounds) obj);
         default:
            return STOCHASCalc.smoothedD(this.calc, this.forwardIt, j, (Tuple3) obj);
      }
   }
}
