/*
 * Handles responses to the trading client's requests, with each kind doing one job. As a
 * transformer it rebuilds the symbol table from market conditions, schedules a report update for a
 * season type, or schedules a task carrying the parsed business days. In each of those cases it
 * then posts null to the relay. As a listener it either logs an error, clears the client's retry
 * count and passes the value on, or queues a push-logout event after a successful ApiResponse
 * before passing the value on.
 */
package app.trading;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.check.CommonUtils;
import app.dispatch.DispatchTask;
import app.logging.AppLogger;
import app.logging.Event;
import comparators.NaturalOrderComparator;
import app.data.TaskDispatcher;

/**
 * Behaviour is chosen by kind. onResolve uses kind 0, kind 2 and every other kind. accept uses
 * kind 1 and every other kind.
 */
public final class ResponseHandler implements Transformer, Listener {
    public final int kind;
    public final TradingClient session;
    public final EventRelay callback;

    public ResponseHandler(TradingClient tradingClient, EventRelay eventRelay, int kind) {
        this.kind = kind;
        this.session = tradingClient;
        this.callback = eventRelay;
    }

    @Override
    public final Object onResolve(Object response) {
        switch (kind) {
            case 0:
                TradingClient client1 = session;
                JSONObject json = ((RawResponse) response).parseJson();
                SymbolTable table = client1.symbolTable;
                // On a JSONException inside this try, symbolsByIndex becomes an empty array and
                // the later steps still run on it.
                try {
                    // The TreeSet orders the conditions by the comparator and keeps only one of
                    // any two it ranks equal.
                    TreeSet sorted = new TreeSet<>(new NaturalOrderComparator(3));
                    JSONArray conditionArray = json.getJSONArray("marketConditionDtos");
                    // One reader is reused for every element, with its json swapped each time and
                    // the client as its context.
                    JsonFieldReader reader = new JsonFieldReader();
                    reader.context = client1;
                    for (int i = 0; i < conditionArray.length(); i++) {
                        reader.json = conditionArray.getJSONObject(i);
                        SymbolInfo condition = new SymbolInfo();
                        SymbolInfo.populateFrom(condition, reader);
                        sorted.add(condition);
                    }
                    table.symbolsByIndex = (SymbolInfo[]) sorted.toArray(new SymbolInfo[0]);
                } catch (JSONException e) {
                    e.printStackTrace();
                    table.symbolsByIndex = new SymbolInfo[0];
                }
                table.symbolsById = new HashMap<>();
                // A later symbolCode that repeats an earlier one replaces it in symbolsById.
                for (SymbolInfo condition : table.symbolsByIndex) {
                    table.symbolsById.put(condition.symbolCode, condition);
                }
                // keep only the conditions that are not hidden
                ArrayList active = new ArrayList<>();
                for (Object item : Arrays.asList(table.symbolsByIndex)) {
                    if (!((SymbolInfo) item).hidden) {
                        active.add(item);
                    }
                }
                table.symbolsArray = (SymbolInfo[]) active.toArray(new SymbolInfo[0]);
                // indexById is reset before forEachItem visits each visible symbol with the
                // table-bound dispatcher.
                table.indexById = new HashMap<>();
                CommonUtils.forEachItem(Arrays.asList(table.symbolsArray), new TaskDispatcher(13, table));
                table.json = json;
                // A completed rebuild sets retryTimes to 2; the kind 1 error listener resets it to
                // 0.
                client1.retryTimes = 2;
                callback.post(null);
                return null;
            case 2:
                TradingClient client2 = session;
                try {
                    int seasonType = ((RawResponse) response).parseJson().getInt("seasonType");
                    client2.pushClient.schedule(new ReportUpdateTask(seasonType, 0, client2));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The relay gets null whether or not seasonType was read.
                callback.post(null);
                return null;
            default:
                TradingClient tradingClient = session;
                try {
                    JSONArray businessDays = ((RawResponse) response).parseJson().getJSONArray("businessDays");
                    ArrayList<SimpleDate> dates = new ArrayList<>();
                    for (int i = 0; i < businessDays.length(); ++i) {
                        // Dates for which SimpleDate.parse returns null are dropped; a
                        // JSONException partway through skips scheduling entirely, though the
                        // callback still receives null.
                        SimpleDate simpleDate = SimpleDate.parse(businessDays.getString(i));
                        if (simpleDate != null) {
                            dates.add(simpleDate);
                        }
                    }
                    tradingClient.pushClient.schedule(new DispatchTask(21, tradingClient, dates));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.post(null);
                return null;
        }
    }

    @Override
    public final void accept(Object value) {
        switch (kind) {
            case 1:
                TradingClient client = session;
                String logMessage;
                // Logs by value type: an ApiResponse by its response, a NetworkError with its
                // context and cause, anything else by its string form.
                if (value instanceof ApiResponse) {

                    logMessage = "error=" + ((ApiResponse) value).response;
                    AppLogger.error("Raptor", logMessage);
                } else if (value instanceof NetworkError) {

                    NetworkError networkError = (NetworkError) value;
                    AppLogger.errorWithThrowable("Raptor", "error=" + networkError.context, networkError.cause);
                } else {

                    logMessage = "error=" + value;
                    AppLogger.error("Raptor", logMessage);
                }
                client.retryTimes = 0;
                callback.postNow(value);
                return;
            default:
                TradingClient tradingClient = session;
                // Only a successful ApiResponse queues the logout event; every value, successful
                // or not, is then posted.
                if (value instanceof ApiResponse && ((ApiResponse) value).isSuccess()) {
                    tradingClient.sessionState.enqueue(new Event(null, value, "onRequestLogoutOfPush"));
                }
                this.callback.postNow(value);
                return;
        }
    }

}
