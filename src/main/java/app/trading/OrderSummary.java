/*
 * Collects the order records whose ids are in a preset id set. It counts finished and rejected
 * orders and tracks the lowest and highest execution price of the finished ones. orderIds must be
 * assigned before addOrder is called.
 */
package app.trading;

import java.util.ArrayList;
import java.util.HashSet;

public final class OrderSummary {
	
	public int orderCount = 0;
	public int executedCount = 0;
	public int rejectedCount = 0;
	public FixedDecimal minExecPrice = null;
	public FixedDecimal maxExecPrice = null;
	public HashSet orderIds = null;

	public final ArrayList orders = new ArrayList();
	public final HashSet seenOrderIds = new HashSet();


	public final void addOrder(OrderData order){
		// An order whose id is not in orderIds is ignored entirely.
		if(orderIds.contains(order.getOrderId())){
			orders.add(order);
			seenOrderIds.add(order.getOrderId());

			OrderStatus status = order.getOrderStatus();
			if(status.isFinished){
				executedCount++;
				// On a price tie, both the minimum and the maximum keep the existing object.
				minExecPrice = minExecPrice != null
						? minExecPrice.compareValue(order.getExecPrice()) <= 0 ? minExecPrice : order.getExecPrice()
						: order.getExecPrice();
				maxExecPrice = maxExecPrice != null ? ( maxExecPrice.compareValue(order.getExecPrice()) < 0 ? order.getExecPrice() : maxExecPrice ) : order.getExecPrice();
			}else if(status.equals( OrderStatus.REJECT)){
				rejectedCount++;
			}

		}
	}


	public final String priceRangeText(){
		// Needs at least one finished order, since minExecPrice is null otherwise. It compares
		// references, so after a single finished order, or after several at the same price, both
		// fields point to one object and only one value is printed.
		return minExecPrice != maxExecPrice ? minExecPrice.formatGrouped()+"～"+maxExecPrice.formatGrouped():minExecPrice.formatGrouped();
	}

}
