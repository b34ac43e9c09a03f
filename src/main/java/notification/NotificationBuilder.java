package notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

/**
 * Collects a notification's parts and builds it for a channel. The raw notification holds the
 * icon, defaults, flags, vibration and sound; build() carries them over into the built one.
 */
public final class NotificationBuilder {
    /** Longer texts are cut to this many characters, as a notification shows no more. */
    private static final int MAX_TEXT_LENGTH = 5 * 1024;

    public final Context context;
    public final String channelId;
    public final Notification notification = new Notification();
    public CharSequence contentTitle;
    public CharSequence contentText;
    public PendingIntent contentIntent;
    public Bitmap largeIcon;
    /** Set by a style's constructor: a BigTextNotificationStyle or an InboxNotificationStyle. */
    public Object style;

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
        notification.when = System.currentTimeMillis();
        notification.audioStreamType = Notification.STREAM_DEFAULT;
    }

    /** The text as a notification takes it: null stays null, and a long text is cut. */
    public static CharSequence fromText(CharSequence text) {
        if (text == null) {
            return null;
        }
        return text.length() > MAX_TEXT_LENGTH ? text.subSequence(0, MAX_TEXT_LENGTH) : text;
    }

    public void setLargeIcon(Bitmap icon) {
        largeIcon = icon;
    }

    public void setAutoCancel(boolean autoCancel) {
        if (autoCancel) {
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
        } else {
            notification.flags &= ~Notification.FLAG_AUTO_CANCEL;
        }
    }

    /** A null uri means no sound of its own. */
    public void setSound(Uri sound) {
        notification.sound = sound;
        notification.audioStreamType = Notification.STREAM_DEFAULT;
        notification.audioAttributes = sound == null ? null : new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();
    }

    public Notification build() {
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, channelId)
                : new Notification.Builder(context);
        builder.setWhen(notification.when)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .setLargeIcon(largeIcon)
                .setDefaults(notification.defaults)
                .setVibrate(notification.vibrate)
                .setAutoCancel((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        if (notification.icon != 0) {
            builder.setSmallIcon(notification.icon);
        }
        if (notification.sound != null) {
            builder.setSound(notification.sound, notification.audioAttributes);
        }
        if (style instanceof BigTextNotificationStyle) {
            BigTextNotificationStyle bigText = (BigTextNotificationStyle) style;
            builder.setStyle(new Notification.BigTextStyle().bigText(bigText.text).setBigContentTitle(bigText.title));
        } else if (style instanceof InboxNotificationStyle) {
            InboxNotificationStyle inbox = (InboxNotificationStyle) style;
            Notification.InboxStyle inboxStyle = new Notification.InboxStyle().setBigContentTitle(inbox.title);
            for (CharSequence line : inbox.lines) {
                inboxStyle.addLine(line);
            }
            builder.setStyle(inboxStyle);
        }
        Notification built = builder.build();
        // Flags such as FLAG_SHOW_LIGHTS are set on the raw notification only.
        built.flags |= notification.flags;
        built.defaults = notification.defaults;
        return built;
    }
}
