package notification;

/**
 * Expanded form of a notification showing one long text. It becomes the builder's style when made.
 */
public final class BigTextNotificationStyle {
    public CharSequence text;
    public CharSequence title;

    public BigTextNotificationStyle(NotificationBuilder builder) {
        builder.style = this;
    }
}
