/*
 * Waits for a delay that grows with a count, then runs a RateUpdateTask on the thread that called
 * schedule. schedule locks the attached view, looks up the delay in delayRules and starts a Timer
 * whose DelayedPost posts the update through a Handler. While timer is non-null, further schedule
 * calls do nothing.
 */
package app.logging;

import android.os.Handler;

import java.util.Timer;

import jp.ralvovik.v2.util.Tuple2;
import app.range.NumberProgression;
import app.range.NumberRange;

import jp.ralvovik.ui.RateButtonView;

public final class RateController {
    public SyncCrossLineListener view;
    public Timer timer;
    /**
     * Each rule maps an inclusive count range to a delay in milliseconds. The range 1–99 waits
     * 500, each further hundred adds 100, and 1000 and above wait 1500.
     */
    public final Tuple2[] delayRules = {new Tuple2(new NumberRange(1, 99), 500L), new Tuple2(new NumberRange(100, 199), 600L), new Tuple2(new NumberRange(200, 299), 700L), new Tuple2(new NumberRange(300, 399), 800L), new Tuple2(new NumberRange(400, 499), 900L), new Tuple2(new NumberRange(500, 599), 1000L), new Tuple2(new NumberRange(600, 699), 1100L), new Tuple2(new NumberRange(700, 799), 1200L), new Tuple2(new NumberRange(800, 899), 1300L), new Tuple2(new NumberRange(900, 999), 1400L), new Tuple2(new NumberRange(1000, Integer.MAX_VALUE), 1500L)};

    public final void schedule(int count) {
        if (this.timer != null) {
            return;
        }
        SyncCrossLineListener syncCrossLineListener = this.view;
        if (syncCrossLineListener != null) {
            ((RateButtonView) syncCrossLineListener).lockListener.onLock();
        }
        Tuple2[] rules = this.delayRules;
        int length = rules.length;
        int index = 0;
        Tuple2 rule;
        // Find the first rule whose range contains the count.
        while (true) {
            if (index >= length) {
                rule = null;
                break;
            }
            rule = rules[index];
            NumberProgression range = (NumberRange) rule.first;
            if (range.first <= count && count <= range.last) {
                break;
            }
            index++;
        }
        // Example: a count of 250 falls in 200–299 and waits 700 ms. A count of zero or below
        // matches no rule and falls back to 500 ms.
        long delay = rule != null ? ((Number) rule.second).longValue() : 500L;
        RateUpdateTask rateUpdateTask = new RateUpdateTask(this);
        Timer timer = new Timer();
        // new Handler() binds to the calling thread's Looper, so schedule must run on a thread
        // that has one.
        Handler handler = new Handler();
        timer.schedule(new DelayedPost(timer, handler, rateUpdateTask), delay);
        this.timer = timer;
    }
}
