/*
 * Central per-session object. It owns the worker looper, the push connection, rate dispatch, the
 * login and refresh stores, the order and account handlers and the connection status. Request
 * builders choose a server URL from configuration by action name and login state, and add either
 * the session id or company fields. Work runs as tasks on the looper, and results come back
 * through EventRelay promises. connect() resets the request queue, opens a PushSession and starts
 * a chain of ServiceTask steps, while subscribers receive connection events through callbackQueue.
 */
package app.trading;

import android.os.SystemClock;

import app.logging.Event;
import app.logging.EventBus;
import app.logging.EventListener;
import app.logging.SyncBox;
import app.logging.Subscription;
import app.logging.ThreadLooper;
import app.net.RequestExecutor;
import state.Store;
import app.settings.RequestTask;
import app.task.PopoverSelectListener;
import app.session.SessionHolder;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 取引サーバーとのセッション、リクエストおよびプッシュ接続を管理します。
 */
public final class TradingClient {

	/**
	 * Worker looper; request, order, reconnect and teardown tasks are enqueued on it.
	 */
	public final ThreadLooper logger = new ThreadLooper("Raptor");
	
	/**
	 * Null while no push session is open; DisconnectTask clears it and connect() replaces it.
	 */
	public PushSession currentConnection = null;
	
	public final RateDispatcher connectionState = new RateDispatcher(this);
	
	public final SymbolTable symbolTable = new SymbolTable();

	public final Store loginState = new Store(this, 1);

	public LoginSession settings = new LoginSession();

	public final Store refreshState = new Store(this, 2);

	public final OrderLog reconnectState = new OrderLog(this);

	public final OrderBook orderEvents = new OrderBook(this);

	public final AccountController tradeEvents = new AccountController(this);

	public final AutoSettlementHandler marketEvents = new AutoSettlementHandler(this);

	public final OrderService orderService = new OrderService(this);

	public AgreementDocument sessionTimer;

	public final SessionHolder httpClient = new SessionHolder(this);

	public int retryCount = 0;

	/**
	 * Business days (SimpleDate) from the business day list.
	 */
	public List nyclDates = new ArrayList();

	/**
	 * Season type from the market status (summer time when 1).
	 */
	public int summerTimeType = 0;

	public final EventBus callbackQueue = new EventBus();

	public PasswordStatus loginInfo;

	public OrderLog loginSession;

	public DateTime serverTime = null;

	/**
	 * elapsedRealtime reading that pairs with serverTime; while it is null, getServerCalendar
	 * falls back to the device clock.
	 */
	public Long serverTimeBase = null;

	/**
	 * Read by subscribe to replay a "connected" event to late subscribers.
	 */
	public volatile boolean connected = false;

	public int requestCounter = 0;

	public final RequestQueue sessionState = new RequestQueue(this);

	public Scheduler pushClient;

	public int retryTimes = 0;

	public final SyncBox loggedInFlag = new SyncBox(Boolean.FALSE);

	public boolean initialized = false;

	/**
	 * Connection state: 2 while a push session is up, 5 after ConnectionTask 0, 4 after a failed
	 * login. ConnectionTask reconnects on resume from 2 and 5.
	 */
	public int state = 0;

	/**
	 * Login time from the server, and the monotonic time when the login completed.
	 */
	public DateTime loginTime = null;

	public long loginElapsedRealtime = 0L;

	/**
	 * Executes the request on the looper from startPos and routes its result to handler through
	 * RoutedCallback mode 8. The promise's receiver is a LayoutClickHandler built with the attempt
	 * number and the request.
	 */
	public final void requestWithRetry(HttpRequest request, EventRelay handler, int attempt, int startPos) {
		RequestExecutor.execute(request, logger, startPos).then(
				new RoutedCallback(handler, 8)).receiver = new LayoutClickHandler(this, handler, attempt, request, 0);
	}

	public final void connect() {

		// Resets the queue to ready and empty before the new session exists, undoing what
		// DisconnectTask left behind (busy and ready both false).
		this.sessionState.busy = false;
		this.sessionState.ready = true;
		this.sessionState.queue.clear();

		// A logged-in session passes the login id, otherwise the id is null; both receive the full
		// symbol array.
		this.currentConnection = settings.loggedIn
				? new PushSession(this, settings.loginId, this.symbolTable.symbolsArray)
				: new PushSession(this, null, this.symbolTable.symbolsArray);
		// The EventAdapter subscriber fills this box, and the final chain step receives it
		// together with that subscription.
		SyncBox initialized = new SyncBox(null);
		Subscription disconnectedListener = this.currentConnection.pendingOrders.subscribe(new EventAdapter(0, initialized));

		// Server messages go to ServerMessageHandler mode 0. The chain that follows runs
		// ServiceTask steps 2 to 9 in order, ends with PopoverSelectListener and has ServiceTask
		// mode 1 as its receiver.
		this.currentConnection.pendingUpdates.subscribe(new ServerMessageHandler(this, 0));

		((Promise)new ServiceTask(this, 2).onResolve(null)).then(new ServiceTask(this, 3)).then(new ServiceTask(this, 4)).then(new ServiceTask(this, 5)).then(new ServiceTask(this, 6)).then(new ServiceTask(this, 7)).then(new ServiceTask(this, 8)).then(new ServiceTask(this, 9)).then(new PopoverSelectListener(this, disconnectedListener, initialized, 5)).receiver = new ServiceTask(this, 1);
	}

	/**
	 * Turns any error into one line. ApiResponse and NetworkError are checked before Throwable, so
	 * they keep their own format; other Throwables give "SimpleName : message", null gives "null",
	 * and anything else uses toString().
	 */
	public static String describeError(final Object err) {
		if (err instanceof ApiResponse) {
			return ((ApiResponse) err).getMessage();
		} else if (err instanceof NetworkError) {
			final NetworkError e = (NetworkError) err;
			return e.describe();
		} else if (err instanceof Throwable) {
			final Throwable e = (Throwable) err;
			return String.format("%s : %s", err.getClass().getSimpleName(), e.getMessage());
		} else if (err == null) {
			return "null";
		} else {
			return err.toString();
		}
	}

	/**
	 * The body holds only the session id, and the URL is always the logged-in server variant.
	 */
	public final HttpRequest createSessionRequest(String actionName) {
		final HttpRequest req = new HttpRequest(actionName, buildServerUrl(actionName, false));
		req.body.putString("sessionId", settings.sessionId);
		return req;
	}

	public final HttpRequest createRequestWithCookies(String actionName, JsonBuilder cookies) {
		final HttpRequest req = new HttpRequest(actionName, buildServerUrl(actionName, false));
		// The caller's builder becomes the body itself, so adding sessionId changes the caller's
		// object too.
		req.body = cookies;
		req.body.putString("sessionId", settings.sessionId);
		return req;
	}

	public final HttpRequest createCompanyRequest(String actionName) {
		// Before login, the request goes to the free server and carries company, channel and
		// locale "1"; after login it carries only the session id.
		boolean isFree = !settings.loggedIn;
		final HttpRequest req = new HttpRequest(actionName, buildServerUrl(actionName, isFree));
		if (isFree) {
			req.body.putString("companyId", AppConfig.getString("companyId"));
			req.body.putString("channel", AppConfig.getString("channel"));
			req.body.putString("locale", "1");
		} else {
			req.body.putString("sessionId", settings.sessionId);
		}
		return req;
	}


	/**
	 * Always sends company, channel and locale; the session id is added only after login.
	 */
	public final HttpRequest createLoginRequest(String actionName) {
		boolean isFree = !settings.loggedIn;
		final HttpRequest req = new HttpRequest(actionName, buildServerUrl(actionName, isFree));
		req.body.putString("companyId", AppConfig.getString("companyId"));
		req.body.putString("channel", AppConfig.getString("channel"));
		req.body.putString("locale", "1");
		if (!isFree) {
			req.body.putString("sessionId", settings.sessionId);
		}
		return req;
	}

	/**
	 * Action names containing the pull marker text use a pull server key, and all others use a
	 * push key; isFree picks the free variant. For example, a plain action with isFree false reads
	 * pushServerURL. A malformed URL returns null.
	 */
	public static URL buildServerUrl(String actionName, boolean isFree) {
		try {
			boolean isPull = actionName.indexOf("condor-server-ws") >= 0;
			final String key;
			if (isPull) {
				key = isFree ? "freePullServerURL" : "pullServerURL";
			} else {
				key = isFree ? "freePushServerURL" : "pushServerURL";
			}
			final URL url = new URL(AppConfig.get(key) + actionName);
			return url;
		} catch(IOException ignored) {
		}
		return null;
	}

	public final DateTime getServerCalendar() {
		// Japan time zone and Japanese locale apply in both branches.
		final Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Japan"), Locale.JAPAN);
		final long timeInMillis;
		if (serverTimeBase != null) {
			long base = this.serverTimeBase;
			long now = SystemClock.elapsedRealtime();
			// Adds the monotonic time elapsed since the base reading, so server time T read 5000
			// ms ago gives T + 5000 whatever the device clock does. serverTime must be set
			// whenever serverTimeBase is.
			long elapsed = now - base;
			timeInMillis = serverTime.millis + elapsed;
		} else {
			timeInMillis = Calendar.getInstance(TimeZone.getTimeZone("Japan"), Locale.JAPAN).getTimeInMillis();
		}
		cal.setTimeInMillis(timeInMillis);
		return new DateTime(cal);
	}

	public final Subscription subscribe(final EventListener callback) {
		// A late subscriber gets a synthetic "connected" event at once, on the calling thread and
		// before it is registered.
		if (this.connected) {
			callback.onEvent(new Event(null, null, "connected"));
		}
		return callbackQueue.subscribe(callback);
	}

	/**
	 * Uses the notification server URL, or a null URL if it is malformed; the body carries company
	 * and channel but no session id.
	 */
	public static HttpRequest createPushRequest(String actionName) {
		URL url = null;
		try {
			url = new URL(AppConfig.get("pushNotificationServerURL") + actionName);
		} catch (IOException ignored) {
		}
		HttpRequest body = new HttpRequest(actionName, url);
		body.body.putString("companyId", AppConfig.getString("companyId"));
		body.body.putString("channel", AppConfig.getString("channel"));
		return body;
	}

	/**
	 * Queues a RequestTask with mode 3 on the looper and returns its relay's promise.
	 */
	public final Promise startRequest(HttpRequest request) {
		EventRelay handler = new EventRelay();
		RequestTask task = new RequestTask(this, request, handler, 3);
		logger.enqueue(task);
		return handler.queue;
	}

	/**
	 * Publishes the current state to the subscribers as a "status" event (payload: the state), on
	 * the UI side like the other connection events.
	 */
	public final void updateStatus() {
		// The event is built here, so it carries the state at call time, not at dispatch.
		final Event event = new Event(Integer.valueOf(this.state), this, "status");
		// Dispatch goes through pushClient, which must be set before this is called.
		this.pushClient.schedule(new Runnable() {
			@Override
			public void run() {
				callbackQueue.dispatch(event);
			}
		});
	}

	/**
	 * Enqueues a ConnectionTask with mode 4 on the worker looper.
	 */
	public final void scheduleReconnect() {
		ConnectionTask task = new ConnectionTask(this, 4);
		logger.enqueue(task);
	}
}
