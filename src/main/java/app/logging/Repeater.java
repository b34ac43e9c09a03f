/*
 * Schedules a task wrapping the listener on a new named Timer at a fixed rate, starting after one
 * interval; the returned handle cancels it.
 */
package app.logging;

import java.util.Timer;
import java.util.TimerTask;

public abstract class Repeater {
	public static TimerHandle schedule(long interval, String timerName, TickListener listener) {
		Timer timer = new Timer(timerName);
		TimerHandle h = new TimerHandle(timer);
		TimerTask tt = new DelayedTask(listener, h);
		timer.scheduleAtFixedRate(tt, interval, interval);
		return h;
	}
	public abstract void cancel();
}
