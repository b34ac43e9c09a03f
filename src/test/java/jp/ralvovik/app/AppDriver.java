package jp.ralvovik.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.settings.AppSettings;
import app.webjs.WebAppBridge;
import jp.co.okasan_online.activefx.R;
import jp.ralvovik.v2.ui.order.confirm.OrderConfirmLayout;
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
		this(TradingStubServer.start(0), null);
	}

	/** The app pointed at a server already running at url (no stand-in of its own: server is null). */
	public AppDriver(String url) {
		this(null, url);
	}

	private AppDriver(TradingStubServer server, String url) {
		this.server = server;
		System.setProperty("fx.server.url", server != null ? server.baseUrl : url);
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

	/**
	 * Ends the activity as the system ends it (it saves the settings on its settings writer) and,
	 * once that writer has written them, starts the activity again.
	 */
	public MainActivity restart() {
		AppSettings saved = activity.getFXManager().getAppSettings();
		controller.pause().stop().destroy();
		AtomicBoolean written = new AtomicBoolean();
		saved.writeLooper.enqueue(() -> written.set(true));
		if (!runUntil(written::get, 5000)) {
			throw new AssertionError("the settings were not written");
		}
		return start();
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
		return shownIn(activity.getWindow().getDecorView(), type);
	}

	/** The shown views under root (itself included) that are of the given type, in tree order. */
	static <T extends View> List<T> shownIn(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		collect(root, type, found);
		return found;
	}

	/** The text of every shown TextView of the activity's window, in tree order. */
	public List<String> shownTexts() {
		return texts(activity.getWindow().getDecorView());
	}

	/** The text of every shown TextView under root (a dialog's window, a list row), in tree order. */
	public static List<String> texts(View root) {
		List<TextView> views = new ArrayList<>();
		collect(root, TextView.class, views);
		List<String> texts = new ArrayList<>();
		for (TextView view : views) {
			texts.add(view.getText().toString());
		}
		return texts;
	}

	/** Whether texts holds the wanted texts in this order (others may come between). */
	public static boolean containsInOrder(List<String> texts, String... wanted) {
		int at = 0;
		for (String text : texts) {
			if (at < wanted.length && text.equals(wanted[at])) {
				at++;
			}
		}
		return at == wanted.length;
	}

	/** Taps the shown view of the id, once it is shown (at most 5 s). */
	public void tap(int id) {
		View[] found = new View[1];
		boolean shown = runUntil(() -> {
			for (View view : shown(View.class)) {
				if (view.getId() == id) {
					found[0] = view;
					return true;
				}
			}
			return false;
		}, 5000);
		if (!shown) {
			throw new AssertionError("no shown view " + id);
		}
		found[0].performClick();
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

	/** A market order of lots (side "1" buy, "2" sell) for the stand-in's first symbol, made by standIn; its order id. */
	public String standInOrder(String side, int lots) throws Exception {
		String symbol = standIn("orderRuleService/getMarketCondition", new JSONObject())
				.getJSONArray("marketConditionDtos").getJSONObject(0).getString("symbolCode");
		return standIn("normalOrderService/executeNormalOrder", new JSONObject().put("inputOrderDto", new JSONObject()
				.put("symbolCode", symbol).put("side", side).put("orderQty", Integer.toString(lots)).put("orderType", "1")))
				.getString("orderId");
	}

	/** The account's cash as the stand-in holds it. */
	public long standInCash() throws Exception {
		return Long.parseLong(standIn("accountReferenceService/getAccountInfo", new JSONObject())
				.getJSONObject("accountMarginInfoDto").getString("cashAmount"));
	}

	/** The account's working orders as the stand-in holds them. */
	public JSONArray standInOpenOrders() {
		try {
			return standIn("orderSearchService/getOrderInfomationByCondition",
					new JSONObject().put("orderSearchConditionDto", new JSONObject().put("orderStatus", "1")))
					.getJSONArray("orderSearchDtos");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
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
		if (server != null) {
			server.stop();
		}
	}

	/** Taps the given child of a segmented group. */
	public void tapSegment(int groupId, int child) {
		((ViewGroup) activity.findViewById(groupId)).getChildAt(child).performClick();
		run(200);
	}

	/** The order screen's confirm button, then the confirmation screen's execute button; dismisses the done dialog. */
	public void executeOrder() {
		activity.findViewById(R.id.btn_order_confirm).performClick();
		if (!runUntil(() -> !shown(OrderConfirmLayout.class).isEmpty(), 5000)) {
			throw new AssertionError("no order confirmation");
		}
		activity.findViewById(R.id.order_confirm_execute_btn).performClick();
		Dialog done = dialogWith("完了", 10000);
		if (done == null) {
			throw new AssertionError("no completion dialog");
		}
		done.dismiss();
	}

	/**
	 * After login on the shown one-time-page screen (its message view messageId), taps its browser
	 * button and returns the page the browser is sent to, checking that it is the stand-in's
	 * one-time address.
	 */
	public String oneTimePage(int messageId) throws Exception {
		if (!runUntil(() -> activity.findViewById(messageId) != null, 5000)) {
			throw new AssertionError("screen not shown");
		}
		activity.findViewById(R.id.launch_browser_button).performClick();
		android.content.Intent browser = startedActivity(10000);
		if (browser == null || !android.content.Intent.ACTION_VIEW.equals(browser.getAction())) {
			throw new AssertionError("no browser started: " + browser);
		}
		String url = browser.getData().toString();
		if (!url.startsWith(server.baseUrl + "/onetime/")) {
			throw new AssertionError(url);
		}
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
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

	/** Taps the item showing the text in the shown popup window (a popover menu), once it is shown (at most 5 s). */
	public void tapPopoverItem(String text) {
		View[] item = new View[1];
		boolean shown = runUntil(() -> {
			PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
			if (popup != null && popup.isShowing() && popup.getContentView() != null) {
				for (TextView view : shownIn(popup.getContentView(), TextView.class)) {
					if (text.equals(view.getText().toString())) {
						item[0] = view;
						return true;
					}
				}
			}
			return false;
		}, 5000);
		if (!shown) {
			throw new AssertionError("no popover item " + text);
		}
		View clickable = item[0];
		while (!clickable.hasOnClickListeners() && clickable.getParent() instanceof View) {
			clickable = (View) clickable.getParent();
		}
		clickable.performClick();
		run(100);
	}

	/**
	 * Sends a request to the stand-in's service through the page bridge of the shown web page, as
	 * the app's page does, and waits (at most 10 s) for the page's responseReceived call; returns
	 * the reply and the error message it hands the page, decoded as the page decodes them (Base64
	 * of the URL-encoded text).
	 */
	public String[] pageRequest(WebView page, String id, String service, String params) {
		WebAppBridge bridge = (WebAppBridge) shadowOf(page).getJavascriptInterface("Android");
		bridge.sendRequest("/condor-server-ws/services/" + service, params, id);
		String end = "', '" + id + "');";
		if (!runUntil(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).endsWith(end), 10000)) {
			throw new AssertionError("no reply " + id + " to the page");
		}
		String call = shadowOf(page).getLastLoadedUrl();
		String[] args = call.substring("javascript:responseReceived('".length(), call.length() - end.length()).split("', '", -1);
		return new String[] {decode(args[0]), decode(args[1])};
	}

	private static String decode(String text) {
		return URLDecoder.decode(new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8), StandardCharsets.UTF_8);
	}

	// ---- a finger's touch (issue 16) ----

	/**
	 * Touches the middle of the view as a finger does: a touch down and up at that point of its
	 * window, which hands it to whichever view there takes it. The view must be on screen.
	 */
	public void touch(View view) {
		android.graphics.Rect onScreen = new android.graphics.Rect();
		if (!view.isShown() || !view.getGlobalVisibleRect(onScreen)) {
			throw new AssertionError("not on screen: " + view);
		}
		float x = onScreen.exactCenterX();
		float y = onScreen.exactCenterY();
		long down = android.os.SystemClock.uptimeMillis();
		android.view.MotionEvent event = android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
		view.getRootView().dispatchTouchEvent(event);
		event.recycle();
		run(50);
		event = android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y, 0);
		view.getRootView().dispatchTouchEvent(event);
		event.recycle();
		run(100);
	}
}
