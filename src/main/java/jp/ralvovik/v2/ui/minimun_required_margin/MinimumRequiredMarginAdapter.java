/*
 * Supplies one MinimumRequiredMarginRow per entry of a SymbolTable's symbolsArray to a list view,
 * and passes the margin calculation setting down so each row picks its columns. setItems must be
 * called before rows appear; until then getCount reports zero, so getView is not reached without
 * data.
 */
package jp.ralvovik.v2.ui.minimun_required_margin;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import app.trading.Amount;
import app.trading.SymbolTable;

import jp.ralvovik.v2.ui.common.adapter.BaseListAdapter;

public class MinimumRequiredMarginAdapter extends BaseListAdapter {

   private SymbolTable mCurrencyPairs;
   private Amount mMarginCalcSystem = null;

   public MinimumRequiredMarginAdapter(Context context) {
      super(context);
   }

   @Override
   public int getCount() {
      // Zero while no table has been set, which keeps getView from indexing a null table.
      return (mCurrencyPairs == null) ? 0 : mCurrencyPairs.symbolsArray.length;
   }

   @Override
   public View getView(int position, View convertView) {
      MinimumRequiredMarginRow row = null;
      if (convertView == null) {
         row = new MinimumRequiredMarginRow(mContext);
      } else {
         row = (MinimumRequiredMarginRow) convertView;
      }
      
      // Returning true consumes every touch on the row.
      row.setOnTouchListener(new View.OnTouchListener() {
         
         @Override
         public boolean onTouch(View v, MotionEvent event) {
            return true;
         }
      });

      /** 通貨ペア表組み込み・画面描画 **/
      row.setMarginData(mCurrencyPairs.symbolsArray[position], mMarginCalcSystem);
      return row;
   }

   public void setItems(SymbolTable currencyPairs, Amount marginCalcSystem) {
      if (currencyPairs == null) {
         return;
      }

      mMarginCalcSystem = marginCalcSystem;
      mCurrencyPairs = currencyPairs;
      notifyDataSetChanged();
   }
}
