/*
 * Pairs an EventBus with one listener it holds, so DisposeBag can later remove exactly that
 * listener from that bus.
 */
package app.logging;

public final class Subscription implements Disposable {
    public final EventBus owner;
    public final EventListener listener;

    public Subscription(EventBus eventBus, EventListener eventListener) {
        this.owner = eventBus;
        this.listener = eventListener;
    }
}
