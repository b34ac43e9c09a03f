package notification;

import java.util.ArrayList;

/**
 * Expanded form of a notification showing one line per entry. It becomes the builder's style when
 * made.
 */
public final class InboxNotificationStyle {
    public final ArrayList<CharSequence> lines = new ArrayList<CharSequence>();
    public CharSequence title;

    public InboxNotificationStyle(NotificationBuilder builder) {
        builder.style = this;
    }
}
