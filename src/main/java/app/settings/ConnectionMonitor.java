/*
 * Classifies current connectivity as offline, Wi-Fi or another network from the
 * ConnectivityManager's active network. checkStatus is static and reads or writes none of the
 * instance fields, which callers keep themselves.
 */
package app.settings;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.logging.TimerHandle;

public final class ConnectionMonitor {
    public TimerHandle timer = null;
    public boolean retryPending = false;
    public Runnable onChange = null;
    // last network type seen by checkStatus (0 before the first check)
    public int status = 0;

    // 1: offline, 2: connected via Wi-Fi, 3: connected via another network
    public static int checkStatus(Context context) {
        boolean connected = false;
        NetworkInfo currentNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A missing active network, or one that is not yet connected, counts as offline.
        if (currentNetworkInfo != null && currentNetworkInfo.isConnected()) {
            connected = true;
        }
        if (!connected) {
            return 1;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Type 1 is ConnectivityManager.TYPE_WIFI, so any other connected type, such as mobile,
        // yields 3.
        boolean wifi = activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.getType() == 1;
        return !wifi ? 3 : 2;
    }
}
