/*
 * Repeater backed by one Timer; cancel stops that timer and discards its scheduled tasks.
 */
package app.logging;

import java.util.Timer;

public final class TimerHandle extends Repeater {
	public final Timer timer;
	
	public TimerHandle(Timer timer) {
		this.timer = timer;
	}
	
	@Override
	public final void cancel() {
		timer.cancel();
	}
}
