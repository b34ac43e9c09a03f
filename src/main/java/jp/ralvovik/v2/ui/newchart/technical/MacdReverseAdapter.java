/*
 * Adapts MACDCalc's two EMA step routines to CalcUtil.IreverseIt, passing the same span, list,
 * AtomicReference and seed on every step call, so all steps of one run work on the same shared
 * objects.
 */
package jp.ralvovik.v2.ui.newchart.technical;

import app.trading.PriceBounds;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class MacdReverseAdapter implements CalcUtil.IreverseIt {
   public final int kind;
   public final int span;
   public final List list;
   public final AtomicReference reference;
   public final Double seed;
   public MacdReverseAdapter(final int span, final List list, final AtomicReference reference,
   final Double seed, final int kind) {
      this.kind = kind;
      this.span = span;
      this.list = list;
      this.reference = reference;
      this.seed = seed;
   }

   @Override
   public final Object step(final int j, final int n, final Object obj) {
      // Kind 0 expects PriceBounds elements; any other kind expects Double, and a mismatch throws
      // ClassCastException.
      switch (this.kind) {
         case 0:
            return MACDCalc.emaPriceStep(this.span, this.list, this.reference, this.seed, j, n, (PriceBounds) obj);
         default:
            return MACDCalc.emaDoubleStep(this.span, this.list, this.reference, this.seed, j, n, (Double) obj);
      }
   }
}
