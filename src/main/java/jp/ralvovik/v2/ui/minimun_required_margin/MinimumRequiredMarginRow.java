/*
 * Renders one currency pair as a row of text cells. The constructor inflates
 * minimum_required_margin_row into the row itself and caches the nine TextViews, and setMarginData
 * fills them from a SymbolInfo. Lot limits are shown with digit grouping, while the margin cells
 * depend on the margin calculation setting the adapter passes in.
 */
package jp.ralvovik.v2.ui.minimun_required_margin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.trading.Amount;
import app.trading.SymbolInfo;

import jp.co.okasan_online.activefx.R;

public class MinimumRequiredMarginRow extends LinearLayout {
   private Context mContext;
   private TextView currencyPair, lotAmount, positionMaxLot, exitOrderMaxLot, newOrderMinimumLimit, orderMaxLot, sellMargin, buyMargin, marginRate;

   public MinimumRequiredMarginRow(Context context) {
      super(context);
      mContext = context;
      setupView();
   }

   public void setupView() {
      LayoutInflater inflater = LayoutInflater.from(mContext);
      inflater.inflate(R.layout.minimum_required_margin_row, this, true);
      currencyPair = (TextView) findViewById(R.id.currencyPair);
      lotAmount = (TextView) findViewById(R.id.lotAmount);
      positionMaxLot = (TextView) findViewById(R.id.positionMaxLot);
      exitOrderMaxLot = (TextView) findViewById(R.id.exitOrderMaxLot);
      newOrderMinimumLimit = (TextView) findViewById(R.id.newOrderMinimumLimit);
      orderMaxLot = (TextView) findViewById(R.id.orderMaxLot);
      sellMargin = (TextView) findViewById(R.id.sellMargin);
      buyMargin = (TextView) findViewById(R.id.buyMargin);
      marginRate = (TextView) findViewById(R.id.marginRate);
   }

   // Formats a number with a comma every three digits, e.g. 1234567 -> "1,234,567".
   private static String changeLotAmountText(long value) {
      // Digits are appended least significant first, with a comma inserted before every fourth
      // digit, and the text is reversed at the end; for -1234 the builder holds "432,1-" and the
      // method returns "-1,234".
      StringBuilder builder = new StringBuilder();
      long abs = Math.abs(value);
      int digits = 0;
      // The do-while emits at least one digit, so zero becomes "0".
      do {
         if (digits == 3) {
            builder.append(',');
            digits = 0;
         }
         // Adding 48 turns a digit 0-9 into its ASCII character.
         builder.append((char) ((int) (abs % 10L) + 48));
         abs /= 10L;
         digits++;
      } while (abs > 0L);
      if (value < 0L) {
         builder.append("-");
      }
      return builder.reverse().toString();
   }

   public void setMarginData(SymbolInfo s, Amount marginCalcSystem) {
      // A null entry returns before any cell is set.
      if (s == null) {
         return;
      }

      currencyPair.setText(s.symbolText);
      lotAmount.setText(changeLotAmountText(s.lotAmount));
      positionMaxLot.setText(changeLotAmountText(s.positionMaxLot));
      exitOrderMaxLot.setText(changeLotAmountText(s.exitOrderMaxLot));
      newOrderMinimumLimit.setText(changeLotAmountText(s.newOrderMinimumLimit));
      orderMaxLot.setText(changeLotAmountText(s.orderMaxLot));

      // Uses the same truncated-to-int test as the header: with 1 the sell and buy margins are
      // filled and the rate cell is hidden, and otherwise the reverse.
      if ((int) marginCalcSystem.value == 1) {
         sellMargin.setText(changeLotAmountText(s.sellMargin));
         buyMargin.setText(changeLotAmountText(s.buyMargin));
         marginRate.setVisibility(View.GONE);
      } else {
         sellMargin.setVisibility(View.GONE);
         buyMargin.setVisibility(View.GONE);
         if (s.marginRate != null) {
            // A zero rate shows as an empty cell rather than a formatted 0, matching the null case
            // below.
            if (s.marginRate.signum() == 0) {
               marginRate.setText("");
            } else {
               String str = String.format(mContext.getResources().getString(R.string.PERCENT), s.marginRate.formatGrouped());
               marginRate.setText(str);
            }
         } else {
            marginRate.setText("");
         }
      }
   }

}
