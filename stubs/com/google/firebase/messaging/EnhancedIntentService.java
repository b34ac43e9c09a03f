/*
 * Stand-in for com.google.firebase.messaging.EnhancedIntentService (part of Firebase Cloud
 * Messaging, which needs Google's push servers): a service that handles each intent it is started
 * with on its own worker thread, one at a time, and stops itself when the last one is handled.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class EnhancedIntentService extends Service {
    /** Told that one intent has been handled. */
    public interface ResultSink {
        void setResult(Object result);
    }

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Object lock = new Object();
    private int lastStartId;
    private int pending = 0;

    /** Handles one intent; runs on the worker thread. */
    public abstract void handleIntent(Intent intent);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(final Intent intent, int flags, int startId) {
        synchronized (lock) {
            lastStartId = startId;
            pending++;
        }
        if (intent == null) {
            finishOne();
            return START_NOT_STICKY;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                processIntent(intent, new ResultSink() {
                    @Override
                    public void setResult(Object result) {
                        finishOne();
                    }
                });
            }
        });
        return START_REDELIVER_INTENT;
    }

    /** Handles the intent, then tells done, also when handling fails. */
    public final void processIntent(Intent intent, ResultSink done) {
        try {
            handleIntent(intent);
        } finally {
            done.setResult(null);
        }
    }

    private void finishOne() {
        synchronized (lock) {
            pending--;
            if (pending == 0) {
                stopSelfResult(lastStartId);
            }
        }
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }
}
