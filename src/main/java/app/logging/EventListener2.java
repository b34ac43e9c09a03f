package app.logging;

/**
 * Callback that receives one event object of any type.
 */
public interface EventListener2 {
	void onEvent(Object event);
}
