/*
 * Turns connectivity change broadcasts into one of three callbacks by checking the currently
 * active network: Wi-Fi, any other connected type reported as mobile, or none. Each outcome is
 * logged under TAG and forwarded to the listener given to the constructor, which may be null.
 */
package jp.ralvovik.v2.base.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.logging.AppLogger;

public class ConnectivityReceiver extends BroadcastReceiver {
	private OnNetworkStateChangedListener callback;
	
	/**
	 * @param l 指定したいCallbackのインスタンス
	 */
	public ConnectivityReceiver(OnNetworkStateChangedListener l) {
		callback = l;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context
        		.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Queried fresh on each broadcast; the intent's own extras are not read.
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();

		// ネットワークの接続状況からどれに繋がったか判定します
		if (networkInfo != null &&
				networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			AppLogger.info(TAG, "changed to WiFi.");
			if (callback != null) {
				 callback.onChangedToWifi();
			}
		} else if (networkInfo != null) {
			AppLogger.info(TAG, "changed to Mobile.");
			if (callback != null) {
				callback.onChangedToMobile();
			}
		} else {
			AppLogger.info(TAG, "changed to Offline.");
			if (callback != null) {
				callback.onChangedToOffline();
			}
		}

	}
	
    private static final String TAG = "ConnectivityReceiver";
}
