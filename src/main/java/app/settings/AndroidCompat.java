/*
 * Thin static wrappers around Android notification, typeface and autofill calls, so callers reach
 * these platform APIs through one class. Apart from noOp, each wraps an API added in API level 26.
 * Notification.Builder setters return the same builder, so the with methods can be chained.
 */
package app.settings;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.widget.EditText;

import java.io.FileDescriptor;

public abstract class AndroidCompat {
    public static Notification.Builder createNotificationBuilder(Context context, String str) {
        // str is the notification channel id that notifications built here are posted under.
        return new Notification.Builder(context, str);
    }

    public static Typeface.Builder createTypefaceBuilder(FileDescriptor fileDescriptor) {
        return new Typeface.Builder(fileDescriptor);
    }

    public static void enableLights(NotificationChannel notificationChannel) {
        notificationChannel.enableLights(true);
    }

    public static void enableVibration(NotificationChannel notificationChannel) {
        notificationChannel.enableVibration(true);
    }

    public static void noOp() {
    }

    public static void setChannelSound(NotificationChannel notificationChannel, Uri uri) {
        notificationChannel.setSound(uri, null);
    }

    public static void setGroupAlertSilent(Notification.Builder builder) {
        builder.setGroupAlertBehavior(0);
    }

    public static void setImportantForAutofill(EditText editText) {
        // 2 is View.IMPORTANT_FOR_AUTOFILL_NO, so autofill services do not treat this field as
        // fillable.
        editText.setImportantForAutofill(2);
    }

    public static Notification.Builder withNoBadge(Notification.Builder builder) {
        // 0 is Notification.BADGE_ICON_NONE.
        return builder.setBadgeIconType(0);
    }

    public static Notification.Builder withShortcutId(Notification.Builder builder) {
        return builder.setShortcutId(null);
    }

    public static Notification.Builder withTimeoutAfter(Notification.Builder builder) {
        return builder.setTimeoutAfter(0L);
    }
}
