package w2;

/**
 * An app event handed to the registered event handlers.
 */
public final class AppEvent {
}
