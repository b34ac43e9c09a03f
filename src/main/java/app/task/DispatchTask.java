/*
 * Runs one deferred action on four untyped arguments, each cast to the type the selected action
 * expects. kind values 0 to 6 pick specific actions, and any other value answers a web page script
 * call. The actions cover several jobs: scheduling an event on a registered transport backend,
 * registering a push token, computing chart indicators, sending an order and reporting its
 * completion, starting a PDF download, and handling a news detail response. All fields are final
 * and set once in the constructor.
 */
package app.task;


import com.google.firebase.messaging.FirebaseMessaging;

import app.check.CommonUtils;

import app.settings.CompletionHandler;
import app.settings.PushNotificationChannels;
import app.settings.SwitchTask;

import app.trading.AppConfig;
import app.trading.ChartModel;
import app.trading.EventRelay;
import app.trading.HttpRequest;
import app.trading.OrderLog;
import app.trading.OrderService;
import app.trading.ResultCallback;
import app.trading.SymbolInfo;
import app.trading.TextValue;
import app.trading.TradingClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.ui.download_report.BaseDownloadReportLayout;
import jp.ralvovik.v2.ui.newchart.technical.TechCalculator;
import jp.ralvovik.v2.ui.news.NewsDetailContentLayout;
import jp.ralvovik.v2.util.Tuple2;

import app.logging.AppLogger;
import app.logging.SyncBox;

import app.data.TransportBackend;
import app.callback.ScheduleCallback;
import app.guard.TaskGuard;
import app.transport.DefaultBackend;
import app.webjs.WebAppBridge;

import app.dispatch.OnCheckedBridge;
import app.event.EventDestination;

// Runs one of several deferred actions, chosen by kind, on the four stored arguments.
public final class DispatchTask implements Runnable {
    /**
     * Selects the branch in run; any value outside 0 to 6 reaches the default branch.
     */
    public final int kind;
    /**
     * Each argument's meaning depends on kind. An argument of the wrong type for the chosen kind
     * fails with ClassCastException when run casts it.
     */
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;
    public final Object arg4;

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                {
                    IndexFilter indexFilter = (IndexFilter) arg1;
                    EventDestination listener = (EventDestination) arg2;
                    ScheduleCallback callback = (ScheduleCallback) arg3;
                    OnCheckedBridge event = (OnCheckedBridge) arg4;
                    Logger logger = IndexFilter.LOGGER;
                    try {
                        // Looks the backend up by the listener's name. A missing entry is reported
                        // to the callback as an IllegalArgumentException instead of being thrown.
                        TransportBackend backend = indexFilter.backendRegistry.get(listener.backendName);
                        if (backend == null) {
                            String message = String.format("Transport backend '%s' is not registered",
                                    listener.backendName);
                            logger.warning(message);
                            callback.onComplete(new IllegalArgumentException(message));
                        } else {
                            // The cast expects the registered backend to be a DefaultBackend. Any
                            // other implementation throws here, is caught below and reaches the
                            // callback.
                            OnCheckedBridge decorated = ((DefaultBackend) backend).decorate(event);
                            TaskGuard guard = indexFilter.guard;
                            PopoverSelectListener task = new PopoverSelectListener(indexFilter, listener, decorated, 0);
                            guard.execute(task);
                            // Success is reported once the task has been handed to the guard,
                            // without waiting for the task itself.
                            callback.onComplete(null);
                        }
                    } catch (Exception e) {
                        // Failures in lookup, decoration or hand-off are logged and passed to the
                        // callback rather than escaping run.
                        logger.warning("Error scheduling event " + e.getMessage());
                        callback.onComplete(e);
                    }
                    return;
                }
            case 1:
                {
                    PushNotificationChannels notifications = (PushNotificationChannels) arg1;
                    EventRelay relay = (EventRelay) arg2;
                    String loginId = (String) arg3;
                    TradingClient client = (TradingClient) arg4;
                    int defaultFlags = PushNotificationChannels.DEFAULT_FLAGS;
                    String token = (String) PushNotificationChannels.awaitResult(
                            FirebaseMessaging.getInstance().getToken());
                    MainActivity activity = notifications.activity;
                    // A null token counts as failure: only the message is posted and no request is
                    // sent.
                    if (token == null) {
                        relay.postNow(activity.getString(R.string.MESSAGE_PUSH_NOTIFICATION_GET_TOKEN_FAILED));
                    } else {
                        HttpRequest request = TradingClient.createPushRequest("/registrationIdWebService/association");
                        request.body.putString("loginId", loginId);
                        request.body.putString("registrationId", token);
                        // The key is CommonUtils.md5Hex over company id, login id and the
                        // configured private key joined by colons. Company id 7 and login abc give
                        // an input that starts with 7:abc: followed by the key.
                        request.body.putString("authorizationKey",
                                CommonUtils.md5Hex(String.format("%d:%s:%s", Integer.valueOf(AppConfig.getCompanyId()), loginId,
                                AppConfig.get("pushNotificationPrivateKey"))));
                        SyncBox box = new SyncBox(null);
                        // Both callbacks receive the same box. The log line below is written only
                        // after box.get() returns.
                        client.startRequest(request).then(new CompletionHandler(relay, box, 0)).receiver =
                                new CompletionHandler(relay, box, 1);
                        box.get();
                        AppLogger.info("PushNotification", "associated " + loginId);
                    }
                    return;
                }
            case 2:
                {
                    ChartModel chart = (ChartModel) arg1;
                    Collection calculators = (Collection) arg2;
                    List candles = (List) arg3;
                    SymbolInfo symbol = (SymbolInfo) arg4;
                    // Holds one pair per calculator, in the collection's iteration order. The
                    // calculations run on this thread, and only the results are posted to the
                    // chart view's thread.
                    ArrayList results = new ArrayList<>();
                    for (TechCalculator calculator : (Collection<TechCalculator>) calculators) {
                        // Each pair keeps the calculator together with its output, so results can
                        // be matched back to the calculator that produced them.
                        results.add(new Tuple2(calculator, calculator.calculate(candles, symbol)));
                    }
                    // The posted task receives the same candle list that the calculations used,
                    // along with the results.
                    chart.chartView.post(new SwitchTask(chart, candles, results, 2));
                    return;
                }
            case 3:
                {
                    OrderService service = (OrderService) arg1;
                    HttpRequest orderRequest = (HttpRequest) arg2;
                    OrderLog orderLog = (OrderLog) arg3;
                    EventRelay relay = (EventRelay) arg4;
                    // The ResultCallback with kind 2 is attached through then, and the one with
                    // kind 3 becomes the receiver of the returned object. Both share the service,
                    // log and relay, and run returns as soon as the request has started.
                    service.client.startRequest(orderRequest).then(new ResultCallback(service, orderLog, relay, 2))
                            .receiver = new ResultCallback(service, orderLog, relay, 3);
                    return;
                }
            case 4:
                {
                    OrderLog orderLog = (OrderLog) arg1;
                    EventRelay callback = (EventRelay) arg2;
                    String symName = (String) arg3;
                    String tail = (String) arg4;
                    // Records success in the order log before the user-facing message is posted.
                    orderLog.logOk("\u9001\u4fe1\u5b8c\u4e86");
                    // The message starts with the symbol name and the tail in parentheses, for
                    // example USD/JPY(buy), followed by fixed text spanning two lines.
                    callback.post(new TextValue(symName + "(" + tail
                            + ")\u306e\u9001\u4fe1\u304c\u5b8c\u4e86\u3057\u307e\u3057\u305f\n\u6ce8\u6587\u5c65\u6b74\u3067\u6ce8\u6587\u30fb\u7d04\u5b9a\u72b6\u6cc1\u3092\u3054\u78ba\u8a8d\u304f\u3060\u3055\u3044"));
                    return;
                }
            // Delegates in one call: arg2 and arg3 are passed as strings and arg4 as the relay.
            case 5:
                ((BaseDownloadReportLayout) arg1).runPdfDownload((String) arg2,
                        (String) arg3, (EventRelay) arg4);
                return;
            case 6:
                {
                    NewsDetailContentLayout layout = (NewsDetailContentLayout) arg1;
                    // arg2 is passed on without a cast, so its type is left to
                    // handleDetailResponse.
                    NewsDetailContentLayout.handleDetailResponse(arg2, (String) arg3, (String) arg4, layout);
                    return;
                }
            default:
                {
                    WebAppBridge bridge = (WebAppBridge) arg1;
                    String encodedResParams = (String) arg2;
                    String encodedErrMsg = (String) arg3;
                    String id = (String) arg4;
                    // The progress indicator is hidden before the response is delivered, whether
                    // that response carries a result or an error.
                    bridge.dismissProgress();
                    // Each value is placed inside single quotes as given. For parameters a, error
                    // b and id 7, the URL is javascript:responseReceived('a', 'b', '7');.
                    String script = androidx.activity.SharedHelpers.appendBoth(new StringBuilder("javascript:responseReceived('")
                            .append(encodedResParams).append("', '").append(encodedErrMsg).append("', '"), id, "');");
                    // Loading a javascript: URL runs the script in the page the web view is
                    // currently showing.
                    bridge.webView.loadUrl(script);
                    return;
                }
        }
    }

    /**
     * The parameter order differs from the field order: kind comes last here.
     */
    public DispatchTask(Object arg1, Object arg2, Object arg3, Object arg4, int kind) {
        this.kind = kind;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
    }
}
