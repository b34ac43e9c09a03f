/*
 * Applies one change to an OrderBook, chosen by op. op 0 replaces the order stored under its id.
 * op 1 removes it and lowers its symbol's count in the book's cache. Any other value stores it and
 * adds its symbol to the cache. When notify is true, each change dispatches an update, remove or
 * insert Event through the book's notifier. Every change is logged with getOrderId, while the map
 * is keyed by getId.
 */
package app.trading;

import app.logging.AppLogger;
import app.logging.Event;
import java.util.HashMap;

public final class OrderDbTask implements Runnable {
   public final int op;
   public final OrderBook db;
   public final OrderData order;
   public final boolean notify;

   @Override
   public final void run() {
      switch(this.op) {
      // Update leaves the cache counts untouched; only remove and insert change them.
      case 0:
         this.db.ordersByKey.put(this.order.getId(), this.order);
         if(this.notify) {
            Event event = new Event(this.db, this.order, "update");
            this.db.notifier.dispatch(event);
         }

         AppLogger.info("OrderDB", "update order " + this.order.getOrderId());
         break;
      case 1:
         this.db.ordersByKey.remove(this.order.getId());
         SymbolInfo symbolCode = this.order.getSymbolCode();
         HashMap counts = (HashMap) this.db.cache.counts;
         // decrement the per-symbol order count, dropping the entry at zero
         if(counts.containsKey(symbolCode)) {
            // For example, a count of 3 becomes 2. If the symbol is absent from counts, nothing is
            // changed there, yet the order has already been removed from ordersByKey.
            int count = (Integer) counts.get(symbolCode);
            if(count != 1) {
               counts.put(symbolCode, count - 1);
            } else {
               counts.remove(symbolCode);
            }
         }
         if(this.notify) {
            Event event = new Event(this.db, this.order, "remove");
            this.db.notifier.dispatch(event);
         }

         AppLogger.info("OrderDB", "delete order " + this.order.getOrderId());
         break;
      // put overwrites any order already stored under the same id, but cache.add still runs for
      // that symbol.
      default:
         this.db.ordersByKey.put(this.order.getId(), this.order);
         this.db.cache.add(this.order.getSymbolCode());
         if(this.notify) {
            Event event = new Event(this.db, this.order, "insert");
            this.db.notifier.dispatch(event);
         }

         AppLogger.info("OrderDB", "new order " + this.order.getOrderId());
      }

   }

   public OrderDbTask(OrderBook db, OrderData order, boolean notify, int op) {
      this.op = op;
      this.db = db;
      this.order = order;
      this.notify = notify;
   }
}
