/*
 * Turns a generic event callback into one ChartRootView call, fixed by the action code given to
 * the constructor, so separate instances are needed to forward different kinds of events.
 */
package jp.ralvovik.v2.ui.newchart.chartViews;

import app.logging.Event;
import app.logging.EventListener;
import app.trading.KaikeiSummary;

public final class RootViewDispatcher implements EventListener {
    public final int action;
    public final ChartRootView rootView;

    public RootViewDispatcher(ChartRootView rootView, int action) {
        this.action = action;
        this.rootView = rootView;
    }

    @Override
    public final void onEvent(Event event) {
        // action selects which ChartRootView handler receives the event
        switch (this.action) {
            case 0:
                this.rootView.forwardResumeStatus(event);
                return;
            case 1:
                this.rootView.tick();
                return;
            case 2:
                this.rootView.forwardResumePosition(event);
                return;
            case 3:
                this.rootView.forwardResumeRate(event);
                return;
            default:
                // Any code other than 0 through 3 ignores the event and refreshes the orderable
                // lots from the login state's summary, cast to KaikeiSummary.
                this.rootView.displayOrderableLots((KaikeiSummary) this.rootView.raptor.loginState.summary);
                return;
        }
    }
}
