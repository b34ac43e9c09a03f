package w2;

/**
 * A handler of app events: handle is called with each event.
 */
public interface AppEventHandler {
    void handle(AppEvent event);
}
