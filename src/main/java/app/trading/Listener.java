/*
 * Single-method callback that takes one object; CountingListener implements it.
 */
package app.trading;

public interface Listener {
    void accept(Object obj);
}
