package push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.logging.AppLogger;
import app.settings.PushNotificationChannels;

/**
 * Receives the app-local broadcasts that MessagingService sends. Kind 2 serves a
 * PushNotificationChannels: "RefreshedToken" registers the new token with the server again, and
 * "ReceivedMessage" shows the message body while the app is open (the notification itself has
 * already been posted).
 */
public final class PushReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object target;

    public PushReceiver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PushNotificationChannels channels = (PushNotificationChannels) target;
        String action = intent.getAction();
        if ("RefreshedToken".equals(action)) {
            AppLogger.info("PushNotification", "token refreshed");
            // The registration runs on the channels' own thread and reads the token itself.
            channels.buildRequest();
        } else if ("ReceivedMessage".equals(action)) {
            String body = intent.getStringExtra("body");
            AppLogger.info("PushNotification", "received " + intent.getStringExtra("notification-type"));
            if (body != null && !body.isEmpty()) {
                Toast.makeText(channels.activity, body, Toast.LENGTH_LONG).show();
            }
        }
    }
}
