package payload;

import java.util.HashMap;

/**
 * The key/value data of one push message, built by MessagingService from the message's extras
 * without the transport's own keys.
 */
public final class MessageDataMap extends HashMap<String, String> {
}
