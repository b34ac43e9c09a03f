package jp.ralvovik.app;

import android.app.Application;

import app.logging.AppLogger;

import app.trading.AppConfig;
import app.trading.NewsSource;
import app.trading.QuoteSource;
import app.trading.CashFlowType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.ralvovik.ui.ChooserOption;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.ui.login.LoginContentLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The application the manifest names. At start it fills AppConfig from the app's settings file
 * (assets/app_config.json): company, channel, server URLs, keys, links and the typed values the
 * screens cast (economicCalendarType, informationVendor, importance, cashFlowType,
 * displayCurrencyPair, excludeMenu, excludeMenuInApp, pushNotificationSounds). The Java system
 * property fx.server.url, when set, takes the place of the server the file names (the base of its
 * pullServerURL) in every URL of the file; the websocket URLs get it with the ws scheme. It also
 * keeps the login layout and the content layout that MainActivity hands over while a login is in
 * progress.
 */
public class MainApplication extends Application {
	private static final String TAG = "MainApplication";
	private static final String CONFIG_FILE = "app_config.json";
	private static final String SERVER_URL_PROPERTY = "fx.server.url";

	private LoginContentLayout mLoginContentLayout;
	private BaseContentGroupLayout mContentGroupLayout;

	@Override
	public void onCreate() {
		super.onCreate();
		loadConfig();
	}

	/**
	 * Reads the settings file into AppConfig.cache. A file that cannot be read leaves AppConfig
	 * empty and is logged; the requests then fail with the missing URL.
	 */
	private void loadConfig() {
		JSONObject json;
		try {
			json = new JSONObject(readAsset(CONFIG_FILE));
		} catch (IOException | JSONException e) {
			AppLogger.errorWithThrowable(TAG, "failed to read " + CONFIG_FILE, e);
			return;
		}
		HashMap cache = AppConfig.cache;
		cache.clear();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// A value of the wrong form is left out (and logged); the other keys still load.
			try {
				cache.put(key, toConfigValue(key, json.get(key)));
			} catch (JSONException | ClassCastException | IllegalArgumentException e) {
				AppLogger.errorWithThrowable(TAG, "bad value of " + key + " in " + CONFIG_FILE, e);
			}
		}

		String serverUrl = System.getProperty(SERVER_URL_PROPERTY);
		String fileServerUrl = json.optString("pullServerURL");
		if (serverUrl != null && serverUrl.length() != 0 && fileServerUrl.length() != 0) {
			String fileWsUrl = fileServerUrl.replaceFirst("^http", "ws");
			String wsUrl = serverUrl.replaceFirst("^http", "ws");
			for (Object key : new ArrayList<Object>(cache.keySet())) {
				Object value = cache.get(key);
				if (!(value instanceof String)) {
					continue;
				}
				String url = (String) value;
				if (url.startsWith(fileServerUrl)) {
					cache.put(key, serverUrl + url.substring(fileServerUrl.length()));
				} else if (url.startsWith(fileWsUrl)) {
					cache.put(key, wsUrl + url.substring(fileWsUrl.length()));
				}
			}
		}
		AppLogger.info(TAG, "config loaded: pull=" + AppConfig.getString("pullServerURL"));
	}

	private String readAsset(String name) throws IOException {
		InputStream in = getAssets().open(name);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) >= 0) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * The values the screens cast to a type are built here; every other value is kept as the file
	 * gives it (text, boolean or number).
	 */
	private static Object toConfigValue(String key, Object value) throws JSONException {
		switch (key) {
		case "economicCalendarType":
			return QuoteSource.valueOf((String) value);
		case "informationVendor": {
			JSONArray array = (JSONArray) value;
			NewsSource[] vendors = new NewsSource[array.length()];
			for (int i = 0; i < array.length(); i++) {
				vendors[i] = NewsSource.valueOf(array.getString(i));
			}
			return vendors;
		}
		case "importance": {
			JSONObject object = (JSONObject) value;
			HashMap<String, String> labels = new HashMap<>();
			Iterator<String> levels = object.keys();
			while (levels.hasNext()) {
				String level = levels.next();
				labels.put(level, object.getString(level));
			}
			return labels;
		}
		case "cashFlowType": {
			JSONArray array = (JSONArray) value;
			CashFlowType[] types = new CashFlowType[array.length()];
			for (int i = 0; i < array.length(); i++) {
				types[i] = CashFlowType.valueOf(array.getString(i));
			}
			return types;
		}
		case "displayCurrencyPair": {
			JSONArray array = (JSONArray) value;
			int[] codes = new int[array.length()];
			for (int i = 0; i < array.length(); i++) {
				codes[i] = array.getInt(i);
			}
			return codes;
		}
		case "excludeMenu":
		case "excludeMenuInApp": {
			JSONArray array = (JSONArray) value;
			String[] names = new String[array.length()];
			for (int i = 0; i < array.length(); i++) {
				names[i] = array.getString(i);
			}
			return names;
		}
		case "pushNotificationSounds": {
			// Each entry: the code stored in the push settings, the raw resource name of the sound
			// and the label shown in the chooser.
			JSONArray array = (JSONArray) value;
			ChooserOption[] sounds = new ChooserOption[array.length()];
			for (int i = 0; i < array.length(); i++) {
				JSONObject sound = array.getJSONObject(i);
				sounds[i] = new ChooserOption(sound.getInt("value"), sound.getString("sound"), sound.getString("label"));
			}
			return sounds;
		}
		default:
			return value;
		}
	}

	/**
	 * The settings are read from the app's files when the activity is created.
	 */
	public FXManager createFxManager(MainActivity activity) {
		return new FXManager(activity);
	}

	public void setLoginContentLayout(LoginContentLayout layout) {
		this.mLoginContentLayout = layout;
	}

	public LoginContentLayout getLoginContentLayout() {
		return this.mLoginContentLayout;
	}

	public void setContentGroupLayout(BaseContentGroupLayout layout) {
		this.mContentGroupLayout = layout;
	}

	public BaseContentGroupLayout getContentGroupLayout() {
		return this.mContentGroupLayout;
	}
}
