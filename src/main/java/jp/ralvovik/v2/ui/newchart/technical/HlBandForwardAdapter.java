/*
 * Adapts HLBANDCalc's two per-index band routines to CalcUtil.IforwardIt, passing the stored calc
 * and ForwardIt on each step: kind 0 gives maxHigh and any other kind gives minLow.
 */
package jp.ralvovik.v2.ui.newchart.technical;

import app.trading.PriceBounds;

public final class HlBandForwardAdapter implements CalcUtil.IforwardIt {
   public final int kind;
   public final HLBANDCalc calc;
   public final ForwardIt forwardIt;
   public HlBandForwardAdapter(final HLBANDCalc calc, final ForwardIt forwardIt, final int kind) {
      this.kind = kind;
      this.calc = calc;
      this.forwardIt = forwardIt;
   }

   @Override
   public final Object step(final int j, final Object obj) {
      // Both cases cast obj to PriceBounds.
      switch (this.kind) {
         case 0:
            return HLBANDCalc.maxHigh(this.calc, this.forwardIt, j, (PriceBounds) obj);
         default:
            return HLBANDCalc.minLow(this.calc, this.forwardIt, j, (PriceBounds) obj);
      }
   }
}
