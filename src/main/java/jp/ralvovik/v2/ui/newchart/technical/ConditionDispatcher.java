/*
 * Holds a kind and a SymbolInfo so one object can act as a Transformer, turning a Double into a
 * symbol-specific decimal for Bollinger or span-model series, or as a Filter, checking
 * OrderSettings or another SymbolInfo against that symbol through the order and rate layouts'
 * match methods.
 */
package jp.ralvovik.v2.ui.newchart.technical;

import app.settings.OrderSettings;
import app.trading.SymbolInfo;

import jp.ralvovik.v2.ui.order.close.CloseOrderPropertiesBaseLayout;
import jp.ralvovik.v2.ui.order.open.OpenOrderLayout;
import jp.ralvovik.v2.ui.order.open.OpenOrderNMOPropertiesLayout;
import jp.ralvovik.v2.ui.order.open.OpenOrderPropertiesBaseLayout;
import jp.ralvovik.v2.ui.order.quick.QuickOrderLayout;
import jp.ralvovik.v2.ui.rate.layout.RateListLayout;

import app.logging.Filter;
import app.logging.Transformer;

/**
 * Kind is read by both methods, so each instance is meant for one of them. Kinds 0 to 5 pick a
 * transform, and 6 or higher gives the spanE transform. Kinds 7 to 12 pick a test, and any other
 * kind, including 0 to 6, compares two SymbolInfo with RateListLayout.isSameCP.
 */
public final class ConditionDispatcher implements Transformer, Filter {
   public final int kind;
   /**
    * Passed unchanged as the first argument to every routine in both methods, so one dispatcher is
    * bound to a single symbol.
    */
   public final SymbolInfo context;
   public ConditionDispatcher(final int kind, final SymbolInfo context) {
      this.kind = kind;
      this.context = context;
   }

   /**
    * Every case casts obj to Double, so input must be a Double whatever the kind; for example kind
    * 2 goes to toDecimalSeriesB, while kinds 6, 7, 13 and any negative kind all reach
    * toDecimalSpanE.
    */
   @Override
   public final Object transform(final Object obj) {
      switch (this.kind) {
         case 0:
            return SBOLLINGERCalc.toDecimalSeriesE(this.context, (Double) obj);
         case 1:
            return SBOLLINGERCalc.toDecimalSeriesD(this.context, (Double) obj);
         case 2:
            return SBOLLINGERCalc.toDecimalSeriesB(this.context, (Double) obj);
         case 3:
            return SBOLLINGERCalc.toDecimalSeriesI(this.context, (Double) obj);
         case 4:
            return SPANMODELCalc.toDecimalSpanB(this.context, (Double) obj);
         case 5:
            return SPANMODELCalc.toDecimalSpanA(this.context, (Double) obj);
         default:
            return SPANMODELCalc.toDecimalSpanE(this.context, (Double) obj);
      }
   }

   /**
    * Kinds 7 to 12 cast obj to OrderSettings and every other kind casts it to SymbolInfo, so a
    * dispatcher built for transform, such as kind 4, treats obj as a SymbolInfo if test is called
    * and fails with a ClassCastException on an OrderSettings.
    */
   @Override
   public final boolean test(final Object obj) {
      switch (this.kind) {
         case 7:
            return CloseOrderPropertiesBaseLayout.matchCurrencyPair(this.context, (OrderSettings) obj);
         case 8:
            return OpenOrderLayout.matchesCurrencyPair(this.context, (OrderSettings) obj);
         case 9:
            return OpenOrderNMOPropertiesLayout.matchesCurrencyPair(this.context, (OrderSettings) obj);
         case 10:
            return OpenOrderPropertiesBaseLayout.matchesCurrencyPair(this.context, (OrderSettings) obj);
         case 11:
            return QuickOrderLayout.matchesPairOnExecute(this.context, (OrderSettings) obj);
         case 12:
            return QuickOrderLayout.matchesCurrencyPair(this.context, (OrderSettings) obj);
         default:
            return RateListLayout.isSameCP(this.context, (SymbolInfo) obj);
      }
   }
}
