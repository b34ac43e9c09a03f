package jp.ralvovik.app;

import app.base.JsonSettings;

import app.logging.AppLogger;

import app.settings.AppSettings;

import java.io.File;

import org.json.JSONObject;

/**
 * Holds the app settings of the activity, read from appsettings.json (the file AppSettings.saveNow
 * writes, next to the files folder), and the straddle choice of the order screens. The straddle
 * flags start from the saved "straddle" setting (1 on, 2 off) and then follow the switches of the
 * screens for as long as the activity lives.
 */
public final class FXManager {
	private static final String TAG = "FXManager";
	private static final String SETTINGS_FILE = "appsettings.json";

	private final AppSettings mAppSettings;
	private boolean mOrderStraddle;
	private boolean mQuickOrderStraddle;

	/**
	 * With no file yet (first start) the settings start empty and no version notice is due. A
	 * file that cannot be read starts them empty too, and the error is kept for the notice
	 * "settings were reset".
	 */
	public FXManager(MainActivity activity) {
		String dir = activity.getFilesDir().getPath().replaceFirst("/files", "");
		File file = new File(dir, SETTINGS_FILE);
		JSONObject readData = null;
		Exception readError = null;
		boolean firstStart = !file.exists();
		if (!firstStart) {
			try {
				readData = JsonSettings.readJsonFile(file, TAG);
			} catch (Exception e) {
				AppLogger.errorWithThrowable(TAG, "failed to read " + SETTINGS_FILE, e);
				readError = e;
			}
		}
		mAppSettings = new AppSettings(activity, readData, null, readError, firstStart);
		boolean straddle = mAppSettings.getInt(2, "straddle") == 1;
		mOrderStraddle = straddle;
		mQuickOrderStraddle = straddle;
	}

	public AppSettings getAppSettings() {
		return mAppSettings;
	}

	public boolean getOrderStraddle() {
		return mOrderStraddle;
	}

	public void setOrderStraddle(boolean straddle) {
		mOrderStraddle = straddle;
	}

	public boolean getQuickOrderStraddle() {
		return mQuickOrderStraddle;
	}

	public void setQuickOrderStraddle(boolean straddle) {
		mQuickOrderStraddle = straddle;
	}
}
