/*
 * Tracks one order submission until every expected order event has been seen or a timeout fires,
 * then hands the collected OrderSummary to an OrderResultNotifier. start records the expected
 * orders and folds in events already held in orders. It then either finishes at once or posts an
 * ArrivalTask of kind 7 on the client's logger queue after timeoutMillis and moves to state 1.
 * finish acts only from state 0 or 1: it removes the sender's request from the service's
 * pendingEvents, schedules the notifier, and sets state 2, so later calls do nothing.
 */
package app.trading;

import app.dispatch.ArrivalTask;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

// 注文送信
public final class OrderSubmitter {
    // 待機時間
    public final int timeoutMillis;

    // 0, 1 = 未完了
    // 2 = 完了
    public int state;
    // 受信済みの注文
    public final ArrayList orders;
    // コールバック
    public OrderSender callback;

    public final OrderService owner;

    /**
     * Filled by start with the expected ids and count, and passed to the notifier by finish.
     */
    public final OrderSummary pending;

    public OrderSubmitter(OrderService holder) {
        state = 0;

        this.owner = holder;
        timeoutMillis = 3000;
        this.pending = new OrderSummary();
        this.orders = new ArrayList();
        callback = null;
    }

    // 注文パケットの送信とレスポンスの受信を完了する
    public final void finish() {
        // The state test makes finish act at most once, whichever path calls it first.
        if (this.state == 0 || this.state == 1) {
            OrderSender req = (OrderSender) callback;
            if (req != null) {
                OrderSummary p = this.pending;
                OrderSubmitter holder = req.request;
                OrderService svc = req.owner;

                // The two branches differ only in the notifier's last argument: 0 for sender kind
                // 0, 1 for any other kind.
                switch (req.kind) {
                    case 0: {
                        OrderLog q = req.log;
                        EventRelay l = req.listener;
                        String no = req.orderNo;
                        svc.pendingEvents.remove(holder);
                        svc.client.pushClient.schedule(new OrderResultNotifier(p, q, l, no, 0));
                        break;
                    }
                    default: {
                        OrderLog q = req.log;
                        EventRelay l = req.listener;
                        String no = req.orderNo;
                        svc.pendingEvents.remove(holder);
                        svc.client.pushClient.schedule(new OrderResultNotifier(p, q, l, no, 1));
                        break;
                    }
                }
            }
            // State becomes 2 even when no callback was set, so no later call can notify.
            this.state = 2;
        }
    }

    public final void start(List<OrderData> orders, OrderSender callback) {
        // コールバック
        this.callback = callback;

        OrderSummary order = this.pending;
        // The set removes duplicate orders while orderCount keeps the list size: for a list of 3
        // holding one duplicate, orderIds has 2 entries but orderCount is 3.
        order.orderIds = new HashSet<>(orders);
        order.orderCount = orders.size();

        // 受信済みイベントを追加
        for (OrderData order2 : ((ArrayList<OrderData>) this.orders)) {
            // addOrder fills seenOrderIds, and completion compares that set's size with
            // orderCount, not with orderIds.
            order.addOrder(order2);
        }

        // 全ての注文イベントを受信済みか？
        if (order.orderCount == order.seenOrderIds.size()) {
            // 注文パケットの送信とレスポンスの受信を完了する
            finish();
        } else {
            // タイムアウトを設定
            this.owner.client.logger.postDelayed(new ArrivalTask(7, this), timeoutMillis);

            // State 1 is set after the timeout is posted and marks the submission as waiting.
            state = 1;
        }
    }


}
