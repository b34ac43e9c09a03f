package jp.ralvovik.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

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

	/**
	 * As run, but the frames come as the clock passes, as on a device, so that an animation started
	 * meanwhile (a price's flash) is seen midway; run lets Robolectric run each to its end at once.
	 */
	public void runFrameByFrame(long ms) {
		ShadowChoreographer.setPaused(true);
		try {
			run(ms);
		} finally {
			ShadowChoreographer.setPaused(false);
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

	/**
	 * Taps the side menu's item of the given screen (a ScreenId), as a user does: opens the menu
	 * when it is closed (the top bar's menu button on a root screen, else a drag from the left
	 * edge), swipes the menu list until the item's row lies wholly in sight below the list's
	 * sticky header, and taps the row.
	 */
	public void openFromMenu(int screenId) {
		if (!activity.mMenuDrawer.menuVisible) {
			openMenu();
		}
		StickyListHeadersListView sticky = (StickyListHeadersListView) activity.findViewById(R.id.list);
		ListView menu = sticky.getWrappedList();
		int position = -1;
		for (int i = 0; i < menu.getAdapter().getCount() && position < 0; i++) {
			if (menu.getAdapter().getItemId(i) == screenId) {
				position = i;
			}
		}
		if (position < 0) {
			throw new AssertionError("no menu item for screen " + screenId);
		}
		row(menu, position);
		// The sticky header lies over the list's top: the row must lie below it.
		View header = ReflectionHelpers.getField(sticky, "mHeader");
		for (int tries = 0; tries < 5 && header != null && header.isShown(); tries++) {
			View row = rowAt(menu, position);
			int[] headerAt = new int[2];
			int[] rowTop = new int[2];
			header.getLocationInWindow(headerAt);
			row.getLocationInWindow(rowTop);
			int covered = headerAt[1] + header.getHeight() - rowTop[1];
			if (covered <= 0 || !menu.canScrollVertically(-1)) {
				break;
			}
			swipe(menu, -covered);
		}
		tap(rowAt(menu, position));
		run(100);
	}

	/**
	 * The row of the list at position (as the list's adapter counts), once the list has been
	 * swiped until it is laid out and lies wholly in sight; fails when it does not come into sight.
	 */
	public View row(ListView list, int position) {
		for (int page = 0; page < 50 && rowAt(list, position) == null; page++) {
			swipe(list, (position < list.getFirstVisiblePosition() ? -1 : 1) * list.getHeight());
		}
		View row = rowAt(list, position);
		if (row == null) {
			throw new AssertionError("row " + position + " of " + describe(list) + " does not come into sight");
		}
		intoView(row);
		return rowAt(list, position);
	}

	/** The laid out row of the list at position, or null. */
	private static View rowAt(ListView list, int position) {
		int first = list.getFirstVisiblePosition();
		return position >= first && position - first < list.getChildCount() ? list.getChildAt(position - first) : null;
	}

	/**
	 * Opens the closed side menu as a user does: taps the top bar's menu button on a root screen
	 * (elsewhere that button goes back), else drags the content from the window's left edge to the
	 * right; waits (at most 5 s) until the menu is open.
	 */
	public void openMenu() {
		View button = null;
		if (activity.mContentGroupLayout != null) {
			jp.ralvovik.v2.base.BaseContentGroupLayout shown = activity.mContentGroupLayout.getCurrentDisplayContent();
			if (shown.isRoot() && shown.getTopBar() != null) {
				button = shown.getTopBar().findViewById(R.id.btn_left);
			}
		}
		if (button != null && button.isShown() && onScreen(button)) {
			tap(button);
		} else {
			View root = activity.getWindow().getDecorView();
			gesture(root, 2, root.getHeight() / 2, root.getWidth() * 2 / 3, 0, null);
		}
		if (!runUntil(() -> activity.mMenuDrawer.opened, 5000)) {
			throw new AssertionError("the side menu did not open");
		}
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
		tap(intoView(activity.findViewById(R.id.login_button)));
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
		tap(intoView(found[0]));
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
		tap(intoView(((ViewGroup) activity.findViewById(groupId)).getChildAt(child)));
		run(200);
	}

	/** The order screen's confirm button, then the confirmation screen's execute button; dismisses the done dialog. */
	public void executeOrder() {
		tap(intoView(activity.findViewById(R.id.btn_order_confirm)));
		if (!runUntil(() -> !shown(OrderConfirmLayout.class).isEmpty(), 5000)) {
			throw new AssertionError("no order confirmation");
		}
		tap(intoView(activity.findViewById(R.id.order_confirm_execute_btn)));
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
		tap(intoView(activity.findViewById(R.id.launch_browser_button)));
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

	/**
	 * Waits (at most timeoutMs) until the app starts another activity (a browser, a viewer); its intent, or null.
	 * The system's notification permission request, which the app makes at its start, is passed over.
	 */
	public android.content.Intent startedActivity(long timeoutMs) {
		android.content.Intent[] started = new android.content.Intent[1];
		runUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null
				&& !"android.content.pm.action.REQUEST_PERMISSIONS".equals(started[0].getAction()), timeoutMs);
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
		tap(intoView(clickable));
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

	// ---- steps: what a user does, as a finger does it (the start command's -Dsteps, see AppLauncher) ----

	/** Runs the comma-separated steps in order, 500 ms after each. */
	public void steps(String steps) {
		for (String step : splitSteps(steps)) {
			step(step);
			run(500);
		}
	}

	/** The steps of a comma-separated list (a bare number belongs to the step before it: drag:ID=DX,DY). */
	public static List<String> splitSteps(String steps) {
		List<String> list = new ArrayList<>();
		for (String piece : steps.split(",")) {
			piece = piece.trim();
			if (piece.matches("-?\\d+") && !list.isEmpty()) {
				list.set(list.size() - 1, list.get(list.size() - 1) + "," + piece);
			} else if (!piece.isEmpty()) {
				list.add(piece);
			}
		}
		return list;
	}

	/** One step: tap:VIEW, type:VIEW=TEXT, drag:VIEW=DX,DY, back, restart or wait:MS (VIEW as find takes it). */
	public void step(String step) {
		int colon = step.indexOf(':');
		String verb = colon < 0 ? step : step.substring(0, colon);
		String arg = colon < 0 ? "" : step.substring(colon + 1);
		int eq = arg.indexOf('=');
		switch (verb) {
		case "tap":
			tap(intoView(find(arg)));
			break;
		case "type": {
			View view = intoView(find(arg.substring(0, Math.max(0, eq))));
			if (eq < 0 || !(view instanceof TextView)) {
				throw new IllegalArgumentException("type needs ID=TEXT of a text field: " + step);
			}
			view.requestFocus();
			((TextView) view).setText(arg.substring(eq + 1));
			break;
		}
		case "drag": {
			String[] d = arg.substring(eq + 1).split(",");
			View view = intoView(find(arg.substring(0, Math.max(0, eq))));
			int[] xy = middle(view);
			gesture(view.getRootView(), xy[0], xy[1], Integer.parseInt(d[0].trim()), Integer.parseInt(d[1].trim()), null);
			break;
		}
		case "back":
			pressBack();
			break;
		case "restart":
			restart();
			runUntil(() -> activity.mContentGroupLayout != null, 30000);
			break;
		case "wait":
			run(Long.parseLong(arg.trim()));
			break;
		default:
			throw new IllegalArgumentException("unknown step: " + step);
		}
	}

	/**
	 * ID (a view of that id, or of that class as printed: ImageButton), ID~TEXT (one whose text or
	 * a text inside it contains TEXT) or ~TEXT (one whose own text contains TEXT), each with @N for
	 * the N-th (from 0): the first such view on screen, from the frontmost window. When none is,
	 * the scrolling lists and views on screen are swiped a page at a time, down to their end and
	 * back up to their top, until one is.
	 */
	public View find(String spec) {
		int index = 0;
		if (spec.matches(".*@\\d+")) {
			index = Integer.parseInt(spec.substring(spec.lastIndexOf('@') + 1));
			spec = spec.substring(0, spec.lastIndexOf('@'));
		}
		int tilde = spec.indexOf('~');
		String id = tilde >= 0 ? spec.substring(0, tilde) : spec;
		String text = tilde >= 0 ? spec.substring(tilde + 1) : null;
		List<View> found = matches(id, text);
		List<View> scrollers = new ArrayList<>();
		for (View view : onScreen()) {
			if (view.canScrollVertically(1) || view.canScrollVertically(-1)) {
				scrollers.add(view);
			}
		}
		for (View scroller : scrollers) {
			for (int direction = 1; direction >= -1 && found.size() <= index; direction -= 2) {
				for (int page = 0; page < 50 && found.size() <= index && scroller.canScrollVertically(direction); page++) {
					swipe(scroller, direction * scroller.getHeight());
					found = matches(id, text);
				}
			}
		}
		if (found.size() <= index) {
			throw new IllegalArgumentException("no shown view " + spec + "@" + index + " (" + found.size() + " found)");
		}
		return found.get(index);
	}

	private List<View> matches(String id, String text) {
		List<View> found = new ArrayList<>();
		for (View view : onScreen()) {
			if (id.isEmpty() ? text != null && view instanceof TextView && ((TextView) view).getText().toString().contains(text)
					: (id.equals(idName(view)) || id.equals(view.getClass().getSimpleName())) && (text == null || texts(view).stream().anyMatch(t -> t.contains(text)))) {
				found.add(view);
			}
		}
		return found;
	}

	/** The views on screen, the frontmost window's first, each window's in tree order. */
	public List<View> onScreen() {
		List<View> views = new ArrayList<>();
		List<View> roots = windowRoots();
		for (int i = roots.size() - 1; i >= 0; i--) {
			for (View view : shownIn(roots.get(i), View.class)) {
				if (onScreen(view)) {
					views.add(view);
				}
			}
		}
		return views;
	}

	/**
	 * Swipes the scrolling lists and views that hold the view until it lies wholly in them (its
	 * top at theirs when it is taller); returns the view.
	 */
	public View intoView(View view) {
		for (View scroller = view; scroller.getParent() instanceof View; ) {
			scroller = (View) scroller.getParent();
			if (!scroller.canScrollVertically(1) && !scroller.canScrollVertically(-1)) {
				continue;
			}
			for (int tries = 0; tries < 10; tries++) {
				int[] port = new int[2];
				int[] at = new int[2];
				scroller.getLocationInWindow(port);
				view.getLocationInWindow(at);
				int top = at[1] - port[1] - scroller.getPaddingTop();
				int bottom = at[1] + view.getHeight() - port[1] - scroller.getHeight() + scroller.getPaddingBottom();
				int dy = top < 0 ? top : Math.max(0, Math.min(top, bottom));
				if (dy == 0) {
					break;
				}
				swipe(scroller, dy);
				int[] now = new int[2];
				view.getLocationInWindow(now);
				if (now[1] == at[1]) {
					break;
				}
			}
		}
		return view;
	}

	/**
	 * A finger swipe over the scroller that shows what lies dy px further down (up, when negative),
	 * at most two thirds of the part on screen.
	 */
	private void swipe(View scroller, int dy) {
		android.graphics.Rect shown = new android.graphics.Rect();
		scroller.getGlobalVisibleRect(shown);
		int slop = android.view.ViewConfiguration.get(scroller.getContext()).getScaledTouchSlop();
		int move = Integer.signum(dy) * (Math.min(Math.abs(dy), shown.height() * 2 / 3) + slop);
		gesture(scroller.getRootView(), shown.centerX(), shown.centerY() + move / 2, 0, -move, null);
	}

	/**
	 * A touch down and up at the view's middle, sent through its window. Fails, naming the view,
	 * when the view has no room to be touched: its middle not in its visible area in the window
	 * (none when it is 0 px high or wide or lies outside the window), or the touch taken by another
	 * view that lies over it (then the touch is cancelled).
	 */
	public void tap(View view) {
		tapInWindow(view);
	}

	/**
	 * As tap, for a view of any window (a test's bare activity or dialog, with no AppDriver):
	 * a touch down and up at the view's middle, sent through its window, failing as tap fails.
	 */
	public static void tapInWindow(View view) {
		int[] xy = middle(view);
		android.graphics.Rect shown = new android.graphics.Rect();
		if (!view.getGlobalVisibleRect(shown) || !shown.contains(xy[0], xy[1])) {
			throw new AssertionError("no room to tap " + describe(view) + ": its middle " + xy[0] + "," + xy[1]
					+ " is not in its visible area " + (shown.isEmpty() ? "(none)" : shown.toShortString()));
		}
		gesture(view.getRootView(), xy[0], xy[1], 0, 0, view);
	}

	private static String describe(View view) {
		String id = idName(view);
		return view.getClass().getSimpleName() + (id != null ? " #" + id : "") + " " + texts(view);
	}

	/** Whether view is outer or lies inside it. */
	private static boolean within(View view, View outer) {
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v == outer) {
				return true;
			}
		}
		return false;
	}

	private static int[] middle(View view) {
		int[] xy = new int[2];
		view.getLocationInWindow(xy);
		return new int[] {xy[0] + view.getWidth() / 2, xy[1] + view.getHeight() / 2};
	}

	/**
	 * A finger put down on the window at x, y (in the window), moved by dx, dy in small steps,
	 * held still and lifted (no fling); with no move, a tap. When tapped is given, a touch that
	 * another view takes (one neither inside tapped nor holding it) is cancelled and fails.
	 */
	private static void gesture(View root, int x, int y, int dx, int dy, View tapped) {
		long down = SystemClock.uptimeMillis();
		touch(root, down, MotionEvent.ACTION_DOWN, x, y);
		// The view that took the touch: the end of the chain of touch targets from the root.
		View taker = root;
		for (Object target; taker instanceof ViewGroup && (target = ReflectionHelpers.getField(taker, "mFirstTouchTarget")) != null; ) {
			taker = ReflectionHelpers.getField(target, "child");
		}
		if (tapped != null && !within(taker, tapped) && !within(tapped, taker)) {
			touch(root, down, MotionEvent.ACTION_CANCEL, x, y);
			throw new AssertionError("no room to tap " + describe(tapped) + ": the touch at " + x + "," + y + " went to " + describe(taker));
		}
		int moves = dx == 0 && dy == 0 ? 0 : 10;
		for (int i = 1; i <= moves; i++) {
			tick(16);
			touch(root, down, MotionEvent.ACTION_MOVE, x + dx * i / moves, y + dy * i / moves);
		}
		tick(moves == 0 ? 50 : 200);
		if (moves > 0) {
			// The finger held still reports its place once more, so a scroller's velocity tracker
			// sees it stopped (Robolectric's does not see the hold by itself, and a ScrollView's
			// fling, which moves only as frames are drawn, would eat the next tap).
			touch(root, down, MotionEvent.ACTION_MOVE, x + dx, y + dy);
		}
		touch(root, down, MotionEvent.ACTION_UP, x + dx, y + dy);
		tick(300);
	}

	/**
	 * Runs the main looper for ms of its time, each task due taking 1 ms as on a device, so that
	 * an animation that posts itself again at once (a list's drop or drag scroll) comes to its end.
	 */
	private static void tick(long ms) {
		ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
		for (long i = 0; i < ms; i++) {
			for (int n = 0; n < 20 && !looper.isIdle(); n++) {
				looper.runOneTask();
			}
			ShadowSystemClock.advanceBy(1, TimeUnit.MILLISECONDS);
		}
	}

	private static void touch(View root, long downTime, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		root.dispatchTouchEvent(event);
		event.recycle();
	}

	private void pressBack() {
		List<View> roots = windowRoots();
		View front = roots.get(roots.size() - 1);
		for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
			KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
			if (front == activity.getWindow().getDecorView()) {
				activity.dispatchKeyEvent(key);
			} else {
				front.dispatchKeyEvent(key);
			}
		}
	}

	/** The root views of the windows on screen, back to front (the activity first). */
	@SuppressWarnings("unchecked")
	public List<View> windowRoots() {
		List<View> roots = new ArrayList<>();
		Object global = ReflectionHelpers.callStaticMethod(WindowManagerGlobal.class, "getInstance");
		for (View root : new ArrayList<>((List<View>) ReflectionHelpers.getField(global, "mViews"))) {
			if (root.getVisibility() == View.VISIBLE) {
				roots.add(root);
			}
		}
		View decor = activity.getWindow().getDecorView();
		roots.remove(decor);
		roots.add(0, decor);
		return roots;
	}

	/** Whether a shown view (of shownIn) is on screen: not in the closed side menu, not outside its window. */
	public boolean onScreen(View view) {
		// The side menu lies under the content while it is closed.
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.getId() == R.id.md__menu && !activity.mMenuDrawer.menuVisible) {
				return false;
			}
		}
		View root = view.getRootView();
		if (root.getWidth() > 0 && view.getWidth() > 0 && view.getHeight() > 0) {
			return view.getGlobalVisibleRect(new android.graphics.Rect());
		}
		return true;
	}

	/** The view's id as its resource entry name, or null. */
	public static String idName(View view) {
		int id = view.getId();
		if (id == View.NO_ID || (id >>> 24) == 0) {
			return null;
		}
		try {
			return view.getResources().getResourceEntryName(id);
		} catch (android.content.res.Resources.NotFoundException e) {
			return null;
		}
	}

	/**
	 * What left the app since the last call: "intent ACTION DATA" for each activity it started (a
	 * browser, a viewer), then "toast TEXT" for each toast it showed.
	 */
	public List<String> leftTheApp() {
		List<String> lines = new ArrayList<>();
		for (android.content.Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
			lines.add("intent " + intent.getAction() + " " + intent.getData());
		}
		List<Toast> toasts = shadowOf(activity.getApplication()).getShownToasts();
		for (Toast toast : toasts.subList(toastsSeen, toasts.size())) {
			lines.add("toast " + (toast.getView() != null ? String.join(" ", texts(toast.getView())) : ReflectionHelpers.getField(shadowOf(toast), "text")));
		}
		toastsSeen = toasts.size();
		return lines;
	}

	private int toastsSeen;
}
