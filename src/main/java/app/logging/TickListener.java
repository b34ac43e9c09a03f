/*
 * Tick callback that receives a Repeater, which offers cancel.
 */
package app.logging;

public interface TickListener {
	void onTick(Repeater repeater);
}
