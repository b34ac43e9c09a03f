/*
 * Each kind either starts a request and returns its Promise, or wires a chain into a fresh
 * EventRelay and returns the relay's queue. Kinds 3 to 6 first attach a component to the current
 * PushSession (rates, positions, orders, account). Kinds 4, 5, 7, 8 and 9 queue a task on the
 * logger with the same relay instead of sending HTTP when the user is not logged in. Kinds 8 and 9
 * build nested ServiceTasks of kinds 10 and 11. accept tears down the current connection and then
 * either retries after a delay, fails the queued session requests, or defers to pending HTTP work.
 */
package app.trading;

import java.net.URL;
import java.util.Arrays;

import app.check.CommonUtils;
import app.dispatch.DispatchTask;
import app.logging.AppLogger;
import app.logging.Event;
import app.logging.ThreadLooper;
import state.Store;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one step of the connection sequence, chosen by kind. onResolve starts the step and returns
 * its promise or relay queue. accept handles a failure of the sequence.
 */
public final class ServiceTask
  implements Transformer, Listener
{
  public final int kind;
  public final TradingClient client;

  @Override
  public final Object onResolve(Object arg) {
    int kind = this.kind;
    final TradingClient client = this.client;
    
    // Kind 1 and any kind above 10 fall to default, which requests the business day list.
    switch (kind) {
    case 0:
    {
        // Kinds 0 and 10 send the same company, channel and locale body to different services.
        URL url = TradingClient.buildServerUrl("/condor-server-ws/services/orderRuleService/getMarketCondition", true);
        final HttpRequest request = new HttpRequest("/condor-server-ws/services/orderRuleService/getMarketCondition", url);
        request.body.putString("companyId", AppConfig.getString("companyId"));
        request.body.putString("channel", AppConfig.getString("channel"));
        request.body.putString("locale", "1");
        return client.startRequest(request);
    }
    case 2:
    {
        EventRelay relay = new EventRelay();
        PushSession session = client.currentConnection;
        EventRelay loginRelay = new EventRelay();
        // A session without a userId logs in with the free API key.
        String apiKey = AppConfig.getString(session.userId == null ? "freeApiKey" : "apiKey");
        ((Promise) new PushLoginStep(session, apiKey, 0).onResolve(null))
            .then(new PushLoginStep(session, apiKey, 1))
            .then(new app.data.TaskDispatcher(17, session))
            .then(new app.dispatch.TaskDispatcher(13, session, loginRelay)).receiver = new RoutedCallback(loginRelay, 7);
        RoutedCallback step = new RoutedCallback(relay, 10);
        // The outer relay sees success or failure only after loginRelay settles, so the caller
        // waits for the whole login.
        loginRelay.queue.then(step).receiver = new ResponseHandler(client, relay, 3);
        return relay.queue;
    }
    case 3:
    {
        PushSession session = client.currentConnection;
        RateDispatcher rateDispatcher = client.connectionState;
        session.currentOrder = rateDispatcher;
        // The chart and tick streams registered in the order log see the same rates.
        session.currentAccount = client.reconnectState;
        SymbolInfo[] symbols = client.symbolTable.symbolsArray;
        rateDispatcher.getClass();
        EventRelay relay = new EventRelay();
        // Before the initial price list is requested, the dispatcher is reset to one subscriber
        // and an empty queue.
        int i = 1;
        rateDispatcher.subscribers = i;
        rateDispatcher.queue.clear();
        final TradingClient owner = rateDispatcher.owner;
        final HttpRequest request = owner.createLoginRequest("/condor-server-ws/services/nowPriceService/getInitPriceListAndSettings");
        JsonArrayWrapper symbolCodes = new JsonArrayWrapper();
        // Collects a code for every symbol in the table into the "symbolCode" array of the
        // request.
        CommonUtils.forEachItem(Arrays.asList(symbols), new app.data.TaskDispatcher(20, symbolCodes));
        JsonBuilder params = request.body;
        params.getClass();
        try {
            params.json.put("symbolCode", symbolCodes.json);
        } catch (JSONException e) {
        }
        Promise promise = owner.startRequest(request).then(new app.dispatch.TaskDispatcher(14, rateDispatcher, relay));
        RoutedCallback listener = new RoutedCallback(relay, 12);
        promise.receiver = listener;
        return relay.queue;
    }
    case 4:
    {
        PushSession session = client.currentConnection;
        Store store = client.refreshState;
        session.listener = store;
        // Store state goes to 1 before either path runs, so it is set even when no request is
        // sent.
        store.state = 1;
        EventRelay relay = new EventRelay();
        TradingClient owner = (TradingClient) store.client;
        // When not logged in, no HTTP request is made. A task on the logger queue gets the
        // same relay, so the caller receives a relay queue on both paths.
        if (!owner.settings.loggedIn) {
            DispatchTask task = new DispatchTask(12, store, relay);
            owner.logger.enqueue(task);
        } else {
            HttpRequest request = owner.createSessionRequest("/condor-server-ws/services/positionSearchService/getPositionInfomationByCondition");
            ((TradingClient) store.client).startRequest(request).then(new app.dispatch.TaskDispatcher(12, store, relay)).receiver = new RoutedCallback(relay, 6);
        }
        return relay.queue;
    }
    case 5:
    {
        PushSession pushSession = client.currentConnection;
        OrderBook orderBook = client.orderEvents;
        pushSession.quote = orderBook;
        // Version goes to 1 whether the orders are then fetched or handed to the logger task.
        orderBook.version = 1;
        EventRelay relay = new EventRelay();
        final TradingClient owner = orderBook.client;
        // Same not-logged-in path as kind 4.
        if (!owner.settings.loggedIn) {
            DispatchTask task = new DispatchTask(10, orderBook, relay);
            owner.logger.enqueue(task);
        } else {
            HttpRequest request = owner.createSessionRequest("/condor-server-ws/services/orderSearchService/getOrderInfomationByCondition");
            JSONObject condition = new JSONObject();
            try
            {
                // The search is limited to orderStatus "1" and wrapped under
                // orderSearchConditionDto.
                condition.put("orderStatus", "1");
            }
            catch (JSONException e)
            {
            }
            JsonBuilder params = request.body;
            params.getClass();
            try {
                params.json.put("orderSearchConditionDto", condition);
            } catch (JSONException e) {
            }
            owner.startRequest(request).then(new app.dispatch.TaskDispatcher(11, orderBook, relay)).receiver = new RoutedCallback(relay, 5);
        }
        return relay.queue;
    }
    case 6:
    {
        PushSession session = client.currentConnection;
        final AccountController tracker = client.tradeEvents;
        session.position = tracker;
        // The account step returns its own result instead of a relay queue.
        return tracker.requestAccountInfo(0);
    }
    case 7:
    {
        AutoSettlementHandler settlementHandler = client.marketEvents;
        settlementHandler.getClass();
        EventRelay relay = new EventRelay();
        TradingClient manager = settlementHandler.manager;
        if (!manager.settings.loggedIn) {
            DispatchTask task = new DispatchTask(9, settlementHandler, relay);
            manager.logger.enqueue(task);
        } else {
            HttpRequest request = manager.createSessionRequest("/condor-server-ws/services/autoSettlementService/getSetting");
            manager.startRequest(request).then(new app.dispatch.TaskDispatcher(6, settlementHandler, relay)).receiver = new RoutedCallback(relay, 1);
        }
        return relay.queue;
    }
    case 8:
    {
        EventRelay relay = new EventRelay();
        if (!client.settings.loggedIn) {
            SessionStartTask startTask = new SessionStartTask(client, relay, 1);
            client.logger.enqueue(startTask);
        } else {
            ServiceTask statusTask = new ServiceTask(client, 10);
            // Kind 10 always returns a Promise, which makes this cast hold.
            Promise promise = (Promise) statusTask.onResolve(null);
            ResponseHandler handler = new ResponseHandler(client, relay, 2);
            promise.then(handler).receiver = new RoutedCallback(relay, 9);
        }
        return relay.queue;
    }
    case 9:
    {
        EventRelay relay = new EventRelay();
        if (!client.settings.loggedIn) {
            SessionStartTask startTask = new SessionStartTask(client, relay, 2);
            client.logger.enqueue(startTask);
        } else {
            // kind 11 requests the business day list
            ServiceTask businessDayTask = new ServiceTask(client, 11);
            Promise promise = (Promise) businessDayTask.onResolve(null);
            ResponseHandler handler = new ResponseHandler(client, relay, 4);
            promise.then(handler).receiver = new RoutedCallback(relay, 11);
        }
        return relay.queue;
    }
    case 10:
    {
        URL url = TradingClient.buildServerUrl("/condor-server-ws/services/marketStatusService/getMarketStatus", true);
        final HttpRequest request = new HttpRequest("/condor-server-ws/services/marketStatusService/getMarketStatus", url);
        request.body.putString("companyId", AppConfig.getString("companyId"));
        request.body.putString("channel", AppConfig.getString("channel"));
        request.body.putString("locale", "1");
        return client.startRequest(request);
    }
    default:
        return client.startRequest(client.createCompanyRequest("/condor-server-ws/services/businessDayService/getBusinessDayList"));
    }
  }

  @Override
  public final void accept(final Object error) {
    final TradingClient client = this.client;

    AppLogger.error("Raptor", "error=" + TradingClient.describeError(error));
    // Drops the failed connection before any retry, so the retry task starts without one.
    if (client.currentConnection != null) {
      client.currentConnection.reset();
      client.currentConnection = null;
    }
    // Once the client is no longer initialized, no retry is attempted and only the logged-in flag
    // is cleared.
    if (!client.initialized) {
      //cancel loop connection if pause from outside
      AppLogger.info("PushManager", "On error, cancel connectiong by pause");
      client.loggedInFlag.set(Boolean.FALSE, null);
      return;
    }

    boolean isHttpRequestsExist = false;
    ThreadLooper httpQueue = client.httpClient.looper;
    // Reads the emptiness under the queue's own lock because the looper thread also uses it.
    synchronized (httpQueue.queue) {
      isHttpRequestsExist = !httpQueue.queue.isEmpty();
    }

    if (!isHttpRequestsExist) {
      //check if there are some requests pending
      boolean isFifoRequestsExists = !client.sessionState.queue.isEmpty();
      if (!isFifoRequestsExists) {
        //retry re-login process
        ++client.retryCount;
        if (client.retryCount < 5) {

          AppLogger.info("Raptor", "retry re-login : count=" + client.retryCount);

          ConnectionTask retryTask = new ConnectionTask(client, 9);
          client.logger.postDelayed(retryTask, 3000);
          // The retry path returns before the logged-in flag is cleared at the end.
          return;
        }

        AppLogger.info("Raptor", "Can't re-login ");
        client.pushClient.schedule(new DispatchTask(19, client, error));
      } else {
        AppLogger.info("PushManager", "On error, cancel connectiong by fatal error");
        RequestQueue requestQueue = client.sessionState;

        // Only the first queued event is dispatched, with kind 1. The rest are discarded and busy
        // is cleared so the queue can accept new work.
        if (!requestQueue.queue.isEmpty()) {
          Event first = (Event) requestQueue.queue.pollFirst();
          requestQueue.busy = false;
          requestQueue.queue.clear();
          requestQueue.dispatcher.pushClient.schedule(new EventDispatchTask(requestQueue, first, 1));
        }
      }
    } else {
      //cancel loop connection if new task exists
      AppLogger.info("PushManager", "On error, cancel connectiong by next task");
    }
    client.loggedInFlag.set(Boolean.FALSE, null);
  }
  
  public ServiceTask(TradingClient client1, int id) {
    this.kind = id;
    this.client = client1;
  }
}
