package app.logging;

/**
 * Callback that receives one event object of type T.
 */
public interface TypedEventListener<T> {
	void onEvent(T event);
}
