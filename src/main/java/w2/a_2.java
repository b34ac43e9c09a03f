package w2;

/**
 * A handler of app events: i is called with each event.
 */
public interface a_2 {
    void i(AppEvent event);
}
