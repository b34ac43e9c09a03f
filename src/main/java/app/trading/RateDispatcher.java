/*
 * Keeps the latest Rate for each SymbolInfo and drives a repeating dispatch timer. setInterval
 * cancels any running timer and stores the new period. It restarts the timer only while
 * subscribers is nonzero. restartTimer schedules a Repeater task named RateDB.DispatchTimer, which
 * wraps this dispatcher in a TaskDispatcher with code 19.
 */
package app.trading;

import app.data.TaskDispatcher;
import app.logging.EventBus;
import app.logging.Repeater;
import app.logging.TimerHandle;
import java.util.ArrayList;
import java.util.HashMap;

public final class RateDispatcher {
    public final TradingClient owner;
    public final HashMap ratesBySymbol;
    public final HashMap pendingRates;
    public final EventBus listeners;
    public final ArrayList queue;
    public int subscribers;
    public int intervalMs;
    public HashMap cache;
    public TimerHandle timer;

    public RateDispatcher(TradingClient owner) {
        this.owner = owner;
        this.subscribers = 0;
        this.ratesBySymbol = new HashMap();
        this.pendingRates = new HashMap();
        this.listeners = new EventBus();
        this.queue = new ArrayList();
        this.intervalMs = 0;
        this.cache = new HashMap();
        this.timer = null;
    }

    /**
     * Returns null for a symbol that has never been stored.
     */
    public final Rate findRate(SymbolInfo symbol) {
        return (Rate) this.ratesBySymbol.get(symbol);
    }

    /**
     * Example: setInterval(500) with 0 subscribers leaves timer null and intervalMs at 500, so a
     * later restartTimer can start it. With 2 subscribers, the timer restarts at once.
     */
    public final void setInterval(int interval) {
        String.format("setInterval=%d", Integer.valueOf(interval));
        TimerHandle timer = this.timer;
        if (timer != null) {
            timer.cancel();
            this.timer = null;
        }

        this.intervalMs = interval;
        if (this.subscribers == 0) {
            return;
        }

        this.restartTimer();
    }

    public final void restartTimer() {
        TimerHandle timer = this.timer;
        if (timer != null) {
            timer.cancel();
            this.timer = null;
        }

        int interval = this.intervalMs;
        // An interval of 0 or less leaves timer null, so setInterval(0) stops dispatching.
        if (interval > 0) {
            this.timer = Repeater.schedule(interval, "RateDB.DispatchTimer", new TaskDispatcher(19, this));
        }
    }
}
