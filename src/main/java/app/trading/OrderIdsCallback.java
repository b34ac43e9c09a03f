/*
 * Two constructors fix the kind: the String constructor always gives kind 2, and the builder
 * constructor keeps the kind it is passed. For kinds 0 and 1, onResolve expects a RawResponse and
 * parses its JSON. onResolve returns null on every path, so any chained step gets null. Its
 * effects reach the rest of the program only through builder.labels and the task scheduled on the
 * service's client push client.
 */
package app.trading;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles an order reply by kind. Kinds 0 and 1 store the returned order ids on the builder and
 * post a SendCompleteNotifier with that kind. Kind 2 posts app.task.DispatchTask kind 4 carrying the
 * String detail.
 */
public final class OrderIdsCallback
  implements Transformer
{
  public final OrderService client;
  public final OrderLog callback;
  /**
   * Holds an OrderBuilder for kinds 0 and 1 and a String detail for kind 2; onResolve casts it by
   * kind.
   */
  public final Object data;
  public final EventRelay future;
  public final String symbol;
  public final int kind;
  
  @Override
  public final Object onResolve(Object arg)
  {
    String symbolFinal = this.symbol;
    EventRelay futureFinal = this.future;
    final OrderLog callbackFinal = this.callback;
    int id = this.kind;
    final OrderService client = this.client;
    final Object request = this.data;

    switch (id) {
        case 0:
        {
            OrderBuilder builder = (OrderBuilder)request;
            // Fails fast with NullPointerException when no service was supplied.
            client.getClass();
            JSONObject obj = ((RawResponse)arg).parseJson();
            ArrayList orderIds;
            // "orderIds" takes precedence over "orderId": {"orderIds":["a","b"]} gives labels [a,
            // b] and {"orderId":"a"} gives [a]. With neither key, labels are left unchanged, but
            // the notifier is still posted.
            if (obj.has("orderIds"))
            {
                JSONArray contents = obj.optJSONArray("orderIds");
                orderIds = new ArrayList();
                for (int i = 0; i < contents.length(); i++) {
                    // optString stores each element's string form, so numeric ids become strings.
                    orderIds.add(contents.optString(i));
                }
                builder.labels = orderIds;
            }
            else
            {
                if (obj.has("orderId"))
                {
                    orderIds = new ArrayList();
                    orderIds.add(obj.optString("orderId"));
                    builder.labels = orderIds;
                }
            }
            SendCompleteNotifier notifier = new SendCompleteNotifier(callbackFinal, futureFinal, symbolFinal,0);
            client.client.pushClient.schedule(notifier);
            return null;
        }
        // Same parsing as kind 0; only the kind passed to SendCompleteNotifier differs.
        case 1:
        {
            OrderBuilder builder = (OrderBuilder)request;
            client.getClass();
            JSONObject obj = ((RawResponse)arg).parseJson();
            ArrayList orderIds;
            if (obj.has("orderIds"))
            {
                JSONArray contents = obj.optJSONArray("orderIds");
                orderIds = new ArrayList();
                for (int j = 0; j < contents.length(); j++) {
                    orderIds.add(contents.optString(j));
                }
                builder.labels = orderIds;
            }
            else
            {
                if (obj.has("orderId"))
                {
                    orderIds = new ArrayList();
                    orderIds.add(obj.optString("orderId"));
                    builder.labels = orderIds;
                }
            }
            SendCompleteNotifier notifier = new SendCompleteNotifier(callbackFinal, futureFinal, symbolFinal,1);
            client.client.pushClient.schedule(notifier);
            return null;
        }
        default:
        {
            // Only the String constructor reaches this branch with a String in data.
            String detail = (String)request;
            client.client.pushClient.schedule(new app.task.DispatchTask(callbackFinal, futureFinal, symbolFinal, detail, 4));
            return null;
        }
    }
  }
  
  public OrderIdsCallback(OrderService client, OrderLog callback, EventRelay future, String symbol , String data) {
    this.kind = 2;
    this.client = client;
    this.callback = callback;
    this.future = future;
    this.symbol = symbol;
    this.data = data;
  }

  /**
   * kind is expected to be 0 or 1. Any other value reaches the String cast in onResolve with a
   * builder as data.
   */
  public OrderIdsCallback(OrderService client, OrderBuilder builder, OrderLog callback, EventRelay future, String symbol, int kind) {
    this.kind = kind;
    this.client = client;
    this.data = builder;
    this.callback = callback;
    this.future = future;
    this.symbol = symbol;
  }
}
