/*
 * Paces crash-report sends with a level that rises while the executor's bounded queue is full and
 * falls while it is not. The constructor derives every limit from a ViewState, builds a
 * single-thread executor over a queue sized to maxTokens, and starts the level at 0. dispatch
 * wraps a report's payload in a highest-priority event and gives it to the transport with a
 * TaskDispatcher callback. IntentDispatchTask reads maxTokens, refillRate and updateTokens to
 * compute its wait.
 */
package app.messaging;

import android.util.Log;

import check.Payload;

import app.dispatch.TaskDispatcher;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import listener.WorkResultSink;

import report.CrashReport;

import retry.RetryCounter;

import app.scroll.ViewState;

import transport.EventTransport;
import transport.PrioritizedEvent;
import transport.Priority;

public final class SendRateLimiter {
    public final EventTransport sender;
    public final RetryCounter counter;
    public final ArrayBlockingQueue queue;
    public final ThreadPoolExecutor executor;
    public final double maxTokens;
    public final double refillRate;
    public final long intervalMillis;
    public final int capacity;
    public int tokens;
    public long lastUpdate;

    public SendRateLimiter(EventTransport sender, ViewState params, RetryCounter counter) {
        double maxTokens = params.offsetX;
        // position counts seconds, so a position of 60 gives a 60000 ms step for the level.
        long interval = params.position * 1000L;
        this.maxTokens = maxTokens;
        this.refillRate = params.offsetY;
        this.intervalMillis = interval;
        this.sender = sender;
        this.counter = counter;
        // The fractional part of maxTokens is dropped, so 2.5 gives a queue of 2; a value below 1
        // gives 0, which ArrayBlockingQueue rejects with IllegalArgumentException.
        this.capacity = (int) this.maxTokens;
        this.queue = new ArrayBlockingQueue<>(this.capacity);
        // One core and one maximum thread, so queued tasks run strictly one after another.
        this.executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, this.queue);
        this.tokens = 0;
        this.lastUpdate = 0L;
    }

    public final int updateTokens() {
        int level;
        long step;
        ArrayBlockingQueue queue;
        // The first call stamps the current time, so it always sees zero elapsed steps.
        if (this.lastUpdate == 0) {
            this.lastUpdate = System.currentTimeMillis();
        }
        step = this.intervalMillis;
        // Whole intervals only: with a 60000 ms interval, 150000 ms elapsed counts as 2 steps; a
        // zero interval throws ArithmeticException here.
        int elapsedSteps = (int) ((System.currentTimeMillis() - this.lastUpdate) / step);
        queue = this.queue;
        if (queue.size() == this.capacity) {
            level = Math.min(100, this.tokens + elapsedSteps);
        } else {
            level = Math.max(0, this.tokens - elapsedSteps);
        }
        // The timestamp moves only when the level changes, so while the level holds steady, steps
        // accumulate; at level 0 with the queue not full for 5 intervals, a full queue then jumps
        // the level to 5.
        if (this.tokens != level) {
            this.tokens = level;
            this.lastUpdate = System.currentTimeMillis();
        }
        return level;
    }

    public final void dispatch(CrashReport message, WorkResultSink onResult) {
        String tag;
        Priority priority;
        PrioritizedEvent event;
        TaskDispatcher callback;
        tag = message.tag;
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
        }
        // Every report is sent at HIGHEST priority regardless of its tag.
        priority = Priority.HIGHEST;
        Payload obj = message.payload;
        event = new PrioritizedEvent(obj, priority);
        callback = new TaskDispatcher(3, onResult, message);
        this.sender.send(event, callback);
    }
}
