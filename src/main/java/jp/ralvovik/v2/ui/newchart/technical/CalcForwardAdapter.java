/*
 * Adapts one of five per-index indicator routines to CalcUtil.IforwardIt, so CalcUtil code such as
 * periodIt can call step for each position while this object supplies the shared ForwardIt and
 * span; WILLIAMSCalc builds it with kind 4.
 */
package jp.ralvovik.v2.ui.newchart.technical;

import app.trading.PriceBounds;

import jp.ralvovik.v2.util.Tuple2;

public final class CalcForwardAdapter implements CalcUtil.IforwardIt {
   public final int kind;
   public final ForwardIt forwardIt;
   public final int span;
   public CalcForwardAdapter(final ForwardIt forwardIt, final int span, final int kind) {
      this.kind = kind;
      this.forwardIt = forwardIt;
      this.span = span;
   }

   @Override
   public final Object step(final int j, final Object obj) {
      // Any kind outside 0 to 3 reaches the Williams routine, and each case casts obj to its
      // routine's type, so the element type must match the kind or a ClassCastException is thrown.
      switch (this.kind) {
         case 0:
            return CalcUtil.ichimokuKijyunAt(this.forwardIt, this.span, j, (PriceBounds) obj);
         case 1:
            return CalcUtil.smaAt(this.forwardIt, this.span, j, (Double) obj);
         case 2:
            return RCICalc.rankCorrelation(this.forwardIt, this.span, j, (PriceBounds) obj);
         case 3:
            return ULTIMATEOSCCalc.sumRatio(this.forwardIt, this.span, j, (Tuple2) obj);
         default:
            return WILLIAMSCalc.computeWilliamR(this.forwardIt, this.span, j, (PriceBounds) obj);
      }
   }
}
