/*
 * Runs once as a Runnable, writing a position into the store's positions map under its key or
 * replacing the store's summary, then optionally dispatching an Event on the store's event bus.
 */
package app.trading;

import app.logging.AppLogger;
import app.logging.Event;
import app.logging.EventBus;
import java.util.HashMap;
import state.Store;

/**
 * Applies one change to a Store (state.Store). Kind 0 stores a position as an update, 1 as an insert,
 * and any other kind stores a KaikeiSummary.
 */
public final class PositionDbTask implements Runnable {
  public final int kind;
  /**
   * When false the store changes without any event reaching bus listeners.
   */
  public final boolean notify;
  public final Object target;
  public final Object value;

  public PositionDbTask(Object target, Object value, boolean notify, int kind) {
    this.kind = kind;
    this.target = target;
    this.value = value;
    this.notify = notify;
  }

  @Override public final void run() {
    int kind = this.kind;
    boolean notify = this.notify;
    Object value = this.value;
    Object target = this.target;
    switch (kind) {
      case 0:
        Store store = (Store) target;
        Position position = (Position) value;
        ((HashMap) store.positions).put(position.key, position);
        if (notify) {
          ((EventBus) store.eventBus).dispatch(new Event(store, position, "update"));
        }
        AppLogger.info("PosDB", "update position " + position.key);
        break;
      case 1:
        Store store2 = (Store) target;
        Position position2 = (Position) value;
        ((HashMap) store2.positions).put(position2.key, position2);
        if (notify) {
          ((EventBus) store2.eventBus).dispatch(new Event(store2, position2, "insert"));
        }
        AppLogger.info("PosDB", "new position " + position2.key);
        break;
      default:
        Store store3 = (Store) target;
        KaikeiSummary summary = (KaikeiSummary) value;
        // The summary event reuses the name update from kind 0 and differs only in its payload; no
        // log line is written.
        store3.summary = summary;
        if (notify) {
          ((EventBus) store3.eventBus).dispatch(new Event(store3, summary, "update"));
        }
        break;
    }
  }
}
