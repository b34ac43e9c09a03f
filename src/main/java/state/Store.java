package state;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.data.TaskDispatcher;
import app.logging.EventBus;
import app.logging.Repeater;
import app.logging.TimerHandle;
import app.trading.Amount;
import app.trading.DateTime;
import app.trading.FixedDecimal;
import app.trading.JsonFieldReader;
import app.trading.KaikeiSummary;
import app.trading.Position;
import app.trading.Position2;
import app.trading.PositionDbTask;
import app.trading.PositionDeleteTask;
import app.trading.Side;
import app.trading.SymbolInfo;
import app.trading.TradingClient;

/**
 * A store of the trading client's account data, one per kind: kind 1 is the account (its summary,
 * refreshed by the account updater timer), kind 2 the open positions. The worker thread keeps
 * entries and pending; the UI side reads positions and summary and listens on eventBus.
 */
public final class Store {
    public final TradingClient client;
    public final int kind;

    /**
     * 0 not loaded, 1 loading (push updates are kept in pending), 2 loaded (updates applied).
     */
    public int state = 0;
    public final ArrayList pending = new ArrayList();
    /** Worker-side positions by position id. */
    public final HashMap entries = new HashMap();
    /** UI-side positions by position id, as the screens read them. */
    public final HashMap positions = new HashMap();
    public final EventBus eventBus = new EventBus();
    public KaikeiSummary summary = null;

    /** Account updater: period in ms, and the running timer (null when stopped). */
    public int interval = 1000;
    public TimerHandle timer = null;
    public Object data = null;
    public Object listener = null;

    public Store(TradingClient client, int kind) {
        this.client = client;
        this.kind = kind;
    }

    /**
     * Starts the account updater: every interval (TaskDispatcher 15) the account information is
     * requested again on the client's worker (ArrivalTask 3); a failed request reports
     * "onFailedUpdateAccount". Does nothing while it runs already or when the interval is not
     * positive.
     */
    public final void start() {
        if (this.timer != null || this.interval <= 0) {
            return;
        }
        this.timer = Repeater.schedule(this.interval, "AccountUpdater", new TaskDispatcher(15, this));
    }

    /**
     * One account update, on the client's worker. No account to refresh before login.
     */
    public final void refresh() {
        if (this.client.settings.loggedIn) {
            this.client.tradeEvents.requestAccountInfo(0).receiver = new TaskDispatcher(12, this.client.tradeEvents);
        }
    }

    public final void stop() {
        TimerHandle handle = this.timer;
        if (handle != null) {
            handle.cancel();
            this.timer = null;
        }
    }

    /**
     * Applies the positions of a push update (ORD "pos": entries with the fields of the position
     * search reply) to entries, and queues each change for the UI side (PositionDbTask for a new
     * or changed position, PositionDeleteTask for a closed one, whose positionQty is 0); listeners
     * hear of them only when notify is set.
     */
    public final void merge(JSONObject json, boolean notify) {
        JSONArray list = json.optJSONArray("pos");
        if (list == null) {
            return;
        }
        JsonFieldReader reader = new JsonFieldReader();
        reader.context = this.client;
        for (int i = 0; i < list.length(); i++) {
            try {
                reader.json = list.getJSONObject(i);
            } catch (JSONException e) {
                continue;
            }
            SymbolInfo symbol = reader.readAccount("symbolCode");
            String positionId = reader.readString("positionId");
            Amount version = reader.readValue("version");
            Side side = reader.readSide("side");
            String entryOrderId = reader.readString("entryCiOrderId");
            DateTime execDate = reader.readDateTime("execDateTime");
            Amount posQty = reader.readValue("positionQty");
            Amount exitAvailQty = reader.readValue("exitPossibleQty");
            FixedDecimal execPrice = reader.readPriceAt("execPrice", symbol);
            Amount swapProfitLoss = reader.readValue("openSwapProfitLoss");
            Amount positionLockStatus = reader.readValue("positionLockStatus");
            Position previous = (Position) this.entries.get(positionId);
            if (posQty == null || posQty.value == 0) {
                if (previous != null) {
                    this.entries.remove(positionId);
                    this.client.pushClient.schedule(new PositionDeleteTask(this, new Position2[] {previous}, notify, positionId));
                }
            } else {
                Position position = new Position(positionId, version, symbol, side, entryOrderId, execDate,
                        posQty, exitAvailQty, execPrice, swapProfitLoss, positionLockStatus, 0);
                this.entries.put(positionId, position);
                this.client.pushClient.schedule(new PositionDbTask(this, position, notify, previous != null ? 0 : 1));
            }
        }
    }
}
