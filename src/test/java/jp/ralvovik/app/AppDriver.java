package jp.ralvovik.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.v2.ui.rate.RateContentLayout;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import stubserver.TradingStubServer;

/**
 * Test support: the stand-in server on a free loopback port, the app pointed at it through the
 * {@code fx.server.url} setting, and MainActivity started as the program starts. Test classes
 * that use it carry {@code @LazyApplication(LazyApplication.LazyLoad.ON)}, so that MainApplication
 * is made after the setting is in place.
 */
public final class AppDriver implements AutoCloseable {
	public final TradingStubServer server;
	public MainActivity activity;
	private ActivityController<MainActivity> controller;

	public AppDriver() throws Exception {
		server = TradingStubServer.start(0);
		System.setProperty("fx.server.url", server.baseUrl);
	}

	public MainActivity start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		return activity;
	}

	/**
	 * Opens the account demo/demo1234 with 3,000,000 yen on the stand-in and starts the app;
	 * returns whether the rate list (the first screen) opened within timeoutMs.
	 */
	public boolean startAtRateList(long timeoutMs) {
		server.openAccount("demo", "demo1234", 3_000_000);
		start();
		return runUntil(() -> !shown(RateContentLayout.class).isEmpty(), timeoutMs);
	}

	/** Lets ms of real time pass for the network threads, running the main looper meanwhile. */
	public void run(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
			shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
		}
	}

	/** Runs until the condition holds, at most timeoutMs; returns whether it held. */
	public boolean runUntil(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			run(50);
		}
		return true;
	}

	/** Taps the side menu's item of the given screen (a ScreenId), as a user does. */
	public void openFromMenu(int screenId) {
		ListView menu = ((StickyListHeadersListView) activity.findViewById(R.id.list)).getWrappedList();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (menu.getAdapter().getItemId(i) == screenId) {
				menu.performItemClick(null, i, screenId);
				run(100);
				return;
			}
		}
		throw new AssertionError("no menu item for screen " + screenId);
	}

	/**
	 * On the shown login screen, types the id and password and taps the login button; waits until
	 * the login's progress dialog has gone (at most 20 s) and returns whether the login screen has
	 * gone too (false: the login failed, its error dialog is the latest dialog).
	 */
	public boolean login(String loginId, String password) {
		if (!runUntil(() -> activity.findViewById(R.id.login_button) != null, 10000)) {
			return false;
		}
		((EditText) activity.findViewById(R.id.login_user_id)).setText(loginId);
		((EditText) activity.findViewById(R.id.login_password)).setText(password);
		activity.findViewById(R.id.login_button).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		runUntil(() -> progress == null || !progress.isShowing(), 20000);
		run(100);
		return activity.findViewById(R.id.login_button) == null;
	}

	/** The shown views of the activity's window that are of the given type, in tree order. */
	public <T extends View> List<T> shown(Class<T> type) {
		List<T> found = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), type, found);
		return found;
	}

	/** The text of every shown TextView of the activity's window, in tree order. */
	public List<String> shownTexts() {
		List<String> texts = new ArrayList<>();
		for (TextView view : shown(TextView.class)) {
			texts.add(view.getText().toString());
		}
		return texts;
	}

	private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), type, found);
			}
		}
	}

	/** Posts a JSON body to the stand-in at path, as the app's client does; returns its JSON reply. */
	public JSONObject post(String path, JSONObject body) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl + path).openConnection();
		http.setRequestMethod("POST");
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		try (OutputStream out = http.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = http.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	private String standInSession;

	/**
	 * Asks the stand-in's service (a path under /condor-server-ws/services/) in a session of its
	 * own as demo/demo1234, apart from the app's; a business error fails the test.
	 */
	public JSONObject standIn(String service, JSONObject body) throws Exception {
		if (standInSession == null) {
			standInSession = standInReply("loginService/login", new JSONObject().put("companyId", "1").put("channel", "1")
					.put("locale", "1").put("loginId", "demo").put("password", "demo1234"))
					.getJSONObject("userInfoDto").getString("sessionId");
		}
		return standInReply(service, body.put("sessionId", standInSession));
	}

	private JSONObject standInReply(String service, JSONObject body) throws Exception {
		JSONObject reply = post("/condor-server-ws/services/" + service, body);
		if (reply.has("result")) {
			throw new AssertionError(reply.toString());
		}
		return reply;
	}

	@Override
	public void close() {
		// The activity is ended as the system ends it, so that its client's threads stop and
		// reach no later test's server.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		System.clearProperty("fx.server.url");
		server.stop();
	}

	/** Waits (at most timeoutMs) until the app starts another activity (a browser, a viewer); its intent, or null. */
	public android.content.Intent startedActivity(long timeoutMs) {
		android.content.Intent[] started = new android.content.Intent[1];
		runUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null, timeoutMs);
		return started[0];
	}

	/**
	 * Waits (at most timeoutMs) until a showing dialog has a text containing the given text;
	 * returns that dialog (its buttons: R.id.btn_ok, R.id.btn_confirm_ok), or null.
	 */
	public Dialog dialogWith(String text, long timeoutMs) {
		Dialog[] found = new Dialog[1];
		runUntil(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				List<TextView> views = new ArrayList<>();
				if (d.isShowing()) {
					collect(d.getWindow().getDecorView(), TextView.class, views);
				}
				for (TextView v : views) {
					if (v.getText().toString().contains(text)) {
						found[0] = d;
						return true;
					}
				}
			}
			return false;
		}, timeoutMs);
		return found[0];
	}
}
