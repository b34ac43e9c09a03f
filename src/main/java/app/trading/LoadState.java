/*
 * Mutable load holder that starts with status 0, no payload and an empty chart snapshot.
 */
package app.trading;

import chart.ChartSnapshot;

public final class LoadState {
    public int status = 0;
    public Object payload = null;
    public ChartSnapshot data = new ChartSnapshot();
}
