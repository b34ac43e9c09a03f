/*
 * Throttled while blocked or within 1000 ms of the last updateTimestamp; before any update, only
 * blocked throttles.
 */
package app.settings;

public final class ThrottleGate {
    public boolean blocked = false;
    public long lastTime = 0;

    public final boolean isThrottled() {
        if (this.blocked) {
            return true;
        }
        return System.currentTimeMillis() - this.lastTime < 1000;
    }

    public final void updateTimestamp() {
        this.lastTime = System.currentTimeMillis();
    }
}
