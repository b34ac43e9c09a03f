/*
 * Turns an order response into a list of order IDs and starts the submitter on them. Both kinds
 * parse the RawResponse as JSON and take every string of the orderIds array, or else the single
 * orderId, and store the list on the builder. They then start the submitter with that list and a
 * new OrderSender sharing this handler's service, submitter, log, relay and request name. Kind 0
 * builds the sender with kind 1; any other kind builds it with kind 0.
 */
package app.trading;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class OrderIdsHandler implements Transformer {
    public final int kind;
    public final OrderService session;
    public final OrderBuilder holder;
    public final OrderSubmitter dispatcher;
    public final OrderLog handler;
    public final EventRelay callback;
    public final String requestName;

    public OrderIdsHandler(OrderService orderService, OrderBuilder orderBuilder, OrderSubmitter orderSubmitter, OrderLog orderLog, EventRelay eventRelay, String str, int kind) {
        this.kind = kind;
        this.session = orderService;
        this.holder = orderBuilder;
        this.dispatcher = orderSubmitter;
        this.handler = orderLog;
        this.callback = eventRelay;
        this.requestName = str;
    }

    @Override 
    public final Object onResolve(Object obj) {
        switch (kind) {
            case 0: {
                OrderService session = this.session;
                OrderBuilder holder = this.holder;
                OrderSubmitter dispatcher = this.dispatcher;
                OrderLog handler = this.handler;
                EventRelay callback = this.callback;
                String requestName = this.requestName;
                JSONObject raw = ((RawResponse) obj).parseJson();
                // orderIds wins when both keys exist; each array element is read with optString.
                if (raw.has("orderIds")) {
                    JSONArray orderIds = raw.optJSONArray("orderIds");
                    ArrayList<String> ids = new ArrayList<>();
                    for (int i = 0; i < orderIds.length(); ++i) {
                        ids.add(orderIds.optString(i));
                    }
                    // Replaces the builder's list; when neither key is present the earlier labels
                    // stay and are what start receives.
                    holder.labels = ids;
                } else if (raw.has("orderId")) {
                    ArrayList<String> ids = new ArrayList<>();
                    // A single orderId still becomes a one-element list, so start gets the same
                    // shape either way.
                    ids.add(raw.optString("orderId"));
                    holder.labels = ids;
                }
                // parseJson runs outside any try, so its failures propagate out of onResolve and
                // start is never reached.
                dispatcher.start((List) holder.labels, new OrderSender(session, dispatcher, handler, callback, requestName, 1));
                // Always returns null; the work continues through dispatcher.start.
                return null;
            }
            default: {
                OrderService session2 = this.session;
                OrderBuilder holder2 = this.holder;
                OrderSubmitter dispatcher2 = this.dispatcher;
                OrderLog handler2 = this.handler;
                EventRelay callback2 = this.callback;
                String requestName2 = this.requestName;
                JSONObject raw = ((RawResponse) obj).parseJson();
                if (raw.has("orderIds")) {
                    JSONArray orderIds = raw.optJSONArray("orderIds");
                    ArrayList<String> ids = new ArrayList<>();
                    for (int i = 0; i < orderIds.length(); ++i) {
                        ids.add(orderIds.optString(i));
                    }
                    holder2.labels = ids;
                } else if (raw.has("orderId")) {
                    ArrayList<String> ids = new ArrayList<>();
                    ids.add(raw.optString("orderId"));
                    holder2.labels = ids;
                }
                // Same steps as kind 0; only the OrderSender kind differs.
                dispatcher2.start((List) holder2.labels, new OrderSender(session2, dispatcher2, handler2, callback2, requestName2, 0));
                return null;
            }
        }
    }

}
