package app.logging;

/**
 * Callback that receives one event object of type T.
 */
public interface EventListener2<T> {
	void onEvent(T event);
}
