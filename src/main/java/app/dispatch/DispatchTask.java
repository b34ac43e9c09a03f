/*
 * Runs one of many small actions, chosen by kind, on receiver with payload as its argument. Each
 * case casts both fields to the types it expects, so a kind paired with the wrong objects fails
 * with ClassCastException when run. Most cases do one of three things: hand a result to an
 * EventRelay, dispatch a named Event on a receiver's queue, or clear local data, schedule a reset
 * task on a pushClient and then post null to a relay. Case 18 chains many of these resets into one
 * logout sequence. Any kind without its own case, including 3, runs the default branch.
 */
package app.dispatch;

import android.app.Activity;
import android.app.job.JobParameters;
import android.app.job.JobService;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.firebase.messaging.FirebaseMessaging;

import app.check.CommonUtils;

import app.trading.Position;
import app.trading.PositionData;
import app.trading.TextValue;
import app.trading.PushReceiveThread;
import app.trading.LoginSession;
import app.trading.EventRelay;
import app.trading.PushSession;
import app.trading.JsonFieldReader;
import app.trading.TradingClient;
import app.trading.ResetTask;
import app.trading.RangeSnapshot;
import app.trading.Rate;
import app.trading.ApiResponse;
import app.trading.OrderBookResetTask;
import app.trading.HttpRequest;
import app.trading.ConnectionTask;
import app.trading.RateDispatcher;
import app.trading.RawResponse;
import app.trading.OrderData;
import app.trading.OrderBook;
import app.trading.ClearMapTask;
import app.trading.AccountController;
import app.trading.OrderTabs;
import app.trading.FieldResetTask;
import app.trading.StaticValueApplier;
import app.trading.AutoSettlementHandler;
import app.trading.SymbolInfo;
import app.trading.SymbolTable;
import app.trading.OrderLog;

import app.settings.ConnectionMonitor;
import app.settings.PushNotificationChannels;
import app.settings.CompletionHandler;

import app.logging.DelayedPost;
import app.logging.Event;
import app.logging.RateUpdateTask;
import app.logging.RateController;
import app.logging.AppLogger;
import app.logging.SyncBox;
import app.logging.Repeater;
import app.logging.SyncCrossLineListener;

import app.lock.Deferred;
import app.lock.PendingSet;
import app.result.Observer;
import app.result.Value;
import websocket.CloseException;
import websocket.ProtocolException;
import state.Store;
import mode.ModeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.ui.RateButtonView;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.ui.auto_settlement.AutoSettlementContentLayout;

import org.json.JSONArray;

/**
 * kind に応じた処理を receiver と payload を使って実行します。
 */
public final class DispatchTask implements Runnable {
    /**
     * Selects the branch in run. It is fixed at construction, as are receiver and payload, so one
     * instance performs the same action every time it runs.
     */
    public final int kind;

    /**
     * The object acted on. Its runtime type must match the cast made by the case for kind.
     */
    public final Object receiver;
    /**
     * The argument for that action. It is cast per case like receiver, and some cases use it as-is
     * without a cast.
     */
    public final Object payload;

    /**
     * While pending is null, the Value object itself goes into items; otherwise the value it
     * holds, from value.get(), goes into pending. Synchronizing on set makes the null check and
     * the add one step against any other block that locks the same set.
     */
    private final void addToSet() {
        PendingSet set = (PendingSet) this.receiver;
        Value value = (Value) this.payload;
        synchronized (set) {
            Object valueToAdd;
            Set targetSet = set.pending;
            if (targetSet == null) {
                targetSet = set.items;
                valueToAdd = value;
            } else {
                valueToAdd = value.get();
            }
            targetSet.add(valueToAdd);
        }
    }

    @Override
    public final void run() {
        // Shared loop index for cases 18 and 23; both start counting from zero.
        int i = 0;
        switch (kind) {
            case 0:
                // Case 0 reports the job done with wantsReschedule false, so JobScheduler does not
                // run it again for these parameters.
                JobService jobInfoSchedulerService = (JobInfoSchedulerService) this.receiver;
                JobParameters jobParameters = (JobParameters) this.payload;
                int serviceFlag = JobInfoSchedulerService.b;
                jobInfoSchedulerService.jobFinished(jobParameters, false);
                return;
            case 1:
                Deferred deferred = (Deferred) this.receiver;
                Value value = (Value) this.payload;
                // Case 1 accepts only the first value: once state holds a value it is no longer
                // UNSET, and a second run on the same Deferred throws. The observer is taken and
                // cleared inside the lock but called after it, so onResult runs without holding
                // the Deferred's monitor.
                if (deferred.state == Deferred.UNSET) {
                    Observer observer;
                    synchronized (deferred) {
                        observer = deferred.observer;
                        deferred.observer = null;
                        deferred.state = value;
                    }
                    observer.onResult(value);
                    return;
                }
                throw new IllegalStateException("provide() can be called only once.");
            case 2:
                // Case 2 adds payload to the PendingSet in receiver; see addToSet.
                addToSet();
                return;
            case 4:
                ConnectionMonitor connectionMonitor = (ConnectionMonitor) this.receiver;
                Activity activity = (Activity) this.payload;
                // Nothing happens unless a listener is set and the network type differs from the
                // one last stored in status.
                if (connectionMonitor.timer != null) {
                    // checkStatus reads the current network type from the activity. The result is
                    // compared with the value stored by the previous run that saw a change.
                    int networkType = ConnectionMonitor.checkStatus(activity);
                    if (networkType != connectionMonitor.status) {
                        if (connectionMonitor.retryPending) {
                            // onChange runs only for ordinals 1 and 2, and only while
                            // retryPending is set. Any other ordinal just logs and stores the new
                            // type.
                            switch (ModeUtil.classify(networkType)) {
                                case 1:
                                    Runnable runnable = connectionMonitor.onChange;
                                    if (runnable != null) {
                                        runnable.run();
                                        break;
                                    } else {
                                        break;
                                    }
                                case 2:
                                    Runnable runnable2 = connectionMonitor.onChange;
                                    if (runnable2 != null) {
                                        runnable2.run();
                                        break;
                                    } else {
                                        break;
                                    }
                            }
                        }
                        // Logs the old and new values before status is overwritten. Swapping
                        // these two lines would log the new value twice.
                        AppLogger.info("NetWatcher", "NetStatus Changed = " + androidx.activity.SharedHelpers.networkTypeName(connectionMonitor.status) + " -> " + androidx.activity.SharedHelpers.networkTypeName(networkType));
                        connectionMonitor.status = networkType;
                        return;
                    }
                    return;
                }
                return;
            case 5:
                PushNotificationChannels pushNotificationChannels = (PushNotificationChannels) this.receiver;
                EventRelay eventRelay = (EventRelay) this.payload;
                int defaultFlags = PushNotificationChannels.DEFAULT_FLAGS;
                pushNotificationChannels.getClass();
                // Case 5 obtains the messaging token through awaitResult. When it is null, the
                // failure string is posted at once and no request is sent.
                String str = (String) PushNotificationChannels.awaitResult(FirebaseMessaging.getInstance().getToken());
                MainActivity mainActivity = pushNotificationChannels.activity;
                if (str == null) {
                    eventRelay.postNow(mainActivity.getString(R.string.MESSAGE_PUSH_NOTIFICATION_GET_TOKEN_FAILED));
                    return;
                }
                mainActivity.raptor.getClass();
                HttpRequest createPushRequest = TradingClient.createPushRequest("/registrationIdWebService/pushTest");
                createPushRequest.body.putString("registrationId", str);
                SyncBox syncBox = new SyncBox(null);
                // The same SyncBox goes to both CompletionHandlers, mode 2 as the then-handler and
                // mode 3 as the receiver of the returned object. get() is called before the log
                // line, so "send pushTest" is logged only after get() returns.
                mainActivity.raptor.startRequest(createPushRequest).then(new CompletionHandler(eventRelay, syncBox, 2)).receiver = new CompletionHandler(eventRelay, syncBox, 3);
                syncBox.get();
                AppLogger.info("PushNotification", "send pushTest");
                return;
            case 6:
                PushNotificationChannels pushNotificationChannels2 = (PushNotificationChannels) this.receiver;
                Object payload = this.payload;
                // Case 6 queues payload on pendingMessages as-is, without a type check.
                pushNotificationChannels2.pendingMessages.add(payload);
                return;
            case 7:
                AccountController accountController = (AccountController) this.receiver;
                EventRelay eventRelay2 = (EventRelay) this.payload;
                // Case 7 resets currentState synchronously, schedules StaticValueApplier mode 1,
                // then posts null as completion. The logout in case 18 uses mode 0 for the same
                // pair of steps.
                accountController.currentState = AccountController.NO_OP;
                accountController.api.pushClient.schedule(new StaticValueApplier(accountController, 1));
                eventRelay2.post(null);
                return;
            case 8:
                AccountController accountController2 = (AccountController) this.receiver;
                OrderTabs orderTabs = (OrderTabs) this.payload;
                // Case 8 stores the tabs before dispatching "update", so a listener that reads
                // tabState during dispatch sees the new tabs.
                accountController2.tabState = orderTabs;
                Event event = new Event(accountController2, orderTabs, "update");
                accountController2.eventTracker.dispatch(event);
                return;
            case 9:
                AutoSettlementHandler autoSettlementHandler = (AutoSettlementHandler) this.receiver;
                EventRelay eventRelay3 = (EventRelay) this.payload;
                // Case 9 schedules FieldResetTask mode 1 and posts null. Case 18 schedules mode 0
                // of the same task.
                autoSettlementHandler.manager.pushClient.schedule(new FieldResetTask(autoSettlementHandler, 1));
                eventRelay3.post(null);
                return;
            case 10:
                OrderBook orderBook = (OrderBook) this.receiver;
                EventRelay eventRelay4 = (EventRelay) this.payload;
                // Case 10 clears ordersById at once, schedules OrderBookResetTask mode 1, then
                // posts null to the relay.
                orderBook.ordersById.clear();
                orderBook.client.pushClient.schedule(new OrderBookResetTask(orderBook, 1));
                eventRelay4.post(null);
                return;
            case 11:
                OrderBook orderBook2 = (OrderBook) this.receiver;
                ArrayList arrayList = (ArrayList) this.payload;
                HashMap hashMap = orderBook2.ordersByKey;
                // Case 11 rebuilds ordersByKey from the list. Keys come from getId, so for
                // duplicate ids the last order wins: orders A and B both with id 5 leave only B.
                // cache is not cleared, so symbol codes from earlier runs stay alongside the new
                // ones.
                hashMap.clear();
                for (OrderData orderRecord2 : (ArrayList<OrderData>) arrayList) {
                    hashMap.put(orderRecord2.getId(), orderRecord2);
                    orderBook2.cache.add(orderRecord2.getSymbolCode());
                }
                return;
            case 12:
                Store store = (Store) this.receiver;
                EventRelay eventRelay5 = (EventRelay) this.payload;
                ((HashMap) store.entries).clear();
                ((TradingClient) store.client).pushClient.schedule(new ClearMapTask(store, 1));
                eventRelay5.post(null);
                return;
            case 13:
                Store store2 = (Store) this.receiver;
                ArrayList arrayList2 = (ArrayList) this.payload;
                ((HashMap) store2.positions).clear();
                for (Position position : (ArrayList<Position>) arrayList2) {
                    HashMap hashMap2 = (HashMap) store2.positions;
                    PositionData position2 = (PositionData) position;
                    hashMap2.put(position.key, position2);
                }
                return;
            case 14:
                PushReceiveThread pushReceiveThread = (PushReceiveThread) this.receiver;
                CloseException pushEOFByServer = (CloseException) this.payload;
                // Cases 14 and 15 dispatch the same event name, "onPushEOFByServer", for two
                // exception types that differ only in the payload. Case 16 uses
                // "onPushDisconnected". All three go to client.pendingOrders.
                pushReceiveThread.client.pendingOrders.dispatch(new Event(pushReceiveThread, pushEOFByServer, "onPushEOFByServer"));
                return;
            case 15:
                PushReceiveThread pushReceiveThread2 = (PushReceiveThread) this.receiver;
                ProtocolException pushEOFByServer2 = (ProtocolException) this.payload;
                pushReceiveThread2.client.pendingOrders.dispatch(new Event(pushReceiveThread2, pushEOFByServer2, "onPushEOFByServer"));
                return;
            case 16:
                PushReceiveThread pushReceiveThread3 = (PushReceiveThread) this.receiver;
                Exception pushDisConnected = (Exception) this.payload;
                pushReceiveThread3.client.pendingOrders.dispatch(new Event(pushReceiveThread3, pushDisConnected, "onPushDisconnected"));
                return;
            case 17:
                androidx.recyclerview.widget.PushHeartbeat heartbeat = (androidx.recyclerview.widget.PushHeartbeat) this.receiver;
                Repeater repeater = (Repeater) this.payload;
                heartbeat.getClass();
                long currentTimeMillis = System.currentTimeMillis();
                PushSession pushSession = ((PushReceiveThread) heartbeat.thread).client;
                // Case 17 times out strictly after 30000 ms. With lastTime 1000, now 31001 gives
                // 30001 and triggers it, while now 31000 gives exactly 30000 and does not. On
                // timeout it sets state 2, dispatches "onDoNotGetHBT" with null source and
                // payload, closes the callback and cancels the repeater.
                if (currentTimeMillis - pushSession.lastTime > 30000) {
                    pushSession.state = 2;
                    Event event4 = new Event(null, null, "onDoNotGetHBT");
                    pushSession.pendingUpdates.dispatch(event4);
                    ((PushReceiveThread) heartbeat.thread).client.callback.close();
                    repeater.cancel();
                }
                // This check still runs in the same pass after a disconnect. It sends BCN when
                // more than 10000 ms have passed since the time in lastBeaconAt, then stores the send time
                // there.
                if (System.currentTimeMillis() - heartbeat.lastBeaconAt > 10000) {
                    ((PushReceiveThread) heartbeat.thread).client.callback.send("{\"kind\":\"BCN\"}");
                    heartbeat.lastBeaconAt = System.currentTimeMillis();
                    return;
                }
                return;
            case 18:
                TradingClient tradingClient = (TradingClient) this.receiver;
                Runnable callback = (Runnable) this.payload;
                // Case 18 stops the HTTP client in every case. When loggedIn is false, nothing
                // else happens and the callback is never scheduled.
                tradingClient.httpClient.stop();
                if (tradingClient.settings.loggedIn) {
                    AppLogger.info("Raptor", "Logout" + tradingClient.settings.loggedIn);
                    // retryTimes is 6 while the logout request and resets run, and is set to 2 at
                    // the end of this branch.
                    tradingClient.retryTimes = 6;
                    HttpRequest createSessionRequest = tradingClient.createSessionRequest("/condor-server-ws/services/loginService/logout");
                    tradingClient.startRequest(createSessionRequest);
                    // The logout request is created and started before settings is replaced, so it
                    // is built while the old LoginSession is still in place.
                    tradingClient.settings = new LoginSession();
                    SymbolTable symbolTable = tradingClient.symbolTable;
                    symbolTable.getClass();
                    JsonFieldReader jsonFieldReader = new JsonFieldReader();
                    // Each entry of marketConditionDtos is read through one reused
                    // JsonFieldReader. symbolCode defaults to 0 when absent, and codes with no
                    // entry in symbolsById are skipped.
                    JSONArray optJSONArray = symbolTable.json.optJSONArray("marketConditionDtos");
                    while (!(i >= optJSONArray.length())) {
                        jsonFieldReader.json = optJSONArray.optJSONObject(i);
                        int readInt = jsonFieldReader.readInt(0, "symbolCode");
                        SymbolInfo symbolInfo = (SymbolInfo) symbolTable.symbolsById.get(readInt);
                        if (symbolInfo != null) {
                            SymbolInfo.populateFrom(symbolInfo, jsonFieldReader);
                        }
                        i++;
                    }
                    RateDispatcher rateDispatcher = tradingClient.connectionState;
                    // The rate dispatcher is emptied synchronously; its ResetTask mode 1 is
                    // scheduled on the owner's pushClient.
                    rateDispatcher.subscribers = 0;
                    rateDispatcher.queue.clear();
                    rateDispatcher.pendingRates.clear();
                    rateDispatcher.owner.pushClient.schedule(new ResetTask(rateDispatcher, 1));
                    Store store3 = tradingClient.refreshState;
                    // Store reset: state goes to 0, pending and entries are cleared, then
                    // ClearMapTask mode 0 is scheduled.
                    store3.state = 0;
                    ((List) store3.pending).clear();
                    ((HashMap) store3.entries).clear();
                    ((TradingClient) store3.client).pushClient.schedule(new ClearMapTask(store3, 0));
                    OrderBook orderBook3 = tradingClient.orderEvents;
                    // Order book reset: version goes to 0, watchers and ordersById are cleared,
                    // then OrderBookResetTask mode 0 is scheduled.
                    orderBook3.version = 0;
                    orderBook3.watchers.clear();
                    orderBook3.ordersById.clear();
                    orderBook3.client.pushClient.schedule(new OrderBookResetTask(orderBook3, 0));
                    AccountController accountController3 = tradingClient.tradeEvents;
                    accountController3.currentState = AccountController.NO_OP;
                    accountController3.api.pushClient.schedule(new StaticValueApplier(accountController3, 0));
                    AutoSettlementHandler autoSettlementHandler2 = tradingClient.marketEvents;
                    autoSettlementHandler2.manager.pushClient.schedule(new FieldResetTask(autoSettlementHandler2, 0));
                    // Drops the login info, timer and session references once every component
                    // reset has been scheduled.
                    tradingClient.loginInfo = null;
                    tradingClient.sessionTimer = null;
                    tradingClient.loginSession = null;
                    tradingClient.pushClient.schedule(new ConnectionTask(tradingClient, 8));
                    try {
                        // Sleeps 200 ms on the running thread. An interrupt only prints its stack
                        // trace, and the logout continues.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The callback is wrapped in ArrivalTask mode 6 and handed to pushClient last,
                    // after every reset task above and ConnectionTask mode 8.
                    tradingClient.pushClient.schedule(new ArrivalTask(6, callback));
                    tradingClient.retryTimes = 2;
                    return;
                }
                return;
            case 19:
                TradingClient tradingClient2 = (TradingClient) this.receiver;
                Object reason = this.payload;
                tradingClient2.getClass();
                // Case 19 dispatches "cantreconnect" on callbackQueue, with the client as source
                // and payload as the reason.
                Event event2 = new Event(tradingClient2, reason, "cantreconnect");
                tradingClient2.callbackQueue.dispatch(event2);
                return;
            case 20:
                EventRelay eventRelay6 = (EventRelay) this.receiver;
                Object t = this.payload;
                // Cases 20 and 26 use postNow, and case 25 uses post, each passing the payload
                // through unchanged.
                eventRelay6.postNow(t);
                return;
            case 21:
                TradingClient tradingClient3 = (TradingClient) this.receiver;
                List list = (List) this.payload;
                // Case 21 replaces the list reference; later changes made through the caller's
                // list are visible here.
                tradingClient3.nyclDates = list;
                return;
            case 22:
                RateDispatcher rateDispatcher2 = (RateDispatcher) this.receiver;
                Rate rate = (Rate) this.payload;
                // Case 22 needs the rate to be a RangeSnapshot, because its session is the key.
                // ratesBySymbol always gets the rate. With intervalMs 0, listeners receive a
                // "rate" event at once holding a one-entry map. Otherwise the rate goes into
                // cache, where a later rate for the same symbol replaces an earlier one.
                SymbolInfo symbolInfo2 = ((RangeSnapshot)rate).session;
                rateDispatcher2.ratesBySymbol.put(symbolInfo2, rate);
                if (rateDispatcher2.intervalMs == 0) {
                    HashMap hashMap3 = new HashMap(1);
                    hashMap3.put(symbolInfo2, rate);
                    Event event3 = new Event(rateDispatcher2, hashMap3, "rate");
                    rateDispatcher2.listeners.dispatch(event3);
                    return;
                }
                rateDispatcher2.cache.put(symbolInfo2, rate);
                return;
            case 23:
                RateDispatcher rateDispatcher3 = (RateDispatcher) this.receiver;
                ArrayList arrayList3 = (ArrayList) this.payload;
                rateDispatcher3.getClass();
                // Case 23 only refreshes ratesBySymbol for each rate. It fires no event and leaves
                // cache untouched, whatever intervalMs is.
                while (i < arrayList3.size()) {
                    Rate rate2 = (Rate) arrayList3.get(i);
                    rateDispatcher3.ratesBySymbol.put(((RangeSnapshot)rate2).session, rate2);
                    i++;
                }
                return;
            case 24:
                OrderLog orderLog = (OrderLog) this.receiver;
                EventRelay eventRelay7 = (EventRelay) this.payload;
                // Case 24 logs success on the order log, then posts the completion message to the
                // relay as a TextValue.
                orderLog.logOk("送信完了");
                eventRelay7.post(new TextValue("全決済注文の送信が完了しました\n注文履歴で注文・約定状況をご確認ください"));
                return;
            case 25:
                EventRelay eventRelay8 = (EventRelay) this.receiver;
                RawResponse rawResponse = (RawResponse) this.payload;
                eventRelay8.post(rawResponse);
                return;
            case 26:
                EventRelay eventRelay9 = (EventRelay) this.receiver;
                ApiResponse apiResponse = (ApiResponse) this.payload;
                eventRelay9.postNow(apiResponse);
                return;
            case 27:
                DelayedPost delayedPost = (DelayedPost) this.receiver;
                RateUpdateTask rateUpdateTask = (RateUpdateTask) this.payload;
                int delayedKind = DelayedPost.KIND;
                // Case 27 checks both objects for null, then cancels and clears the controller's
                // timer. If a view is set, it is unlocked through its lockListener, which requires
                // the view to be a RateButtonView.
                CommonUtils.requireNonNullParam(delayedPost, "this$0");
                CommonUtils.requireNonNullParam(rateUpdateTask, "$doOnMainThread");
                RateController rateController = rateUpdateTask.controller;
                Timer timer = rateController.timer;
                if (timer != null) {
                    timer.cancel();
                }
                rateController.timer = null;

                SyncCrossLineListener syncCrossLineListener = rateController.view;
                if (syncCrossLineListener != null) {
                    ((RateButtonView) syncCrossLineListener).lockListener.onUnlock();
                }
                return;
            case 28:
                BaseContentGroupLayout baseContentGroupLayout = (BaseContentGroupLayout) this.receiver;
                List list2 = (List) this.payload;
                // Case 28 passes the layout and list to the static helper unchanged.
                BaseContentGroupLayout.runDestroyLoginScreens(baseContentGroupLayout, list2);
                return;
            default:
                AutoSettlementContentLayout autoSettlementContentLayout = (AutoSettlementContentLayout) this.receiver;
                Object autoSettlementError = this.payload;
                // Reached for kind 3, 29 and above, and negative values. The receiver must be an
                // AutoSettlementContentLayout.
                AutoSettlementContentLayout.onUpdateErrorPosted(autoSettlementContentLayout, autoSettlementError);
                return;
        }
    }

    public DispatchTask(int i, Object obj, Object payload) {
        this.kind = i;
        this.receiver = obj;
        this.payload = payload;
    }
}
