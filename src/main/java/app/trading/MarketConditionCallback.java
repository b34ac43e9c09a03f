/*
 * Finishes the login chain. On success it applies per-symbol market conditions from the JSON
 * response to the registered symbols, stores the ratios and margin system on the loader's result,
 * stamps the login time and publishes the result as the client's settings, then posts to the
 * callback. On failure it logs the error by its type, sets the client state to 4, refreshes the
 * status and hands the error on with postNow.
 */
package app.trading;

import android.os.SystemClock;

import app.logging.AppLogger;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MarketConditionCallback implements Transformer, Listener {
    public final MarketDataLoader task;
    public final EventRelay callback;

    @Override
    public final Object onResolve(Object object) {
        MarketDataLoader task = this.task;
        JSONObject json = ((RawResponse) object).parseJson();
        TradingClient state = task.state;
        SymbolTable registry = state.symbolTable;
        // One reader is reused for every array element by swapping its json, and its context stays
        // the client.
        JsonFieldReader record = new JsonFieldReader();
        record.context = state;
        // The response must hold marketConditionDtos, because without it conditions is null and
        // length() throws.
        JSONArray conditions = json.optJSONArray("marketConditionDtos");
        for (int i = 0; i < conditions.length(); i++) {
            record.json = conditions.optJSONObject(i);
            int symbolCode = record.readInt(0, "symbolCode");
            // Symbol codes that are not in symbolsById are skipped.
            SymbolInfo symbol = (SymbolInfo) registry.symbolsById.get(symbolCode);
            if (symbol != null) {
                SymbolInfo.populateFrom(symbol, record);
            }
        }
        task.result.alertRatio = FixedDecimal.parse(json.optString("alertRatio"));
        task.result.lossCutRatio = FixedDecimal.parse(json.optString("lossCutRatio"));
        task.result.marginCalculationSystem = Amount.parse(json.optString("marginCalculationSystem"));
        state.loginTime = DateUtil.parseDateTime(task.result.loginDateTime);
        state.loginElapsedRealtime = SystemClock.elapsedRealtime();
        // settings is set before post, so code run from the callback sees the new value.
        state.settings = task.result;
        this.callback.post(null);
        return null;
    }

    @Override
    public final void accept(Object object) {
        MarketDataLoader task = this.task;
        String message;
        if (object instanceof ApiResponse) {
            message = "error=" + ((ApiResponse) object).response;
            AppLogger.info("Raptor", message);
        } else if (object instanceof NetworkError) {
            NetworkError failure = (NetworkError) object;
            AppLogger.errorWithThrowable("Raptor", "error=" + failure.context, failure.cause);
        } else {
            message = "error=" + object;
            AppLogger.info("Raptor", message);
        }
        TradingClient state = task.state;
        state.state = 4;
        state.updateStatus();
        this.callback.postNow(object);
    }

    public MarketConditionCallback(MarketDataLoader task, EventRelay callback) {
        this.task = task;
        this.callback = callback;
    }
}
