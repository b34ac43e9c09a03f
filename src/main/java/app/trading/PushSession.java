/*
 * Holds one push-stream connection's state and routes incoming messages by their "kind". dispatch
 * maps the five known kinds to tasks on the client's logger queue: BCN to an ArrivalTask, and ERR,
 * EVE, MKT and ORD to a PushDispatchTask of kind 3, 2, 0 and 1; unknown kinds are only logged.
 * parseOrder turns a rate message into a QuoteSnapshot through the shared jsonReader. reset clears
 * the per-connection references and the three event buses, sets state 3 and closes the callback
 * store if one is set.
 */
package app.trading;

import java.util.Arrays;

import app.check.CommonUtils;
import app.dispatch.ArrivalTask;
import app.logging.AppLogger;
import app.logging.EventBus;
import data.Store;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * プッシュ受信セッション
 */
public final class PushSession {
    // Session
    public final TradingClient manager;

    // ログインID (未ログインでは null)
    public final String userId;


    public final SymbolInfo[] orders;

    // connect の応答の authSeed から作る認証キー
    public String authKey = null;

    // connect の応答で決まるプッシュのセッションID
    public String sessionId = "";

    public long lastTime = 0L;

    public RateDispatcher currentOrder;

    public OrderLog currentAccount;

    public final EventBus pendingOrders = new EventBus();

    public final EventBus pendingCancels = new EventBus();

    public final EventBus pendingUpdates = new EventBus();

    public Store callback;
    public state.Store listener = null;

    public OrderBook quote = null;
    public AccountController position = null;

    // 初期値は 1、reset() で 3 になる
    public int state = 1;

    // レートのパースに使う
    public final JsonFieldReader jsonReader = new JsonFieldReader();

    public PushSession(TradingClient manager, String userId, SymbolInfo[] orders) {
        this.manager = manager;
        this.userId = userId;
        this.orders = orders;
        CommonUtils.joinWithTransform(Arrays.asList(orders), new SwitchDispatcher(29), "[", ",", "]");
    }

    // プッシュ受信: kind ごとに処理を振り分ける
    public static void dispatch(PushSession session, JSONObject body) throws JSONException {
        // getString throws JSONException when "kind" is missing, and the exception passes to the
        // caller.
        String kind = body.getString("kind");
        int i;
        // The string is first mapped to an index, then the index to a task, so adding a kind needs
        // a case in both switches.
        switch (kind) {
            case "BCN":
                i = 0;
                break;
            case "ERR":
                i = 1;
                break;
            case "EVE":
                i = 2;
                break;
            case "MKT":
                i = 3;
                break;
            case "ORD":
                i = 4;
                break;
            default:
                i = -1;
                break;
        }

        switch (i) {
            case 0:
                session.manager.logger.enqueue(new ArrivalTask(4, session));
                break;
            case 1:
                session.manager.logger.enqueue(new PushDispatchTask(session, body, 3));
                break;
            case 2:
                session.manager.logger.enqueue(new PushDispatchTask(session, body, 2));
                break;
            case 3:
                session.manager.logger.enqueue(new PushDispatchTask(session, body, 0));
                break;
            case 4:
                session.manager.logger.enqueue(new PushDispatchTask(session, body, 1));
                break;
            default:
                AppLogger.info("Push", "Unknown kind = " + kind);
                break;
        }
    }

    // Order(レート)にパース
    public final QuoteSnapshot parseOrder(JSONObject body) {
        // One reader is reused, and each call overwrites its context and json, so the snapshot is
        // fully built before this method returns.
        JsonFieldReader jsonFieldReader = this.jsonReader;
        jsonFieldReader.context = manager;
        jsonFieldReader.json = body;

        // Fields "s", "b" and "a" must all be present: a missing symbol or price leaves null, and
        // the dereference that follows fails.
        SymbolInfo order = jsonFieldReader.readAccount("s");
        int decimalDigits = order.decimalDigits;
        // 正規化
        FixedDecimal readAmount = jsonFieldReader.readAmount("b").rescale(decimalDigits);
        // 正規化
        FixedDecimal readAmount2 = jsonFieldReader.readAmount("a").rescale(decimalDigits);
        return new QuoteSnapshot(order, readAmount, readAmount2,
                jsonFieldReader.readDateTime("t"), jsonFieldReader.readLong("n"));
    }

    // リセット
    public final void reset() {
        // Clears the per-order state and the order, cancel and update buses. The callback (the
        // websocket) is kept and is then closed.
        state = 3;
        currentOrder = null;
        currentAccount = null;
        listener = null;
        quote = null;
        position = null;
        pendingOrders.clear();
        pendingCancels.clear();
        pendingUpdates.clear();
        // The callback is read into a local before the null test, so close() acts on the same
        // store that was tested.
        Store callback = this.callback;
        if (callback != null) {
            callback.close();
        }
    }
}
