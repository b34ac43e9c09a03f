/*
 * Runs one network job chosen by taskId, with each constructor filling the untyped target, data,
 * state and request fields with the objects its branch casts back. Push registration fetches the
 * token and updates topic subscriptions. It then posts the token to the registration web service
 * and waits for the reply through a SyncBox shared with its handlers. The other branches only
 * start a request and return, leaving the response to the handlers attached to it.
 */
package app.settings;

import com.google.firebase.messaging.FirebaseMessaging;

import app.callback.ResponseHandler;

import app.logging.AppLogger;
import app.logging.SyncBox;

import app.push.TopicSubscribeTask;

import app.tasks.CaseTask;

import app.trading.EventRelay;
import app.trading.HttpRequest;
import app.trading.JsonBuilder;
import app.trading.OrderLog;
import app.trading.OrderService;
import app.trading.ResultCallback;
import app.trading.SymbolInfo;
import app.trading.TradingClient;

import java.util.Map;
import java.util.Set;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;

/**
 * taskId 0 registers the push token and syncs topic subscriptions. taskId 1 sends an order
 * request. taskId 3 sends a TradingClient request. Case 0 blocks its thread until registration ends, so it must not run on the main
 * thread.
 */
public final class RequestTask implements Runnable {
    public final int taskId;
    public final Object target;
    public final EventRelay callback;
    public final Object data;
    public final Object state;
    public final Object request;

    /**
     * run casts data to a Map whose values must be Booleans, one per topic name.
     */
    public RequestTask(PushNotificationChannels pushNotificationChannels, EventRelay eventRelay, TopicSettingsMap topicSettings, JsonBuilder jsonBuilder, TradingClient tradingClient) {
        this.taskId = 0;
        this.target = pushNotificationChannels;
        this.callback = eventRelay;
        this.data = topicSettings;
        this.state = jsonBuilder;
        this.request = tradingClient;
    }

    /**
     * Id 1 is handled by run's default branch.
     */
    public RequestTask(OrderService orderService, HttpRequest httpRequest, OrderLog orderLog, EventRelay eventRelay, SymbolInfo symbolInfo) {
        this.taskId = 1;
        this.target = orderService;
        this.data = httpRequest;
        this.state = orderLog;
        this.callback = eventRelay;
        this.request = symbolInfo;
    }

    /**
     * Sends the request for TradingClient.startRequest: the request's attempt count is how often
     * a network failure is retried.
     */
    public RequestTask(TradingClient tradingClient, HttpRequest httpRequest, EventRelay eventRelay, int taskId) {
        // Only 3 is valid here, because 0 and any other id send run to branches that cast target
        // to PushNotificationChannels or OrderService.
        this.taskId = taskId;
        this.target = tradingClient;
        this.data = httpRequest;
        this.callback = eventRelay;
        // This job never uses state or request, but as final fields they must still be assigned.
        this.state = null;
        this.request = null;
    }

    @Override
    public final void run() {
        switch (this.taskId) {
            case 3: {
                // The retry budget travels with the request itself through its attempts field.
                HttpRequest httpRequest = (HttpRequest) this.data;
                ((TradingClient) this.target).requestWithRetry(httpRequest, this.callback, httpRequest.attempts, 0);
                return;
            }
            case 0: {
                PushNotificationChannels channels = (PushNotificationChannels) this.target;
                Map topics = (Map) this.data;
                JsonBuilder jsonBuilder = (JsonBuilder) this.state;
                TradingClient tradingClient = (TradingClient) this.request;
                // awaitResult waits on the Firebase token task. A null token reports the failure
                // message to the callback and skips all subscription and registration work.
                String token = (String) PushNotificationChannels.awaitResult(FirebaseMessaging.getInstance().getToken());
                MainActivity mainActivity = channels.activity;
                if (token == null) {
                    AppLogger.info("PushNotification", "To apply token has canceled. token is null.");
                    this.callback.postNow(mainActivity.getString(R.string.MESSAGE_PUSH_NOTIFICATION_GET_TOKEN_FAILED));
                } else {
                    FirebaseMessaging messaging = FirebaseMessaging.getInstance();
                    for (Map.Entry entry : (Set<Map.Entry>) topics.entrySet()) {
                        // Unboxing throws NullPointerException if a topic maps to null.
                        boolean enabled = (Boolean) entry.getValue();
                        String topic = (String) entry.getKey();
                        if (enabled) {
                            messaging.topicsSubscriber.apply(new TopicSubscribeTask(topic));
                            continue;
                        }
                        messaging.topicsSubscriber.apply(new CaseTask(14, topic));
                    }
                    SyncBox resultBox = new SyncBox(null);
                    HttpRequest registrationRequest = TradingClient.createPushRequest("/registrationIdWebService/regist");
                    // The token is written into the shared jsonBuilder before the builder is
                    // nested in the body, so each run overwrites registrationId in that same
                    // builder.
                    jsonBuilder.putString("registrationId", token);
                    registrationRequest.body.putObject("registrationIdManagementDto", jsonBuilder);
                    // ResponseHandler with flag 1 handles the response, and CompletionHandler with
                    // flag 4 is the receiver. The CompletionHandler sets resultBox in both of its
                    // methods, which releases the get below.
                    tradingClient.startRequest(registrationRequest).then(new ResponseHandler(channels, token, this.callback, resultBox, 1)).receiver = new CompletionHandler(this.callback, resultBox, 4);
                    // block until the registration request has finished
                    resultBox.get();
                    AppLogger.info("PushNotification", "token applied");
                }
                return;
            }
            default: {
                OrderService orderService = (OrderService) this.target;
                HttpRequest httpRequest = (HttpRequest) this.data;
                OrderLog orderLog = (OrderLog) this.state;
                SymbolInfo symbolInfo = (SymbolInfo) this.request;
                // Unlike push registration, this branch returns right after starting the request,
                // and ResponseHandler with flag 2 and ResultCallback with flag 0 handle what comes
                // back.
                orderService.client.startRequest(httpRequest).then(new ResponseHandler(orderService, orderLog, this.callback, symbolInfo, 2)).receiver = new ResultCallback(orderService, orderLog, this.callback, 0);
                return;
            }
        }
    }
}
