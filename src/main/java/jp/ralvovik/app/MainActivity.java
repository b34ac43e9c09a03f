/*
 * Runs the app's single main screen: a sliding drawer whose menu panel holds the side menu and
 * whose content panel shows a splash first, then a frame with the current screen and a push-status
 * overlay on top. onCreate wires up the trading client (raptor), the network watcher and push
 * setup, then asks the server for the app version; only if that check lets the user proceed does
 * FirstInitAsyncTask start the session, after which finishInit swaps the splash for the content
 * frame and opens the launch screen. onResume starts the log writer, watcher timer, event
 * subscriptions and connection, and onPause tears the same things down, so the two must stay
 * paired. Screens that need login are routed through a LoginContentLayout whose listener opens the
 * target once login ends. Session and push failures raise error dialogs that are kept in a list
 * and dismissed on the next resume.
 */
package jp.ralvovik.app;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import push.PushReceiver;

import app.dispatch.ArrivalTask;
import app.dispatch.DispatchTask;
import app.dispatch.TaskDispatcher;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.isb_vietnam.lib.views.ImageViewAvoidRecycled;

import app.check.ScreenUtil;

import app.trading.AppConfig;
import app.trading.ConnectionTask;
import app.trading.EventRelay;
import app.trading.HttpRequest;
import app.trading.OrderBook;
import app.trading.OrderLog;
import app.trading.RateDispatcher;
import app.trading.RawResponse;
import app.trading.RequestQueue;
import app.trading.ScreenOrientation;
import app.trading.SessionStartTask;
import app.trading.ClearMapTask;
import app.trading.SwitchDispatcher;
import app.trading.TradingClient;

import app.settings.AppSettings;
import app.settings.ConnectionMonitor;
import app.settings.PushNotificationChannels;

import app.logging.AppLogger;
import app.logging.DisposeBag;
import app.logging.EventBus;
import app.logging.Event;
import app.logging.Repeater;
import app.logging.SyncBox;
import app.logging.ThreadLooper;
import app.logging.TimerHandle;
import app.logging.Version;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.BaseContentLayout;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.base.network.ConnectivityReceiver;
import jp.ralvovik.v2.base.network.OnNetworkStateChangedListener;
import jp.ralvovik.v2.menu.MenuAdapter;
import jp.ralvovik.v2.menu.MenuItemInfo;
import jp.ralvovik.v2.menu.ShortcutIconCache;
import jp.ralvovik.v2.theme.ThemeManager;
import jp.ralvovik.v2.ui.common.UIUtils;
import jp.ralvovik.v2.ui.dialogs.ConfirmDialog;
import jp.ralvovik.v2.ui.dialogs.ErrorDialog;
import jp.ralvovik.v2.ui.dialogs.listener.ConfirmDialogListener;
import jp.ralvovik.v2.ui.login.LoginContentLayout;
import jp.ralvovik.v2.ui.newchart.trend_line.TrendLineModel;
import jp.ralvovik.v2.ui.rate.data.ERateType;
import jp.ralvovik.v2.ui.two_column_menu.TwoColumnMenuAdapter;
import jp.ralvovik.v2.ui.two_column_menu.TwoColumnMenuView;

import ui.drawer.DrawerStateListener;
import ui.drawer.DrawerBase;
import ui.drawer.DrawerLayout;

import state.Store;

import org.json.JSONArray;

public class MainActivity extends FragmentActivity implements OnNetworkStateChangedListener {

	/**
	 * Tag passed to AppLogger and Log for this activity's own messages; FirstInitAsyncTask
	 * declares its own.
	 */
	private static final String TAG = "MainActivity";

	private MainActivityHelper mHelper;
	public BaseContentGroupLayout mContentGroupLayout;
	private LoginContentLayout mLoginContent;
	private FXManager mFXManager;
	private ThemeManager mThemeManager;
	private ConnectivityReceiver mConnectivityReceiver;
	private MenuAdapter mMenuAdapter;
	private ConfirmDialog mUpdateOfferDialog;
	/**
	 * Set only by the OnNetworkStateChangedListener callbacks: true for Wi-Fi or mobile, false
	 * when offline, and false until the first callback arrives.
	 */
	private boolean mIsNetworkConnected;
	/**
	 * Together with mIsDestroyedActivity this drives isResumedActivity, which decides whether
	 * dialogs and the parked init job may run now; onResume clears both flags.
	 */
	private boolean mIsPausedActivity = false;
	private boolean mIsDestroyedActivity = false;
	/**
	 * Its timer is scheduled on every onResume and cancelled on every onPause; its onChange hook
	 * enqueues a reconnect task through handleWifiMobileChanged.
	 */
	private ConnectionMonitor netWatcher;
	private PushNotificationChannels pushNotificationManager;
	public DrawerBase mMenuDrawer;
	/**
	 * A new box is made by each openUrl call; the confirm button of the latest dialog reads it to
	 * turn off the browser confirmation.
	 */
	private AppCompatCheckBox showConfirmCheckBox;

	private Object lock = new Object();

	/**
	 * Created in onCreate but attached to the drawer's content panel only by finishInit;
	 * setMenuContentView refills it for every screen change.
	 */
	private FrameLayout contentFrameLayout = null;

	/**
	 * Overlay for push connection status; setMenuContentView adds it above every content view so
	 * it stays visible on any screen.
	 */
	public PushInfoView pushInfoView = null;
	public TradingClient raptor;
	public TrendLineModel trendLineModel = null;
	public ShortcutIconCache shortcutIconCache = null;
	/**
	 * True from the moment a login layout is built until its listener fires; onStop skips the
	 * background logout while it is set.
	 */
	private boolean isInLoginProcess = false;
	public jp.ralvovik.v2.util.Progress progress = null;

	/**
	 * Holds the finishInit job when FirstInitAsyncTask finishes while the activity is not resumed;
	 * runPendingTask runs and clears it on the next onResume.
	 */
	private Runnable onPostExecuteFunc = null;

	/**
	 * Created lazily and reused; the isAdded check keeps a second tap from showing it twice.
	 */
	private VersionMenu.MenuDialogFragment versionMenuDialogFragment;

	/**
	 * Request codes let onRequestPermissionsResult tell the storage request from the notification
	 * request; any other code goes to the superclass.
	 */
	private final static int REQ_CODE_WRITE_EXTERNAL_STORAGE = 99999;
	private final static int REQ_CODE_POST_NOTIFICATIONS = 100000;

	/**
	 * Action waiting for the storage permission; onRequestPermissionsResult runs it only when the
	 * permission was granted.
	 */
	private Runnable runnable = null;

	/**
	 * Disconnect and forced-logout dialogs shown while resumed; onResume dismisses and clears all
	 * of them so stale ones don't pile up.
	 */
	private final List<Dialog> pushDisconnectDialogList = new ArrayList<Dialog>();

	/**
	 * Holds the two event subscriptions made in onResume; onPause disposes them, so exactly one
	 * pair is live per resumed period.
	 */
	private final DisposeBag handlerList = new DisposeBag();

	/**
	 * Set by onNewIntent and consumed once by the following onResume, which opens the screen named
	 * in its extras.
	 */
	private Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The log folder sits beside the files folder: the first "/files" in the internal files
		// path is swapped for "/log", so ".../pkg/files" becomes ".../pkg/log". mkdir creates only
		// that last level.
		AppLogger.logDirectory = getFilesDir().getPath().replaceFirst("/files", "/log");
		if (!new File(AppLogger.logDirectory).exists()) {
			new File(AppLogger.logDirectory).mkdir();
		}

		AppLogger.info(TAG, "onCreate");

		// retryPending starts false and is overwritten from the app settings only after mFXManager
		// exists.
		raptor = new TradingClient();
		netWatcher = new ConnectionMonitor();
		netWatcher.retryPending = false;
		netWatcher.onChange = () -> handleWifiMobileChanged();

		UIUtils.isRooted();

		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The drawer becomes the whole content view; its menu and content panels are found below
		// by the md__menu and md__content ids.
		mHelper = new MainActivityHelper(this);
		mMenuDrawer = new DrawerLayout(this);
		mMenuDrawer.setDragMode(1);
		mMenuDrawer.setId(R.id.md__layout);
		setContentView(mMenuDrawer);

		// add menu view
		ViewGroup menuLayout = (ViewGroup) mMenuDrawer.findViewById(R.id.md__menu);
		// The menu panel is emptied before activity_main is inflated into it; inflating with
		// attachToRoot false and then calling addView adds it exactly once.
		menuLayout.removeAllViews();
		View menuContentLayout = getLayoutInflater().inflate(R.layout.activity_main, menuLayout, false);
		menuLayout.addView(menuContentLayout);
		// The menu width depends on the design flags and on orientation; onConfigurationChanged
		// recomputes it.
		updateMenuSize(getResources().getConfiguration().orientation);

		progress = new jp.ralvovik.v2.util.Progress(this);

		mThemeManager = new ThemeManager(this);

		contentFrameLayout = new FrameLayout(this);

		pushInfoView = new PushInfoView(this);

		// The ChartOrderSetting flag is reset to false on every launch; commit writes
		// synchronously, before any screen can read it.
		SharedPreferences cSharedPref = getSharedPreferences("Chart_Settings_prfs",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor cEditor = cSharedPref.edit();
		cEditor.putBoolean("ChartOrderSetting", false);
		cEditor.commit();

		// The client hands runnables to this hook to get them onto the UI thread; onDestroy
		// replaces it so nothing posts into a dead activity.
		raptor.pushClient = runnable -> postOnUiThread(runnable);

		AppConfig.get("companyId");
		AppConfig.get("channel");
		AppConfig.getStringOrDefault("freePullServerURL", "null");
		AppConfig.getStringOrDefault("pullServerURL", "null");
		AppConfig.getStringOrDefault("freePushServerURL", "null");
		AppConfig.getStringOrDefault("pushServerURL", "null");

		// Starts the client's task queue (which later runs every ConnectionTask and DispatchTask)
		// and its HTTP looper; onDestroy disposes both.
		raptor.logger.start();
		raptor.httpClient.looper.start();

		// Removes a fragment left under the "dialog" tag in the framework FragmentManager, such as
		// one restored with saved state.
		Fragment progressDialog = getFragmentManager().findFragmentByTag("dialog");
		if (progressDialog != null) {
			getFragmentManager().beginTransaction().remove(progressDialog)
					.commit();
		}

		shortcutIconCache = new ShortcutIconCache();

		// Made before the push setup: its first task (on the push thread) reads the app settings.
		mFXManager = getMainApplication().createFxManager(this);
		// Gives the app settings a reference to the trading client.
		mFXManager.getAppSettings().tradeSession = raptor;

		// The push block below runs only when enabled is false, and onDestroy undoes it under the
		// same test.
		pushNotificationManager = new PushNotificationChannels(this, AppConfig.isDemo());
		if (!pushNotificationManager.enabled) {
			MainActivity activity = pushNotificationManager.activity;
			activity.requestPostNotificationPermission();
			// The receiver listens for token refresh and incoming message broadcasts; on API 33+
			// it is registered as not exported so only this app can send them.
			pushNotificationManager.receiver = new PushReceiver(2, pushNotificationManager);
			IntentFilter pushFilter = new IntentFilter();
			pushFilter.addAction("RefreshedToken");
			pushFilter.addAction("ReceivedMessage");
			if (Build.VERSION.SDK_INT >= 33) {
				activity.registerReceiver(pushNotificationManager.receiver, pushFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				activity.registerReceiver(pushNotificationManager.receiver, pushFilter);
			}
			// Notification channels exist only from API 26, so the channel is created only there.
			if (Build.VERSION.SDK_INT >= 26) {
				pushNotificationManager.createChannel();
			}
			// The push thread is started before its first task is queued; that ArrivalTask reads
			// the app settings, which is why mFXManager is built first.
			ThreadLooper pushLooper = pushNotificationManager.executor;
			pushLooper.start();
			pushLooper.enqueue(new ArrivalTask(2, pushNotificationManager));
		}

		// Read here because the app settings only exist once mFXManager has been created.
		netWatcher.retryPending = mFXManager.getAppSettings().getBoolean("is_net_watcher_notify_mode", false);

		// rotation_option defaults to 0 when unset; ScreenOrientation maps the stored id to the
		// requested orientation.
		setRequestedOrientation(ScreenOrientation
				.fromId(mFXManager.getAppSettings().getInt(0, "rotation_option"))
				.rotationMode);

		// Show splash screen
		ViewGroup rootLayout = (ViewGroup) mMenuDrawer.findViewById(R.id.md__content);
		// The splash fills the content panel until finishInit replaces it with contentFrameLayout.
		rootLayout.removeAllViews();
		rootLayout.addView(getLayoutInflater().inflate(R.layout.splash, rootLayout, false),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));

		// User can not open menu now
		mMenuDrawer.setTouchMode(0);

		// Load theme
		if (mThemeManager.initTheme()) {
			// Shortcut icons are prepared only when initTheme reports success.
			shortcutIconCache.setup(this);
		}

		// The version check runs first; the init task starts only from the callback, which never
		// runs when a forced update is required.
		showUpdateOffer(() -> new FirstInitAsyncTask().execute(new Void[0]));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		AppLogger.info(TAG, "onDestroy");

		// Release the trading client
		raptor.initialized = false;
		// Shutdown order: stop the client's threads, then cancel the rate timer and empty every
		// rate, order, log and request cache so nothing is held after the activity goes.
		raptor.httpClient.looper.dispose();
		raptor.logger.dispose();
		RateDispatcher rateDispatcher = raptor.connectionState;
		TimerHandle rateTimer = rateDispatcher.timer;
		// The timer is cancelled and nulled so a later setInterval does not find a stale handle.
		if (rateTimer != null) {
			rateTimer.cancel();
			rateDispatcher.timer = null;
		}
		rateDispatcher.intervalMs = 0;
		rateDispatcher.ratesBySymbol.clear();
		rateDispatcher.queue.clear();
		rateDispatcher.pendingRates.clear();
		rateDispatcher.cache.clear();
		OrderLog orderLog = raptor.reconnectState;
		((EventBus) orderLog.message).clear();
		orderLog.clearEntries();
		raptor.loginState.stop();
		raptor.refreshState.stop();
		OrderBook orderBook = raptor.orderEvents;
		orderBook.version = 0;
		orderBook.ordersById.clear();
		orderBook.ordersByKey.clear();
		orderBook.watchers.clear();
		orderBook.cache.refresh();
		Store streamState = raptor.refreshState;
		streamState.pending.clear();
		streamState.state = 0;
		// This ClearMapTask goes through pushClient while it is still the UI-thread poster;
		// pushClient is replaced only on the next lines, so this order must be kept.
		streamState.client.pushClient.schedule(new ClearMapTask(streamState, 0));
		RequestQueue requestState = raptor.sessionState;
		requestState.queue.clear();
		requestState.ready = false;
		raptor.pushClient = new SwitchDispatcher(0);

		// From here on showPushDisconnectErrorDialog and addPushDisconnectDialog drop any dialog
		// instead of showing it.
		mIsDestroyedActivity = true;

		if (mContentGroupLayout != null) {
			mContentGroupLayout.destroy();
		}

		// The test must match the one in onCreate, because unregisterReceiver throws
		// IllegalArgumentException for a receiver that was never registered.
		if (!pushNotificationManager.enabled) {
			PushReceiver receiver = pushNotificationManager.receiver;
			pushNotificationManager.activity.unregisterReceiver(receiver);
			pushNotificationManager.executor.dispose();
		}

		shortcutIconCache.dispose();
	}

	@Override
	public void onPause() {
		AppLogger.info(TAG, "onPause");
		super.onPause();

		AppLogger.info("NetWatcher", "stop timer");
		// Cancels the watcher timer that onResume scheduled; onResume makes a new one.
		TimerHandle watcherTimer = netWatcher.timer;
		if (watcherTimer != null) {
			watcherTimer.cancel();
			netWatcher.timer = null;
		}

		// Disposes the push-status and session subscriptions added in onResume, so events stop
		// reaching a paused activity.
		handlerList.disposeAll();

		// stop server connection
		raptor.logger.enqueue(new ConnectionTask(raptor, 1));
		raptor.logger.enqueue(new ConnectionTask(raptor, 5));

		pushInfoView.stop();

		mIsPausedActivity = true;

		// Both the content screen and a pending login screen are paused; either may be null.
		if (mContentGroupLayout != null) {
			mContentGroupLayout.getCurrentDisplayContent().pauseScreen();
		}

		if (mLoginContent != null) {
			mLoginContent.getCurrentDisplayContent().pauseScreen();
		}

		// mConnectivityReceiver is non-null only after an onResume has registered it.
		if (mConnectivityReceiver != null) {
			unregisterReceiver(mConnectivityReceiver);
		}

		// Settings are written to appsettings.json on every pause.
		if (getFXManager() != null) {
			getFXManager().getAppSettings().saveNow(this, "appsettings.json");
		}

		// Stop the log writer
		androidx.appcompat.widget.LogWriter writer = AppLogger.worker;
		// The writer is told to stop by setting its state and waking it with notifyAll while
		// holding the queue lock, the same lock it waits on; the static slot is then cleared.
		if (writer != null) {
			LinkedList queue = AppLogger.queue;
			synchronized (queue) {
				writer.state = "disposing";
				queue.notifyAll();
			}
			AppLogger.worker = null;
		}
	}

	@Override
	public void onResume() {
		AppLogger.info(TAG, "onResume");
		super.onResume();

		// Restart the log writer
		androidx.appcompat.widget.LogWriter oldWriter = AppLogger.worker;
		// Stops any writer that is still alive, the same way onPause does, so at most one writer
		// thread runs.
		if (oldWriter != null) {
			LinkedList queue = AppLogger.queue;
			synchronized (queue) {
				oldWriter.state = "disposing";
				queue.notifyAll();
			}
			AppLogger.worker = null;
		}
		// The new writer is published in AppLogger.worker before its thread starts, so log calls
		// made meanwhile find it.
		androidx.appcompat.widget.LogWriter writer = new androidx.appcompat.widget.LogWriter();
		AppLogger.worker = writer;
		Thread writerThread = new Thread(writer);
		writer.thread = writerThread;
		writerThread.start();

		for (Dialog dialog : pushDisconnectDialogList) {
			dialog.dismiss();
		}
		pushDisconnectDialogList.clear();

		AppLogger.info("NetWatcher", "start timer");
		// Any old watcher timer is cancelled first so only one repeater runs, then a new one is
		// scheduled with a 500 ms period.
		TimerHandle watcherTimer = netWatcher.timer;
		if (watcherTimer != null) {
			watcherTimer.cancel();
			netWatcher.timer = null;
		}
		netWatcher.timer = Repeater.schedule(500L, "NetWatcher", new TaskDispatcher(4, netWatcher, this));
		// The first status is stored on the watcher inside the log call, so the assignment happens
		// even though it is written as an argument.
		AppLogger.info("NetWatcher", "first status = ".concat(
				androidx.activity.SharedHelpers.networkTypeName(netWatcher.status = ConnectionMonitor.checkStatus(this))));

		// The two subscriptions route push status changes and session failures into this activity
		// until onPause disposes them.
		handlerList.add(raptor.callbackQueue.subscribe(event -> onPushStatusChanged(event)));
		handlerList.add(raptor.sessionState.store.subscribe(event -> onSessionEvent(event)));

		// Queues ConnectionTask code 3 to reconnect after the disconnect codes queued in onPause.
		raptor.logger.enqueue(new ConnectionTask(raptor, 3));

		// The flags are cleared before the re-login check and the parked job, because both rely on
		// isResumedActivity.
		mIsPausedActivity = false;
		mIsDestroyedActivity = false;

		mHelper.onResumeActivity();

		showReLoginAfterResume();

		// Subscribe connectivity receiver
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		mConnectivityReceiver = new ConnectivityReceiver(this);
		registerExportedReceiver(mConnectivityReceiver, filter);

		// Open screen by notifications messages
		if (intent != null) {
			Bundle data = intent.getExtras();
			int openScreenId = -1;
			if (data != null) {
				openScreenId = data.getInt("screenId", -1);
			}
			if (openScreenId >= 0) {
				openScreen(openScreenId, false, null);
			}
			intent = null;
		}

		// Runs the init job that FirstInitAsyncTask parked if it finished while the activity was
		// paused.
		runPendingTask(this);
	}

	/**
	 * Runs the job that FirstInitAsyncTask parked while the activity was paused, if any.
	 */
	public static void runPendingTask(MainActivity activity) {
		// The field is cleared before the job runs, so the job runs once and any job stored while
		// it runs is kept.
		if (activity.onPostExecuteFunc != null) {
			final Runnable f = activity.onPostExecuteFunc;
			activity.onPostExecuteFunc = null;

			f.run();
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		AppLogger.info(TAG, "onStop");

		// Background logout happens only when logged in, when the logout_at_enter_background
		// setting (default false) is on, and when no login is in progress.
		if (!raptor.settings.loggedIn) {
			return;
		}

		if (mFXManager == null
				|| !mFXManager.getAppSettings().getBoolean("logout_at_enter_background", false)) {
			return;
		}

		if (raptor.settings.loggedIn && !isInLoginProcess) {
			// The logout is wrapped in DispatchTask code 18 on the client's task queue, so it runs
			// after any pending connection work; the silent variant keeps dialogs and navigation
			// untouched.
			raptor.logger.enqueue(new DispatchTask(18, raptor, (Runnable) () -> doLogoutOnStop()));
		}
	}

	private void onPushStatusChanged(Event event) {
		// Maps push status events onto the overlay: connecting and reconnecting show text,
		// connected hides it, cantreconnect hides it and opens the reconnect dialog; other names
		// are ignored.
		switch (event.name) {
		case "connecting":
			pushInfoView.showInfo("\u30b5\u30fc\u30d0\u30fc\u306b\u63a5\u7d9a\u4e2d...");
			break;
		case "connected":
			pushInfoView.stop();
			break;
		case "reconnecting":
			pushInfoView.showInfo("\u30b5\u30fc\u30d0\u30fc\u306b\u518d\u63a5\u7d9a\u4e2d...");
			break;
		case "cantreconnect":
			pushInfoView.stop();
			showPushDisconnectErrorDialog("\u63a5\u7d9a\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002\n\u901a\u4fe1\u74b0\u5883\u3092\u3054\u78ba\u8a8d\u306e\u3046\u3048\u3001\u518d\u63a5\u7d9a\u3092\u304a\u8a66\u3057\u304f\u3060\u3055\u3044\u3002");
			break;
		default:
			break;
		}
	}

	/**
	 * Each session failure picks a message and, for some events, a title. Two paths return early
	 * after disconnecting with code 5: onDoNotGetHBT when logged out, and onFailedUpdateAccount in
	 * any state. Every other event falls through to a forced logout.
	 */
	private void onSessionEvent(Event event) {
		String title = "\u5f37\u5236\u30ed\u30b0\u30a2\u30a6\u30c8";
		Object detail = event.source;
		String message;
		switch (event.name) {
		case "onRequestLogoutOfPull":
		case "onRequestLogoutOfPush":
			// Both logout requests use the client's description of the event source as the
			// message.
			message = TradingClient.describeError(detail);
			break;
		case "onARSRejected":
			message = "\u63a5\u7d9a\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002\n\u901a\u4fe1\u74b0\u5883\u3092\u3054\u78ba\u8a8d\u304f\u3060\u3055\u3044\u3002(ARS)";
			break;
		case "onOnlineStatus":
			message = "\u65e5\u6b21\u51e6\u7406\u306e\u305f\u3081\u30ed\u30b0\u30a2\u30a6\u30c8\u3057\u307e\u3057\u305f";
			break;
		case "onDoNotGetHBT":
			if (raptor.settings.loggedIn) {
				message = "\u63a5\u7d9a\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002\n\u901a\u4fe1\u74b0\u5883\u3092\u3054\u78ba\u8a8d\u304f\u3060\u3055\u3044\u3002(NOHBT)\n\u30ed\u30b0\u30a2\u30a6\u30c8\u3057\u307e\u3057\u305f\u3002";
				break;
			}
			AppLogger.debug(TAG, "pushDisconnect by onDoNotGetHBT");
			raptor.logger.enqueue(new ConnectionTask(raptor, 5));
			showPushDisconnectErrorDialog("\u63a5\u7d9a\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002\n\u901a\u4fe1\u74b0\u5883\u3092\u3054\u78ba\u8a8d\u306e\u3046\u3048\u3001\u518d\u63a5\u7d9a\u3092\u304a\u8a66\u3057\u304f\u3060\u3055\u3044\u3002(NOHBT)");
			return;
		case "onReceiveErrorMessage":
			if (raptor.settings.loggedIn) {
				// detail is joined with string concatenation, so a null source shows as the text
				// "null".
				message = "\u63a5\u7d9a\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002\n\u901a\u4fe1\u74b0\u5883\u3092\u3054\u78ba\u8a8d\u304f\u3060\u3055\u3044\u3002(ERR)\n"
						+ detail + "\n\u30ed\u30b0\u30a2\u30a6\u30c8\u3057\u307e\u3057\u305f\u3002";
				break;
			}
			// When logged out the same error keeps the forced-logout path but gets a different
			// title.
			message = "\u63a5\u7d9a\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002\n\u901a\u4fe1\u74b0\u5883\u3092\u3054\u78ba\u8a8d\u304f\u3060\u3055\u3044\u3002(ERR)\n"
					+ detail;
			title = "\u901a\u4fe1\u5207\u65ad";
			break;
		case "onFailedUpdateAccount":
			AppLogger.debug(TAG, "pushDisconnect by onFailedUpdateAccount");
			raptor.logger.enqueue(new ConnectionTask(raptor, 5));
			showPushDisconnectErrorDialog("\u53e3\u5ea7\u30c7\u30fc\u30bf\u306e\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002\n\u901a\u4fe1\u74b0\u5883\u3092\u3054\u78ba\u8a8d\u306e\u3046\u3048\u3001\u518d\u63a5\u7d9a\u3092\u304a\u8a66\u3057\u304f\u3060\u3055\u3044\u3002");
			return;
		case "onChangeServerSetting":
			message = "\u30b5\u30fc\u30d0\u30fc\u4fdd\u5b58\u8a2d\u5b9a\u5909\u66f4\u306e\u305f\u3081\u30ed\u30b0\u30a2\u30a6\u30c8\u3057\u307e\u3057\u305f";
			break;
		default:
			message = "\u4e88\u671f\u3057\u306a\u3044\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f";
			break;
		}

		AppLogger.debug(TAG, "fatal error=" + message);
		// The logout goes through the task queue as DispatchTask 18, and the dialog's button
		// schedules a reconnect.
		raptor.logger.enqueue(new DispatchTask(18, raptor, (Runnable) () -> doLogoutOnResume()));
		ErrorDialog dialog = getHelper().createErrorDialog(title, message, "OK", null,
				view -> raptor.scheduleReconnect());
		// The dialog is added 200 ms later through addPushDisconnectDialog, which drops it if the
		// activity is no longer resumed by then.
		new Handler().postDelayed(() -> addPushDisconnectDialog(dialog), 200L);
	}

	/**
	 * Called by the login listener that openUrl installs: it ends the login state and refreshes
	 * the menu. If browser confirmation is on (default true) it shows the prepared dialog;
	 * otherwise it opens the link at once and returns to the screen the login named, or to the
	 * last screen.
	 */
	private void finishLoginAndOpenUrl(AppSettings appSettings, ConfirmDialog dialog, Uri uri, int fromScreenId) {
		isInLoginProcess = false;
		destroyLoginScreen();
		mMenuAdapter.onFinishLogIn();
		mMenuAdapter.notifyDataSetChanged();
		if (appSettings.getBoolean("is_confirm_when_opening_browser", true)) {
			dialog.show();
			return;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
		mMenuDrawer.closeMenu();
		if (fromScreenId >= 0) {
			changeScreen(fromScreenId, false, false, null);
		} else {
			openLastScreen();
		}
	}

	private void openLastScreen() {
		int launchView = 0;

		// The last screen is stored as a decimal string by saveLastScreenMenu, for example "7" is
		// parsed back to 7 and opened. An empty string, a RATE id, an id not supported for
		// changes, or a parse failure all end at the rate screen.
		String lastViewControllerId = mFXManager.getAppSettings().getString("last_viewcontroller_name", "");
		if (lastViewControllerId != null && lastViewControllerId.length() != 0) {
			try {
				launchView = Integer.parseInt(lastViewControllerId);
				if (launchView == ScreenId.RATE || !MainActivityHelper.isSupportChangeScreenId(launchView)) {
					openRateScreen();
					return;
				}

				openScreen(launchView, true, null);
				return;
			} catch (Exception e) {
				Log.e(TAG, "initScreen exception: " + e.getMessage(), e);
			}
		}
		openRateScreen();
	}

	private void openRateScreen() {
		// rate_view_type maps 1 to the small panel and 2 to the large panel; 0 or any other value
		// gives the list. The enum's ordinal travels in the bundle as rate_key.
		int rateViewType = getFXManager().getAppSettings().getInt(0, "rate_view_type");
		ERateType rateType;
		switch (rateViewType) {
		case 1:
			rateType = ERateType.E_RATEPANEL_SMALL;
			break;
		case 2:
			rateType = ERateType.E_RATEPANEL_LARGE;
			break;
		default:
			rateType = ERateType.E_RATELIST;
		}

		int rateKey = rateType.ordinal();
		Bundle data = new Bundle();
		data.putInt("rate_key", rateKey);
		openScreen(ScreenId.RATE, true, data); // open screen rate default.
	}

	private void openScreen(int screenId, boolean isUpdateMenuItem, Object args) {
		// Unsupported ids are ignored and the current screen stays as it is.
		if (!MainActivityHelper.isSupportChangeScreenId(screenId)) {
			return;
		}

		BaseContentGroupLayout newScreenLayout;

		// The old screen and any login screen are destroyed before the new layout is built.
		if (mContentGroupLayout != null) {
			mContentGroupLayout.destroy();
			mContentGroupLayout = null;
		}

		destroyLoginScreen();
		newScreenLayout = MainActivityHelper.getBaseContentGroupLayout(this, screenId, args);

		// If login is needed, mContentGroupLayout stays null until the login listener installs the
		// new layout.
		if (newScreenLayout.isRequireLogin() && !raptor.settings.loggedIn) {
			// some action require user to login.
			processLoginAndOpenScreen(newScreenLayout, isUpdateMenuItem, true);
			return;
		}

		mContentGroupLayout = newScreenLayout;
		setMenuContentView(newScreenLayout, true);

		// Update user screen selection to setting
		if (isUpdateMenuItem) {
			saveLastScreenMenu(screenId); // 	setting last view controller name.
		}
	}

	private void openScreenByMenuItem(MenuItemInfo menuItem) {
		if (menuItem == null) {
			return;
		}

		long screenIdAsLong = menuItem.getScreenId();
		// The menu id is a long; the int cast is used for openScreen while the RATE and CHART
		// tests compare the long value.
		int screenId = (int) screenIdAsLong;
		if (screenId == ScreenId.LOGOUT) {
			// Logout appears only while logged in; otherwise the tap does nothing.
			if (!raptor.settings.loggedIn) {
				return;
			}
			showConfirmLogout();
			return;
		}

		if (screenId == ScreenId.VERSION) {
			if (versionMenuDialogFragment == null) {
				versionMenuDialogFragment = new VersionMenu.MenuDialogFragment();
			}
			if (!versionMenuDialogFragment.isAdded()) {
				versionMenuDialogFragment.show(getSupportFragmentManager(), "dialog");
			}
		}

		if (screenIdAsLong == ScreenId.RATE) {
			openRateScreen();
			return;
		}

		if (screenIdAsLong == ScreenId.CHART) {
			openScreen(ScreenId.CHART, true, null);
			return;
		}

		if (screenIdAsLong == ScreenId.RAKUTEN_REWARD_MISSION) {
			boolean isLoggedIn = raptor.settings.loggedIn;
			getHelper();
			getString(R.string.ALERTVIEW_BUTTON_CLOSE);
			return;
		}

		if (screenIdAsLong == ScreenId.RAKUTEN_REWARD_PORTAL) {
			return;
		}

		// Items without a URI are app screens; items with one are links.
		if (menuItem.getUri() == null) {
			openScreen(screenId, true, null);
			return;
		}

		// The login flag is true only when the item needs login and the user is logged out, which
		// makes openUrl run the login screen first.
		openUrl(
				menuItem.getUri(),
				menuItem.isRequireLogin() && !raptor.settings.loggedIn
		);
	}

	private void openUrlForPlayStore(Uri uri, boolean isRequireLogin) {
		openUrl(uri, isRequireLogin, getResources().getString(R.string.message_opening_play_store));
	}

	private void openUrl(Uri uri, boolean isRequireLogin) {
		openUrl(uri, isRequireLogin, getResources().getString(R.string.message_opening_browser));
	}

	private void doLogoutOnResume() {
		doLogout(false);
	}

	//ログアウト
	private void doLogoutOnStop() {
		doLogout(true);
	}

	// ログアウト
	final void doLogout(boolean isSilent) {
		// When the current screen needs login, its dialogs and popovers are closed; a screen that
		// asks to go back to root on logout does so.
		if (mContentGroupLayout != null) {
			BaseContentGroupLayout screen = mContentGroupLayout.getCurrentDisplayContent();
			if (screen.isRequireLogin()) {
				mHelper.closeAllDialogsAndPopover();
			}

			if (screen.wasLogoutToRootScreen()) {
				screen.backToRootScreen(null);
			}
		}

		// A silent logout from onStop leaves the progress dialog alone and stops after the menu
		// refresh.
		if (!isSilent) {
			mHelper.dismissProgressDlg();
		}

		mMenuAdapter.onFinishLogOut();
		mMenuAdapter.notifyDataSetChanged();

		// setupMenuList makes a fresh MenuAdapter, so the menu is rebuilt for the logged-out
		// state.
		setupMenuList();

		if (isSilent) {
			return;
		}

		// The screen-level steps below run only when a content screen exists and the user really
		// is logged out.
		if (mContentGroupLayout == null || raptor.settings.loggedIn) {
			return;
		}

		BaseContentLayout homeScreen = mContentGroupLayout.getCurrentDisplayContent();
		homeScreen.onLogouted();

		if (!homeScreen.isRequireLogin()) {
			return;
		}

		// The login screen targets the root screen when that id is supported; otherwise the
		// generic overload re-shows the current content after login.
		int rootScreen = homeScreen.getRootScreenId();
		if (MainActivityHelper.isSupportChangeScreenId(rootScreen)) {
			processLoginAndOpenScreen(rootScreen, false, true, true);
		} else {
			processLoginAndOpenScreen(null, false, true);
		}
	}

	private void handleWifiMobileChanged() {
		Log.i(TAG, "setOnChangeWiFi_Mobile by NetWatcher");
		// A switch between Wi-Fi and mobile queues ConnectionTask code 2 on the client's task
		// queue.
		raptor.logger.enqueue(new ConnectionTask(raptor, 2));
	}

	private void showConfirmLogout() {
		getHelper().showConfirmDialog(
			null,
			getString(R.string.LOGOUT_CONFIRM),
			getString(R.string.LOGOUT_EXECUTE_BUTTON),
			getString(R.string.ALERTVIEW_BUTTON_CANCEL),
			new ConfirmDialogListener() {
				@Override
				public void onConfirmAction() {
					// Confirming queues the logout as DispatchTask 18 and schedules a reconnect;
					// cancel does nothing.
					raptor.logger.enqueue(new DispatchTask(18, raptor, (Runnable) () -> doLogout(false)));
					raptor.scheduleReconnect();
				}

				@Override
				public void onCancelAction() {

				}
			}
		);
	}

	private void showReLoginAfterResume() {
		//ログイン中
		if (mLoginContent != null) {
			// resume login screen
			mLoginContent.getCurrentDisplayContent().resumeScreen();
			// if login screen has destroyed, the showing screen will be replaced.
			if (!mLoginContent.isDestroyed()) {
				mMenuDrawer.closeMenu();
				return;
			}
		}

		if (mContentGroupLayout == null) {
			return;
		}

		BaseContentLayout currentDisplatContent = mContentGroupLayout.getCurrentDisplayContent();

		boolean isRequiredLogin = currentDisplatContent.isRequireLogin();
		int rootScreen = currentDisplatContent.getRootScreenId();
		// isLogined holds the negation of loggedIn, so the login branch runs when the current
		// screen needs login and the user is logged out.
		boolean isLogined = !raptor.settings.loggedIn;

		if (isRequiredLogin && isLogined) {
			if (MainActivityHelper.isSupportChangeScreenId(rootScreen)) {
				processLoginAndOpenScreen(rootScreen, false, true, true);

			} else {
				processLoginAndOpenScreen(null, false, true);
			}
		} else {
			currentDisplatContent.resumeScreen();
		}
	}

	private void showPushDisconnectErrorDialog(String errorMessage) {
		// The dialog is built first and then shown only while the activity is neither destroyed
		// nor paused; its button schedules a reconnect.
		Dialog dlg = getHelper().createErrorDialog("通信切断",
				errorMessage,
				"再接続",
				null,
				view -> showPushDisconnectErrorDialogClick(view));

		if (isDestroyedActivity()) {
			return;
		}

		if (isPausedActivity()) {
			return;
		}

		// Tracked so the next onResume can dismiss it.
		pushDisconnectDialogList.add(dlg);
		dlg.show();
	}

	private void showPushDisconnectErrorDialogClick(View view) {
		raptor.scheduleReconnect();
	}

	private void showDataErrorDialog(Object err, Runnable onSuccess) {
		// Shown when the version request fails: the OK button retries the whole version check and
		// the other button closes the app.
		String message = TradingClient.describeError(err);
		getHelper().showErrorDialogWithEtcButton("データ取得失敗", message,
				"再接続", "アプリ終了",
				view -> handleUpdateOfferButton(onSuccess, view));
	}

	private void showUpdateOffer(Runnable onSuccess) {
		// The then callback runs the version check on success; the receiver set on the object
		// returned by then gets the failure and posts the error dialog to the UI thread.
		HttpRequest request = raptor.createCompanyRequest("/condor-server-ws/services/appliVersionService/getAppliVersion");

		raptor.startRequest(request)
				.then(result -> checkVersionAndProceed(onSuccess, result))
				.receiver = err -> postUpdateOfferToUi(onSuccess, err);
	}

	/**
	 * Button ids decide the action; any id other than btn_ok and btn_etc does nothing.
	 */
	private void handleUpdateOfferButton(Runnable onSuccess, View view) {
		int viewId = view.getId();
		switch (viewId) {
		case R.id.btn_ok:
			showUpdateOffer(onSuccess);
			break;
		case R.id.btn_etc:
			finish();
			break;
		}
	}

	private void showForceUpdateOfferDialog() {
		UpdateOfferDialog.showForceDialog(this);
	}

	private void showUpdateOfferDialog(String version, Runnable runnable) {
		UpdateOfferDialog.showDialog(this,
				isCheckBoxChecked -> onUpdateOfferDialogButtonPressed(version, runnable, isCheckBoxChecked));
	}

	private void onUpdateOfferDialogButtonPressed(String version, Runnable runnable, boolean isCheckBoxChecked) {
		// When "don't show again" is ticked, the version is added to the disabled list once, and
		// the whole list is saved as a JSONArray under update_offer_disable_versions.
		if (isCheckBoxChecked) {
			AppSettings appSettings = getFXManager().getAppSettings();
			ArrayList<String> disableVersions = appSettings.getUpdateOfferDisableVersions();
			if (!disableVersions.contains(version)) {
				disableVersions.add(version);
			}

			appSettings.putInt(0, "update_offer_disable_versions");

			JSONArray versions = new JSONArray();
			for (String s : disableVersions) {
				versions.put(s);
			}

			appSettings.putValue(versions, "update_offer_disable_versions");
		}

		// The next step runs whether or not the box was ticked.
		runnable.run();
	}

	private Object checkVersionAndProceed(Runnable nextProcessAliasCallback, Object result) {
		 Version nowVersion;
		 Version latestVersion;

		 // パッケージのバージョン
		 try {
			 // If the package lookup fails, the installed version is parsed from an empty string
			 // and the checks below go on with that value.
			 PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			 nowVersion = Version.parse(packageInfo.versionName);
		 } catch (PackageManager.NameNotFoundException e) {
			 AppLogger.errorWithThrowable(TAG, "failed get now version.", e);
			 nowVersion = Version.parse("");
		 }

		RawResponse response = (RawResponse) result;

		 // サーバの最新バージョン
		String lastestVersionStr = response.parseJson().optString("latestAppliVersion");

		 latestVersion = Version.parse(lastestVersionStr);

		// サーバのログイン許可ライン
		String loginVersionStr = response.parseJson().optString("loginAllowMinimumAppliVersion");
		Version loginVersion = Version.parse(loginVersionStr);

		//ログイン許可ライン
		if (nowVersion != null && loginVersion != null && nowVersion.compareWith(loginVersion) < 0) {
			runOnUiThread(() -> showForceUpdateOfferDialog());
			return null;
		}
		//最新アプリバージョン
		else if (nowVersion != null && latestVersion != null && nowVersion.compareWith(latestVersion) < 0) {

			//スキップ可能
			ArrayList<String> versions = getFXManager().getAppSettings().getUpdateOfferDisableVersions();

			// The disabled list is matched against the latest version's toString text; a match
			// skips the offer and continues at once.
			if (versions.contains(latestVersion.toString())) {
				nextProcessAliasCallback.run();		// version was marked as disabled, don't show the update popup.
				return null;
			}

			final Version offeredVersion = latestVersion;
			// The offer dialog must be built on the UI thread; its button runs the next step.
			runOnUiThread(() -> showUpdateOfferDialogFor(offeredVersion, nextProcessAliasCallback));

			return null;
		}

		 // Reached when the installed version is at or above both server versions, or when a
		 // version failed to parse.
		 nextProcessAliasCallback.run();

		 return null;
	}

	private void showUpdateOfferDialogFor(Version version, Runnable nextProcessAliasCallback) {
		showUpdateOfferDialog(version.toString(), nextProcessAliasCallback);
	}

	private void postUpdateOfferToUi(Runnable onSuccess, Object err) {
		runOnUiThread(() -> showDataErrorDialog(err, onSuccess));
	}

	private void postOnUiThread(Runnable runnable) {
		runOnUiThread(runnable);
	}

	// Entry points of the listener classes of this package (ActivityViewClickListener,
	// MainActivityCallbackHandler, MainActivityCallbackListener, MainActivityClickListener,
	// MainActivityRunnable, MainCallbacks, DeferredRunnable): each runs the code of this class
	// that does that work.

	public static void onUpdateOfferButtonClick(MainActivity activity, Runnable onSuccess, View view) {
		activity.handleUpdateOfferButton(onSuccess, view);
	}

	public static Object checkAppVersionAndProceed(Object result, Runnable onSuccess, MainActivity activity) {
		return activity.checkVersionAndProceed(onSuccess, result);
	}

	public static void showUpdateOfferFor(MainActivity activity, Version version, Runnable onSuccess) {
		activity.showUpdateOfferDialogFor(version, onSuccess);
	}

	public static void postUpdateOfferOnUiThread(Object err, Runnable onSuccess, MainActivity activity) {
		activity.postUpdateOfferToUi(onSuccess, err);
	}

	public static void handlePushStatusEvent(MainActivity activity, Event event) {
		activity.onPushStatusChanged(event);
	}

	public static void handleFatalErrorEvent(MainActivity activity, Event event) {
		activity.onSessionEvent(event);
	}

	public static void onReconnectButtonClick(MainActivity activity, View view) {
		activity.showPushDisconnectErrorDialogClick(view);
	}

	/**
	 * The button of the forced-logout dialog of onSessionEvent.
	 */
	public static void onReconnectAltButtonClick(MainActivity activity, View view) {
		activity.raptor.scheduleReconnect();
	}

	public static void logoutOnStop(MainActivity activity) {
		activity.doLogoutOnStop();
	}

	public static void logoutOnResume(MainActivity activity) {
		activity.doLogoutOnResume();
	}

	public static void onWifiMobileChanged(MainActivity activity) {
		activity.handleWifiMobileChanged();
	}

	public static void startFirstInitTask(MainActivity activity) {
		// Each call makes a new task, because an AsyncTask instance can be executed only once.
		activity.new FirstInitAsyncTask().execute(new Void[0]);
	}

	public static void invokeShowForceUpdateOfferDialog(MainActivity activity) {
		activity.showForceUpdateOfferDialog();
	}

	public static void runLogoutTask(MainActivity activity, Runnable task) {
		activity.postOnUiThread(task);
	}

	public static void handlePushDisconnectDialog(MainActivity activity, Dialog dialog) {
		activity.addPushDisconnectDialog(dialog);
	}

	@Override
	public void onChangedToOffline() {
		this.mIsNetworkConnected = false;
	}

	@Override
	public void onChangedToWifi() {
		this.mIsNetworkConnected = true;
	}

	@Override
	public void onChangedToMobile() {
		this.mIsNetworkConnected = true;
	}

	public FXManager getFXManager() {
		return mFXManager;
	}

	public ThemeManager getThemeManager() {
		return mThemeManager;
	}

	public MainActivityHelper getHelper() {
		return mHelper;
	}

	public MainApplication getMainApplication() {
		return (MainApplication) getApplication();
	}

	public ConnectionMonitor getNetWatcher() {
		return netWatcher;
	}

	public PushNotificationChannels getPushNotificationManager() {
		return pushNotificationManager;
	}

	public DrawerBase getSlidingMenuManager() {
		return mMenuDrawer;
	}

	public boolean isPausedActivity() {
		return mIsPausedActivity;
	}

	public boolean isNetworkConnected() {
		return mIsNetworkConnected;
	}

	public boolean isResumedActivity() {
		return !mIsDestroyedActivity && !mIsPausedActivity;
	}

	public boolean isDestroyedActivity() {
		return mIsDestroyedActivity;
	}

	/**
	 * Called 200 ms after a session event; a dialog that arrives after the activity paused or was
	 * destroyed is dropped, not queued.
	 */
	private void addPushDisconnectDialog(Dialog dialog) {
		if (isResumedActivity()) {
			pushDisconnectDialogList.add(dialog);
			dialog.show();
		}
	}

	/**
	 * Builds a login layout and returns it without storing it in mLoginContent or attaching it;
	 * the caller places it. After login, a non-null nextScreen is reset and opened through
	 * currentScreen, so currentScreen must be non-null in that case; a callback id of 0 or more
	 * takes priority over saving the last screen.
	 */
	public BaseContentGroupLayout createLoginWithPushScreen(final BaseContentGroupLayout currentScreen, final BaseContentGroupLayout nextScreen,
															final Bundle extras, final boolean isUpdateMenuItem) {
		mHelper.closeAllDialogsAndPopover();
		if (nextScreen != null) {
			nextScreen.pauseAllScreen();
		} else if (mContentGroupLayout != null) {
			mContentGroupLayout.pauseAllScreen();
		}
		destroyLoginScreen();
		isInLoginProcess = true;

		LoginContentLayout loginLayout = new LoginContentLayout(this);
		loginLayout.setLoginListener(callbackScreenId -> {
			isInLoginProcess = false;

			destroyLoginScreen();

			if (nextScreen != null) {
				// Dispatch orientation change in case screen was destroyed.
				nextScreen.dispatchConfigurationChanged(getResources().getConfiguration());

				nextScreen.reset();

				currentScreen.doOpenNextScreenFromLogin(nextScreen, extras);
			}

			mMenuAdapter.onFinishLogIn();
			mMenuAdapter.notifyDataSetChanged();

			if (callbackScreenId >= 0) {
				changeScreen(callbackScreenId, false, false, null);
				return;
			}

			if (isUpdateMenuItem && mContentGroupLayout != null) {
				saveLastScreenMenu(mContentGroupLayout.getScreenId());
			}
		});

		return loginLayout;
	}

	private void destroyLoginScreen() {
		// Safe to call repeatedly; the field is nulled after destroy so the next call does
		// nothing.
		if (mLoginContent != null) {
			mLoginContent.destroy();
			mLoginContent = null;
		}
	}

	/**
	 * Set content view.
	 * @param v Content view.
	 * @param closeMenu If true close the menu
	 */
	private void setMenuContentView(View v, boolean closeMenu) {
		// Each call replaces any drawer listener, including the one-shot listeners set by
		// changeScreen and processLoginAndOpenScreen, and sends drawer state changes to an active
		// login screen first, else to the content screen.
		mMenuDrawer.setOnDrawerStateChangeListener(new DrawerStateListener() {
			@Override
			public void onDrawerStateChange(int oldState, int newState) {
				if (mLoginContent != null && mLoginContent.isActiveScreen()) {
					mLoginContent.getCurrentDisplayContent().onMenuDrawerStateChange(oldState, newState);
				} else if (mContentGroupLayout != null) {
					mContentGroupLayout.getCurrentDisplayContent().onMenuDrawerStateChange(oldState, newState);
				}
			}
		});

		contentFrameLayout.removeAllViews();
		// The screen view is added first and the status overlay after it, so the overlay draws on
		// top.
		contentFrameLayout.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		contentFrameLayout.addView(pushInfoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		contentFrameLayout.invalidate();

		if (closeMenu) {
			mMenuDrawer.closeMenu();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		mHelper.onConfigurationChanged(newConfig);
		updateMenuSize(newConfig.orientation);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case REQ_CODE_WRITE_EXTERNAL_STORAGE: {
				// An empty grantResults, as when the request is cancelled, counts as a denial, and
				// the stored action then does not run.
				boolean isAllow = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

				if (runnable != null && isAllow) {
					runnable.run();
				}
				break;
			}
			// Nothing more is done with the notification answer.
			case REQ_CODE_POST_NOTIFICATIONS: {
				break;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}

	@TargetApi(23)
	public void applyWriteExternalStoragePermission(Runnable runnable) {
		// If the permission is already granted the action runs at once; otherwise it is stored and
		// runs from onRequestPermissionsResult. A null action is allowed.
		if (PackageManager.PERMISSION_GRANTED != checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			this.runnable = runnable;
			requestPermissions(
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					REQ_CODE_WRITE_EXTERNAL_STORAGE);
		} else {
			if (runnable != null) {
				runnable.run();
			}
		}
	}

	@TargetApi(23)
	public void requestPostNotificationPermission() {
		// Below API 33 the notification permission does not exist, so nothing is requested.
		if (Build.VERSION.SDK_INT >= 33) {
			boolean isGranted = PackageManager.PERMISSION_GRANTED == checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS);
			if (isGranted) {
				return;
			}

			requestPermissions(new String[] { Manifest.permission.POST_NOTIFICATIONS }, REQ_CODE_POST_NOTIFICATIONS);
		}
	}

	public Intent registerExportedReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// On API 33+ the flag value 2 (Context.RECEIVER_EXPORTED) is passed; older versions have
		// no such flag.
		if (Build.VERSION.SDK_INT >= 33) {
			return registerReceiver(receiver, filter, 2);
		}
		return registerReceiver(receiver, filter);
	}

	public void setupMenuList() {
		// Either new-design flag selects the two-column menu; with neither flag the sticky list is
		// used. Each call replaces mMenuAdapter.
		if (AppConfig.getBoolean("newLionDesign", false)) {
			setupNewDesignMenuList();
		} else if (AppConfig.getBoolean("newMatrixDesign", false)) {
			setupNewDesignMenuList();
		} else {
			setupOldMenuList();
		}
	}

	private void updateMenuSize(int orientation) {
		 // New designs open the menu at full width; otherwise landscape uses 70% and portrait 90%,
		 // truncated to int. Example: a width of 1080 gives 972 in portrait.
		 int width = ScreenUtil.getScreenWidth(this); // new designs open the menu at full screen width.
		if (AppConfig.getBoolean("newLionDesign", false) || AppConfig.getBoolean("newMatrixDesign", false)) {
			 mMenuDrawer.setMenuWidth(width);
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mMenuDrawer.setMenuWidth((int) (width * 0.7));
		} else {
			mMenuDrawer.setMenuWidth((int) (width * 0.9));
		}
	}

	private void visibleOldMenuList() {
		// The header logo and the sticky list are shown and the two-column menu is hidden;
		// visibleNewDesignMenuList does the reverse.
		ImageViewAvoidRecycled imgLogoHeader = (ImageViewAvoidRecycled) findViewById(R.id.img_logo_header);
		StickyListHeadersListView locationMenuListView = (StickyListHeadersListView) findViewById(R.id.list);

		imgLogoHeader.setVisibility(View.VISIBLE);
		locationMenuListView.setVisibility(View.VISIBLE);

		TwoColumnMenuView twoColumnMenuView = findViewById(R.id.two_column_menu);
		twoColumnMenuView.setVisibility(View.GONE);
	}

	private void visibleNewDesignMenuList() {
		ImageViewAvoidRecycled imgLogoHeader = (ImageViewAvoidRecycled) findViewById(R.id.img_logo_header);
		StickyListHeadersListView locationMenuListView = (StickyListHeadersListView) findViewById(R.id.list);

		imgLogoHeader.setVisibility(View.GONE);
		locationMenuListView.setVisibility(View.GONE);

		TwoColumnMenuView twoColumnMenuView = findViewById(R.id.two_column_menu);
		twoColumnMenuView.setVisibility(View.VISIBLE);
	}

	private void setupOldMenuList() {
		visibleOldMenuList();

		StickyListHeadersListView locationMenuListView = (StickyListHeadersListView) findViewById(R.id.list);
		locationMenuListView.setSelector(mThemeManager.getItemBgSlideMenu());
		// The divider is 1 pixel high and takes the theme's separator color; the background and
		// selector also come from the theme.
		locationMenuListView.setDividerHeight(1);
		locationMenuListView.setBackgroundColor(mThemeManager.getColorFromKey("MENU_BACKGROUND_COLOR"));
		int clSeparator = mThemeManager.getColorFromKey("MENU_SEPARATOR_COLOR");
		ColorDrawable colorDrawable = new ColorDrawable(clSeparator);
		locationMenuListView.setDivider(colorDrawable);

		mMenuAdapter = new MenuAdapter(this);
		locationMenuListView.setAdapter(mMenuAdapter);

		locationMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override

			// タップしたときの処理

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// クリックされたアイテムを取得します

				MenuItemInfo item = (MenuItemInfo) mMenuAdapter.getItemInfo(position);
				// The tapped position is turned into its menu entry; openScreenByMenuItem ignores
				// a null entry.
				openScreenByMenuItem(item);
			}
		});
	}

	private void setupNewDesignMenuList() {
		visibleNewDesignMenuList();

		TwoColumnMenuView twoColumnMenuView = findViewById(R.id.two_column_menu);
		// The two-column view gets the activity and the same new adapter; taps arrive as view
		// holders, each unwrapped to its menu entry.
		twoColumnMenuView.setMainActivity(this);

		mMenuAdapter = new MenuAdapter(this);
		twoColumnMenuView.setMenuAdapter(mMenuAdapter);

		twoColumnMenuView.setOnItemClickListener(new TwoColumnMenuView.OnItemClickListener() {
			@Override
			public void onItemClick(TwoColumnMenuAdapter.ItemViewHolder item) {
				MenuItemInfo menuItemInfo = item.getItem().getMenu();
				openScreenByMenuItem(menuItemInfo);
			}
		});
	}

	public void changeScreen(final int screenId, final boolean isUpdateMenuItem, boolean hasOpenAnim, final Object args) {
		// Without animation the screen opens at once.
		if (!hasOpenAnim) {
			openScreen(screenId, isUpdateMenuItem, args);
			return;
		}

		// Open the screen once the drawer has closed
		mMenuDrawer.setOnDrawerStateChangeListener(new DrawerStateListener() {
			@Override
			public void onDrawerStateChange(int oldState, int newState) {
				// The listener removes itself on state 8 so it fires only once; openScreen then
				// installs the routing listener again through setMenuContentView.
				if (newState == 8) {
					mMenuDrawer.setOnDrawerStateChangeListener(null);
					openScreen(screenId, isUpdateMenuItem, args);
				}
			}
		});
		// Slides the drawer from the last touch position to 0 to start the wait for state 8.
		mMenuDrawer.startSlide(mMenuDrawer.touchXPos, 0, false);
	}

	private void saveLastScreenMenu(int screenId) {
		// Saved as a decimal string, for example 7 becomes "7", which openLastScreen parses back.
		mFXManager.getAppSettings().putValue("" + screenId, "last_viewcontroller_name");
	}

	public void changeScreenAtTapShortcut(int screenId) {
		if (screenId == ScreenId.RATE) {
			openRateScreen();
		} else if (screenId == ScreenId.CHART) {
			openScreen(ScreenId.CHART, true, null);
		} else {
			// A shortcut whose id has no menu entry, or whose entry has no URI, opens as an app
			// screen; otherwise it opens as a link.
			MenuItemInfo menuItem = mMenuAdapter.getItemInfoByScreenId(screenId);
			if (menuItem == null || menuItem.getUri() == null) {
				openScreen(screenId, true, null);
				return;
			}

			openUrl(menuItem.getUri(), menuItem.isRequireLogin() && !raptor.settings.loggedIn);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back steps inside the content screen when it has children; with no content screen it
			// steps inside the login screen instead. Otherwise it asks to exit. The key is always
			// consumed.
			BaseContentGroupLayout contentGroupLayout = mContentGroupLayout;
			if (contentGroupLayout == null) {
				contentGroupLayout = mLoginContent;
				if (contentGroupLayout != null && !contentGroupLayout.isEmptyGroup()) {
					mLoginContent.backToPreviousScreenByLastChild(null);
					return true;
				}
			} else
			if (!contentGroupLayout.isEmptyGroup()) {
				mContentGroupLayout.backToPreviousScreenByLastChild(null);
				return true;
			}

			showAppExitConfirmDialog();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onNewIntent(Intent intent) {
		// getIntent is not updated, so finishInit reads the launch intent while onResume reads
		// this one.
		this.intent = intent;
	}

	/**
	 * Shows a login screen that, on success, opens nextScreen by id with the given animation flag;
	 * a callback id of 0 or more from the login screen takes priority.
	 */
	public void processLoginAndOpenScreen(final int nextScreen, final boolean isUpdateMenuItem,
			final boolean showMenu, final boolean animationOpen) {
		mHelper.closeAllDialogsAndPopover();
		if (mContentGroupLayout != null) {
			mContentGroupLayout.pauseAllScreen();
		}
		destroyLoginScreen();
		isInLoginProcess = true;

		mLoginContent = new LoginContentLayout(this);
		mLoginContent.setLoginListener(callbackScreenId -> {
			isInLoginProcess = false;

			destroyLoginScreen();

			mMenuAdapter.onFinishLogIn();
			mMenuAdapter.notifyDataSetChanged();

			if (callbackScreenId >= 0) {
				changeScreen(callbackScreenId, false, false, null);
				return;
			}

			changeScreen(nextScreen, isUpdateMenuItem, animationOpen, null);
		});

		// When an animated open is asked for and the menu is hidden, the login screen is shown
		// only once the drawer reaches state 8; otherwise it is shown at once, with closeMenu set
		// to showMenu.
		if (animationOpen && !mMenuDrawer.menuVisible) {
			mMenuDrawer.setOnDrawerStateChangeListener(new DrawerStateListener() {
				@Override
				public void onDrawerStateChange(int oldState, int newState) {
					if (newState == 8) {
						mMenuDrawer.setOnDrawerStateChangeListener(null);
						setMenuContentView(mLoginContent, true);
					}
				}
			});
			mMenuDrawer.startSlide(mMenuDrawer.touchXPos, 0, false);
		} else {
			setMenuContentView(mLoginContent, showMenu);
		}
	}

	/**
	 * Shows a login screen that, on success, installs nextScreen as the content screen through
	 * MainApplication. With a null nextScreen the previous content screen is shown again. The last
	 * screen is saved only when no callback id was given and isUpdateMenuItem is true.
	 */
	public void processLoginAndOpenScreen(final BaseContentGroupLayout nextScreen,
			final boolean isUpdateMenuItem, final boolean showMenu) {
		mHelper.closeAllDialogsAndPopover();
		if (nextScreen != null) {
			nextScreen.pauseAllScreen();
		} else if (mContentGroupLayout != null) {
			mContentGroupLayout.pauseAllScreen();
		}

		destroyLoginScreen();
		isInLoginProcess = true;

		// The login layout is kept in MainApplication as well, and mLoginContent reads it back
		// from there.
		getMainApplication().setLoginContentLayout(new LoginContentLayout(this));
		mLoginContent = getMainApplication().getLoginContentLayout();
		mLoginContent.setLoginListener(callbackScreenId -> {
			isInLoginProcess = false;

			destroyLoginScreen();

			if (nextScreen != null) {
				// Dispatch orientation change in case screen was destroyed.
				nextScreen.dispatchConfigurationChanged(getResources().getConfiguration());

				nextScreen.reset();

				getMainApplication().setContentGroupLayout(nextScreen);
				mContentGroupLayout = getMainApplication().getContentGroupLayout();
			}

			setMenuContentView(mContentGroupLayout, true);

			mMenuAdapter.onFinishLogIn();
			mMenuAdapter.notifyDataSetChanged();

			if (callbackScreenId >= 0) {
				changeScreen(callbackScreenId, false, false, null);
			} else if (isUpdateMenuItem) {
				saveLastScreenMenu(mContentGroupLayout.getScreenId());
			}
		});
		setMenuContentView(mLoginContent, true);
	}

	private void openUrl(Uri uri, boolean isRequireLogin, String message) {
		// A fresh confirmation dialog is built on each call; both buttons return to the last
		// screen only when a login was required first.
		final AppSettings appSettings = getFXManager().getAppSettings();
		Resources res = getResources();
		final ConfirmDialog dialog = mHelper.createConfirmDialog(
				res.getString(R.string.dialog_title_caution),
				message,
				res.getString(R.string.label_ok),
				res.getString(R.string.label_cancel),
				new ConfirmDialogListener() {
					@Override
					public void onCancelAction() {
						if (isRequireLogin) {
							openLastScreen();
						}
					}

					@Override
					public void onConfirmAction() {
						// Ticking the box turns off later confirmations by storing false under
						// is_confirm_when_opening_browser.
						if (showConfirmCheckBox != null && showConfirmCheckBox.isChecked()) {
							appSettings.putValue(false, "is_confirm_when_opening_browser");
						}

						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
						mMenuDrawer.closeMenu();

						if (isRequireLogin) {
							openLastScreen();
						}
					}
				});

		showConfirmCheckBox = new AppCompatCheckBox(this, null);
		showConfirmCheckBox.setText(R.string.label_do_not_show_next_time);
		// The box is appended to the layout that holds the dialog's message text.
		LinearLayout dialogLayout = (LinearLayout) dialog.findViewById(R.id.txt_confirm_msg).getParent();
		dialogLayout.addView(showConfirmCheckBox);

		// Without login the link opens directly or after the dialog, depending on the confirmation
		// setting, which defaults to true.
		if (!isRequireLogin) {
			if (appSettings.getBoolean("is_confirm_when_opening_browser", true)) {
				dialog.show();
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				mMenuDrawer.closeMenu();
			}
			return;
		}

		// With login required, the login screen is shown first and its listener continues in
		// finishLoginAndOpenUrl with the same dialog and link.
		isInLoginProcess = true;

		getMainApplication().setLoginContentLayout(new LoginContentLayout(this));
		mLoginContent = getMainApplication().getLoginContentLayout();
		mLoginContent.setLoginListener(
				callbackScreenId -> finishLoginAndOpenUrl(appSettings, dialog, uri, callbackScreenId));
		setMenuContentView(mLoginContent, true);
	}

	/**
	 * Check app version and pull server settings first for new api.
	 */
	public class FirstInitAsyncTask extends AsyncTask<Void, Void, Boolean> {
		private static final String TAG = "FirstInitAsyncTask";
		/**
		 * Holds TRUE on success or FALSE together with the error, set by the session start
		 * callbacks.
		 */
		private final SyncBox launchRaptorSignal = new SyncBox(null);

		private FirstInitAsyncTask() {
		}

		@Override
		public void onPreExecute() {
		}

		@Override
		public Boolean doInBackground(Void... params) {
			// The trend line model is built here; finishInit later reports its build error, if
			// any.
			trendLineModel = TrendLineModel.build(MainActivity.this);

			EventRelay onLaunchEvents = new EventRelay();
			raptor.logger.enqueue(new SessionStartTask(raptor, onLaunchEvents, 0));

			// The success callback stores TRUE, and the receiver on the returned object stores
			// FALSE with the error.
			onLaunchEvents.queue.then(value -> onLaunchRaptorSignal(value)
					).receiver = error -> launchRaptorSignal.set(Boolean.FALSE, error);

			Boolean var_ok = ((Boolean) launchRaptorSignal.get());

			// Only a stored TRUE counts as success; null or FALSE give false.
			return var_ok != null && var_ok == true;
		}

		private Object onLaunchRaptorSignal(Object value) {
			launchRaptorSignal.set(Boolean.TRUE, null);
			return null;
		}

		public static Object mapLaunchRaptorResult(FirstInitAsyncTask task, Object value) {
			return task.onLaunchRaptorSignal(value);
		}

		public static void onLaunchRaptorResult(FirstInitAsyncTask task, Object error) {
			task.launchRaptorSignal.set(Boolean.FALSE, error);
		}

		public static void finishInitAfterPost(FirstInitAsyncTask task, Boolean isSuccess) {
			task.finishInit(isSuccess);
		}

		public static void onSetupViewClick(FirstInitAsyncTask task, View view) {
			task.onInitErrorButtonClick(view);
		}

		private void onInitErrorButtonClick(View view) {
			int viewId = view.getId();
			// The close button ends the app; the reconnect button starts a new init task.
			if (viewId == R.id.btn_etc) {
				finish();
			} else if (viewId == R.id.btn_ok) {
				new FirstInitAsyncTask().execute(new Void[0]);
			}
		}

		@Override
		public void onPostExecute(Boolean isSuccess) {
			// AsyncTask calls this on the UI thread; when the activity is not resumed the job is
			// parked for runPendingTask in onResume.
			Runnable job = () -> finishInit(isSuccess);

			if (isResumedActivity()) {
				job.run();
			} else {
				onPostExecuteFunc = job;
			}
		}

		private void finishInit(Boolean isSuccess) {
			// On failure the stored error is read under the signal box's lock and shown with
			// reconnect and close buttons.
			if (!isSuccess) {
				Object launchError;
				synchronized (launchRaptorSignal) {
					launchError = launchRaptorSignal.value;
				}
				String detail = TradingClient.describeError(launchError);

				getHelper().showErrorDialogWithEtcButton("データ取得失敗", detail, "再接続", "アプリ終了", view -> onSetupViewClick(this, view));
				return;
			}

			AppSettings appSettings = getFXManager().getAppSettings();

			// 新設定に壊れが有るか確認
			if (appSettings.initError != null) {
				getHelper().showErrorDialog(
						getString(R.string.dialog_title_error),
						"設定が壊れていたため初期化しました。",
						getString(R.string.label_close),
						null);
			}
			// テクニカルに壊れが有るか確認
			if (!appSettings.errors.isEmpty() || !appSettings.getTechnicalInfoStore().errorStack.isEmpty()) {
				getHelper().showErrorDialog(
						getString(R.string.dialog_title_error),
						"テクニカル設定に問題があったため一部を初期化しました。",
						getString(R.string.label_close),
						null);
			}
			// トレンドラインに壊れがあるか?
			Exception trendLineErr = trendLineModel.getBuildException();
			if (trendLineErr != null) {
				Dialog dlg = getHelper().createErrorDialog(
						getString(R.string.dialog_title_error),
						"トレンドラインの設定が壊れているため" + (trendLineErr instanceof ClassCastException ?
								"一部を初期化しました。" : "初期化しました。"),
						getString(R.string.label_close),
						null,
						null);
				dlg.show();
			}

			// The splash is replaced by the content frame that every later screen is drawn into.
			ViewGroup rootLayout = (ViewGroup) mMenuDrawer.findViewById(R.id.md__content);
			rootLayout.removeAllViews();
			rootLayout.addView(contentFrameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

			// Update header logo
			ImageView logoView = (ImageView) findViewById(R.id.img_logo_header);
			Bitmap bitmap;
			// Demo builds use a separate header logo key.
			if (AppConfig.isDemo()) {
				bitmap = mThemeManager.getBitmapFromKey("menu_header_logo_demo");
			} else {
				bitmap = mThemeManager.getBitmapFromKey("menu_header_logo");
			}
			logoView.setImageBitmap(bitmap);

			Drawable drawable = mThemeManager.getImageFromKey("menu_header_background");
			logoView.setBackground(drawable);

			// Init menu list
			setupMenuList();

			int launchView = getFXManager().getAppSettings().getInt(0, "launch_view");

			// User can open menu now
			mMenuDrawer.setTouchMode(1);

			Intent intent = getIntent();
			Bundle data = intent.getExtras();
			int openScreenId = -1;
			if (data != null) {
				openScreenId = data.getInt("screenId", -1);
			}

			// A screenId extra of 0 or more in the launch intent wins. Otherwise launch_view picks
			// the screen: 0 rate, 1 chart, 2 positions, 3 quick order, 4 last screen, 5 close-all
			// orders; any other value opens nothing.
			if (openScreenId >= 0) {
				openScreen(openScreenId, false, null);
			} else {
				switch (launchView) {
					case 0:
						openRateScreen();
						break;
					case 1:
						openScreen(ScreenId.CHART, true, null);
						break;
					case 2:
						openScreen(ScreenId.POSITION_LIST, true, null);
						break;
					case 3:
						openScreen(ScreenId.QUICK_ORDER, true, null);
						break;
					case 4:
						openLastScreen();
						break;
					case 5:
						openScreen(ScreenId.ALL_CLOSE_ORDERS, true, null);
						break;
				}
			}

			raptor.scheduleReconnect();

			Store accountUpdater = raptor.loginState;
			// The account refresh interval defaults to 1000; a running timer is cancelled and
			// restarted so the new interval takes effect, and no timer is started when none
			// exists.
			accountUpdater.interval = getFXManager().getAppSettings().getInt(1000, "kaikei_update_interval");
			Repeater accountTimer = (Repeater) accountUpdater.timer;
			if (accountTimer != null) {
				accountTimer.cancel();
				accountUpdater.timer = null;
				accountUpdater.start();
			}

			//任意の頻度で最新レートへの更新
			raptor.connectionState.setInterval(getFXManager().getAppSettings().getInt(0, "auto_update_interval"));

			// show update alert
			AppUpdateDialog.showDialog(MainActivity.this);
		}
	}

	public void showAppExitConfirmDialog() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_title_caution)
				.setMessage(R.string.message_quit_application)
				.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// finish ends the activity, and moveTaskToBack also sends the task to the
						// background.
						finish();
						moveTaskToBack(true);
					}
				})
				.setNegativeButton(R.string.label_cancel, null)
				.show();
	}

	/**
	 * The dialog cannot be cancelled by the user, so the caller must dismiss the returned dialog
	 * itself.
	 */
	public AlertDialog showProgress() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.progress_dialog);
		builder.setView(getLayoutInflater().inflate(R.layout.progress_dialog, null));
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		dialog.setOwnerActivity(this);
		dialog.show();
		return dialog;
	}
}
