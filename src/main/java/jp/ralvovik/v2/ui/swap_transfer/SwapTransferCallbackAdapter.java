/*
 * Implements four callback interfaces around one untyped target. Each method casts the target to
 * the type it needs, so an instance works only through the interface that matches what it was
 * built with. The list screen builds one around itself to receive summary changes. The header
 * listener builds one around itself to receive condition changes.
 */
package jp.ralvovik.v2.ui.swap_transfer;

import app.logging.TypedEventListener;
import app.logging.Filter;
import app.trading.Amount;
import app.trading.Position;

import java.util.List;

import jp.ralvovik.ui.Condition;

public final class SwapTransferCallbackAdapter implements SwapTransferListConditionHeaderView.SwapTransferListConditionInputLayoutListener, Filter, TypedEventListener, SwapTransferListAdapter.OnSummaryChangedListener {
   public final Object target;

   @Override
   public final void onChangeCondition(Condition newCondition) {
      SwapTransferListHeaderListener.forwardConditionChange((SwapTransferListHeaderListener)this.target, newCondition);
   }

   @Override
   public final boolean test(Object item) {
      // Here the target must be a Position and the tested item an adapter Item.
      return SwapTransferListAdapter.matchesPosition((Position)this.target, (SwapTransferListAdapter.Item)item);
   }

   @Override
   public final void onEvent(Object sortOrder) {
      // Here the target must be a mutable List, and it receives one chooser option for the sort
      // order passed in.
      SwapTransferListContentLayout.addSortOrderOption((List)this.target, (SwapTransferListAdapter.SortOrder)sortOrder);
   }

   @Override
   public final void onChanged(Amount totalCount, Amount totalAmount) {
      SwapTransferListContentLayout.forwardSummaryChanged((SwapTransferListContentLayout)this.target, totalCount, totalAmount);
   }

   public SwapTransferCallbackAdapter(Object target) {
      this.target = target;
   }
}
