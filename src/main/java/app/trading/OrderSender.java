/*
 * Immutable bundle of an order service, submitter, log, event relay, order number and integer
 * kind; the constructor only stores its arguments.
 */
package app.trading;

public final class OrderSender {
  public final int kind;
  public final OrderService owner;
  public final OrderSubmitter request;
  public final OrderLog log;
  public final EventRelay listener;
  public final String orderNo;

  public OrderSender(OrderService owner, OrderSubmitter request, OrderLog log, EventRelay listener,
      String orderNo, int kind) {
    this.kind = kind;
    this.owner = owner;
    this.request = request;
    this.log = log;
    this.listener = listener;
    this.orderNo = orderNo;
  }
}
