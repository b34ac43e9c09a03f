/*
 * Serves as both a typed event listener and a checked-change listener for a single adapter,
 * passing each new event and each item change straight through to it.
 */
package jp.ralvovik.v2.ui.swap_transfer;

import android.view.View;

import app.logging.TypedEventListener;
import app.trading.Position;

/**
 * Forwards new-position events and checkbox changes to the adapter.
 */
public final class SwapTransferAdapterListener implements TypedEventListener, SwapTransferListAdapter.OnChangedListener {
   public final SwapTransferListAdapter adapter;

   @Override
   public final void onEvent(Object newItem) {
      // The event payload must be a Position; any other type fails this cast.
      this.adapter.addFromPosition((Position)newItem);
   }

   @Override
   public final void onChanged(View v, SwapTransferListAdapter.Item item) {
      this.adapter.onCheckedItemChanged(v, item);
   }

   public SwapTransferAdapterListener(SwapTransferListAdapter adapter) {
      this.adapter = adapter;
   }
}
