/*
 * Runnable that runs in one of two modes fixed by its constructor. Mode 1 hands an Intent and
 * listener to EnhancedIntentService.processIntent. Mode 0 sends a CrashReport through a
 * SendRateLimiter, then blocks the calling thread for a delay computed from the limiter's settings
 * and its current level.
 */
package app.messaging;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.EnhancedIntentService;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import listener.WorkResultSink;

import report.CrashReport;

public final class IntentDispatchTask implements Runnable {
    /**
     * Mode 0 means a rate-limited report send and any other value means intent processing; target
     * and data hold different types depending on the mode, and run casts them accordingly.
     */
    public int mode;
    public final Object target;
    public final Object data;
    public final WorkResultSink listener;

    public IntentDispatchTask(EnhancedIntentService target, Intent data, WorkResultSink listener) {
        this.mode = 1;
        this.target = target;
        this.data = data;
        this.listener = listener;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        WorkResultSink listener = this.listener;
        Object target = this.target;
        Object data = this.data;
        switch (mode) {
            case 0:
                {
                    // send the report, then wait before the next one may go out
                    SendRateLimiter limiter = (SendRateLimiter) data;
                    limiter.dispatch((CrashReport) target, listener);
                    ((AtomicInteger) limiter.counter.value).set(0);
                    // The delay is 60000 / maxTokens ms scaled by refillRate raised to the level
                    // from updateTokens, capped at 3.6e6 ms; for example maxTokens 10, refillRate
                    // 2 and level 3 give 6000 * 8 = 48000 ms.
                    double baseDelay = 60000.0 / limiter.maxTokens;
                    double step = limiter.updateTokens();
                    double delay = Math.min(3.6E06, Math.pow(limiter.refillRate, step) * baseDelay);
                    String.format(Locale.US, "%.2f", Double.valueOf(delay / 1000.0));
                    Log.isLoggable("FirebaseCrashlytics", 3);
                    long interval = (long) delay;
                    try {
                        // An interrupt ends the wait early without error.
                        Thread.sleep(interval);
                    } catch (InterruptedException unused) {
                    }
                    return;
                }
            default:
                ((EnhancedIntentService) target).processIntent((Intent) data, listener);
                return;
        }
    }

    public IntentDispatchTask(SendRateLimiter limiter, CrashReport message, WorkResultSink listener) {
        this.mode = 0;
        this.data = limiter;
        this.target = message;
        this.listener = listener;
    }

    /**
     * The trailing int is ignored and construction is the same as the three-argument form.
     */
    public IntentDispatchTask(SendRateLimiter limiter, CrashReport message, WorkResultSink listener, int unused) {
        this(limiter, message, listener);
    }
}
