package androidx.appcompat.widget;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

/**
 * Calls of the platform's notification channel API (API 26 and later) for the push notification
 * setup.
 */
public final class NotificationChannelApi26 {

    private NotificationChannelApi26() {
    }

    /** Fails on a platform without notification channels (before API 26). */
    public static void requireApi26() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            throw new UnsupportedOperationException("NotificationChannel needs API 26, this is " + Build.VERSION.SDK_INT);
        }
    }

    /** The channel the app's push notifications are posted to, shown to the user as プッシュ通知. */
    public static NotificationChannel newPushChannel(String id) {
        return new NotificationChannel(id, "\u30d7\u30c3\u30b7\u30e5\u901a\u77e5", NotificationManager.IMPORTANCE_HIGH);
    }
}
