package jp.ralvovik.v2.base.network;

/**
 * Told by ConnectivityReceiver which kind of network became active: WiFi, any other type (mobile),
 * or none (offline).
 */
public interface OnNetworkStateChangedListener {

	public void onChangedToWifi();

	public void onChangedToMobile();

	public void onChangedToOffline();
}
