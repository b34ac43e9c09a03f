/*
 * Derives smoothed candles. Each new bar opens at the midpoint of the previous derived bar's open
 * and close, and closes at the mean of its own open, high, low and close.
 */
package jp.ralvovik.v2.ui.newchart.technical;

import app.trading.FixedDecimal;
import app.trading.PriceBounds;
import app.trading.SymbolInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HeikinCalc extends TechCalculator {

  @Override
  public List<Result> calculate(List<PriceBounds> priceBounds, SymbolInfo symbolInfo) {
    // 平均足
    ArrayList<PriceBounds> filteredList = new ArrayList<PriceBounds>();
    ReverseIt<PriceBounds> it = new ReverseIt<PriceBounds>(priceBounds);
    if (it.hasNext()) {
      // The first bar visited only seeds prev and is not output, so the result holds one bar fewer
      // than the input.
      PriceBounds prev = it.next();
      PriceBounds current;
      while (it.hasNext()) {
        current = it.next();
        if (prev == null || current == null) continue;
        
        Double open = (prev.openRate + prev.closeRate) / 2;
        Double high = current.highRate;
        Double low = current.lowRate;
        // For prev open 100 and close 102 the open is 101; for o 101, h 104, l 99, c 103 the close
        // is 101.75.
        Double close = (current.openRate + high + low + current.closeRate) / 4;
        
        // One extra digit keeps the halves and quarters these averages produce.
        int decimalDigits = symbolInfo.decimalDigits + 1;
        current = new PriceBounds(current.date, 
            FixedDecimal.fromDouble(open, decimalDigits), 
            FixedDecimal.fromDouble(high, decimalDigits), 
            FixedDecimal.fromDouble(low, decimalDigits), 
            FixedDecimal.fromDouble(close, decimalDigits), 
            current.time);
        
        // Inserting at the front reverses the visiting order. prev becomes the derived bar, so the
        // smoothing carries forward.
        filteredList.add(0, current);
        prev = current;
      }
    }
    
    return Arrays.asList(Result.forP4(filteredList));
  }

}
