/*
 * Holds a clock and a per-priority map of ConfigValue entries, and computes a retry delay from
 * them. Equality and hashing use both fields, so two configs match only when the clock and the map
 * are equal.
 */
package app.dispatch;

import app.clock.Clock;
import app.clock.ClockImpl;
import transport.Priority;

import java.util.Map;

/**
 * 作業スケジューラーの設定をまとめるクラスです。
 */
public final class SchedulerConfig {
    public final Clock clock;
    public final Map values;

    /**
     * Rejects a null clock or map at construction, so both fields are non-null for the object's
     * whole life.
     */
    public SchedulerConfig(Clock clock, Map values) {
        if (clock == null) {
            throw new NullPointerException("Null clock");
        }
        this.clock = clock;
        if (values == null) {
            throw new NullPointerException("Null values");
        }
        this.values = values;
    }

    public final long computeDelay(Priority priority, long nowMs, int attemptNumber) {
        // 指定した優先度の設定情報を取得
        long elapsed = nowMs - ((ClockImpl) clock).now();
        // A priority with no entry in values yields null here, and reading baseDelay then throws
        // NullPointerException.
        ConfigValue config = (ConfigValue) values.get(priority);
        long baseDelay = config.baseDelay;
        int n = attemptNumber - 1;
        // n is 0 on the first attempt, which makes log(base*n) negative infinity, so the ratio is
        // -0.0 and the max clamps scaleFactor to 1. With baseDelay 1000: attempt 1 gives 1000;
        // attempt 2 gives 1000*3*(log 10000/log 1000) = 4000; attempt 3 gives 1000*9*1.2117 ≈
        // 10905.
        long base = baseDelay > 1 ? baseDelay : 2;
        double scaleFactor = Math.max(1, Math.log(10000) / Math.log(base * n));
        long jittered = (long) (baseDelay * Math.pow(3, n) * scaleFactor);

        // The larger of the computed delay and elapsed is capped at maxDelay, so maxDelay is the
        // upper bound for every attempt.
        long delay = Math.min(Math.max(jittered, elapsed), config.maxDelay);
        return delay;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other instanceof SchedulerConfig) {
            SchedulerConfig that = (SchedulerConfig) other;
            if (!this.clock.equals(that.clock)
                    || !this.values.equals(that.values)) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Mixes both field hashes, consistent with equals.
        return ((clock.hashCode() ^ 0xF4243) * 1000003)
                ^ values.hashCode();
    }

    @Override
    public final String toString() {
        return "SchedulerConfig{"
                + "clock=" + clock + ", "
                + "values=" + values
                + "}";
    }
}
