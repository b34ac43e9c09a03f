/*
 * Fills the JSON body of an order correction request with one object per leg, stored under
 * correctOrderDtoOfFirst, correctOrderDtoOfSecond or correctOrderDtoOfThird in the JsonBuilder
 * held in request.tag. correctFirstOrder must run first, because it stores the order group and
 * quantity that every other method reads; calling another method first leaves order null and
 * throws NullPointerException. Only correctFirstOrder, correctSecondWithPrices and
 * correctSecondWithPipSpread set the endpoint in request.closeSeq. Each put sits in its own try,
 * so a JSONException drops only that key.
 */
package app.trading;

import org.json.JSONException;
import org.json.JSONObject;

public final class CorrectOrderBuilder extends OrderBuilder {
	/**
	 * The order group being corrected. Its first order id is sent as orderId for every leg, while
	 * openClose comes from leg 1, 2 or 3 depending on the method.
	 */
	public OrderGroup order;
	/**
	 * Set by correctFirstOrder and reused unchanged as orderQty for the second and third legs.
	 */
	public int quantity;

	/**
	 * Second leg with three formatted prices: price goes out as orderPrice, closeLimitPrice as
	 * triggerPrice and closeStopLossPrice as adjPrice.
	 */
	public final void correctSecondWithPrices(FixedDecimal price, FixedDecimal closeLimitPrice, FixedDecimal closeStopLossPrice) {
		String endPoint = "/condor-server-ws/services/orderCorrectService/correctOrder";
		this.request.closeSeq = endPoint;
		JSONObject order = new JSONObject();
		String orderId = this.order.getFirstOrderId();
		try {
			order.put("orderId", orderId);
		} catch (JSONException e) {
		}
		int QTY = this.quantity;
		try {
			order.put("orderQty", Integer.toString(QTY));
		} catch (JSONException e) {
		}
		// openClose is read from leg 2 of the group and narrowed to int before being sent as text.
		int open_or_close = (int) this.order.getOrder(2).getOpenClose().value;
		try {
			order.put("openClose", Integer.toString(open_or_close));
		} catch (JSONException e) {
		}
		// The literal 3 is the code of ExpireType.GTC; the second and third legs always send it,
		// with no expiry date or time.
		byte expire_type = 3;
		try {
			order.put("orderExpireType", Integer.toString(expire_type));
		} catch (JSONException e) {
		}
		String PRICE = formatPrice(price);
		try {
			order.put("orderPrice", PRICE);
		} catch (JSONException e) {
		}
		PRICE = formatPrice(closeLimitPrice);
		try {
			order.put("triggerPrice", PRICE);
		} catch (JSONException e) {
		}
		PRICE = formatPrice(closeStopLossPrice);
		try {
			order.put("adjPrice", PRICE);
		} catch (JSONException e) {
		}
		// request.tag must hold this request's JsonBuilder, or the cast throws ClassCastException.
		// Putting under an existing key replaces the old value, so the last second-leg method
		// called wins.
		JsonBuilder json = (JsonBuilder) this.request.tag;
		try {
			json.json.put("correctOrderDtoOfSecond", order);
		} catch (JSONException e) {
		}
	}

	/**
	 * Second leg priced by a pip spread instead of prices; the spread is sent as a decimal string,
	 * so 15 becomes "15".
	 */
	public final void correctSecondWithPipSpread(int closeLimitPipSpread) {
		String endPoint = "/condor-server-ws/services/orderCorrectService/correctOrder";
		this.request.closeSeq = endPoint;
		JSONObject order = new JSONObject();
		String orderId = this.order.getFirstOrderId();
		try {
			order.put("orderId", orderId);
		} catch (JSONException e) {
		}
		int QTY = this.quantity;
		try {
			order.put("orderQty", Integer.toString(QTY));
		} catch (JSONException e) {
		}
		int open_or_close = (int) this.order.getOrder(2).getOpenClose().value;
		try {
			order.put("openClose", Integer.toString(open_or_close));
		} catch (JSONException e) {
		}
		byte expire_type = 3;
		try {
			order.put("orderExpireType", Integer.toString(expire_type));
		} catch (JSONException e) {
		}
		String PIP = Integer.toString(closeLimitPipSpread);
		try {
			order.put("pipSpread", PIP);
		} catch (JSONException e) {
		}
		JsonBuilder json = (JsonBuilder) this.request.tag;
		try {
			json.json.put("correctOrderDtoOfSecond", order);
		} catch (JSONException e) {
		}
	}

	/**
	 * First leg, carrying the caller's expiry type, date and time along with the three prices; a
	 * null expireType throws NullPointerException when its code is read.
	 */
	public final void correctFirstOrder(OrderGroup order, int qty, ExpireType expireType, SimpleDate expireDate, ExpireTime expireTime, FixedDecimal price, FixedDecimal closeLimitPrice, FixedDecimal closeStopLossPrice) {
		this.order = order;
		this.quantity = qty;
		String endPoint = "/condor-server-ws/services/orderCorrectService/correctOrder";
		this.request.closeSeq = endPoint;
		JSONObject rom2D = new JSONObject();
		String orderId = order.getFirstOrderId();
		try {
			rom2D.put("orderId", orderId);
		} catch (JSONException e) {
		}
		try {
			rom2D.put("orderQty", Integer.toString(qty));
		} catch (JSONException e) {
		}
		// Unlike the second and third legs, this leg takes openClose from leg 1.
		int open_close = (int) order.getOrder(1).getOpenClose().value;
		try {
			rom2D.put("openClose", Integer.toString(open_close));
		} catch (JSONException e) {
		}
		int value = expireType.code;
		try {
			rom2D.put("orderExpireType", Integer.toString(value));
		} catch (JSONException e) {
		}
		String expire_date_str = formatDate(expireDate);
		try {
			rom2D.put("orderExpireDate", expire_date_str);
		} catch (JSONException e) {
		}
		String expire_time_str = formatTime(expireTime);
		try {
			rom2D.put("orderExpireTime", expire_time_str);
		} catch (JSONException e) {
		}
		String rate_str = formatPrice(price);
		try {
			rom2D.put("orderPrice", rate_str);
		} catch (JSONException e) {
		}
		rate_str = formatPrice(closeLimitPrice);
		try {
			rom2D.put("triggerPrice", rate_str);
		} catch (JSONException e) {
		}
		rate_str = formatPrice(closeStopLossPrice);
		try {
			rom2D.put("adjPrice", rate_str);
		} catch (JSONException e) {
		}
		JsonBuilder json = (JsonBuilder) this.request.tag;
		try {
			json.json.put("correctOrderDtoOfFirst", rom2D);
		} catch (JSONException e) {
		}
	}

	/**
	 * Does not set the endpoint. It relies on an earlier call having set request.closeSeq.
	 */
	public final void correctSecondWithPrice(FixedDecimal price) {
		// Sends the same fields as correctSecondWithPrices except triggerPrice and adjPrice.
		JSONObject order = new JSONObject();
		String orderId = this.order.getFirstOrderId();
		try {
			order.put("orderId", orderId);
		} catch (JSONException e) {
		}
		int QTY = this.quantity;
		try {
			order.put("orderQty", Integer.toString(QTY));
		} catch (JSONException e) {
		}
		int open_or_close = (int) this.order.getOrder(2).getOpenClose().value;
		try {
			order.put("openClose", Integer.toString(open_or_close));
		} catch (JSONException e) {
		}
		byte expire_type = 3;
		try {
			order.put("orderExpireType", Integer.toString(expire_type));
		} catch (JSONException e) {
		}
		String PRICE = formatPrice(price);
		try {
			order.put("orderPrice", PRICE);
		} catch (JSONException e) {
		}
		JsonBuilder json = (JsonBuilder) this.request.tag;
		try {
			json.json.put("correctOrderDtoOfSecond", order);
		} catch (JSONException e) {
		}
	}

	/**
	 * Pip spread variant that, like correctSecondWithPrice, leaves closeSeq as an earlier call set
	 * it.
	 */
	public final void correctSecondWithPipSpreadOnly(int closeLimitPipSpread) {
		JSONObject order = new JSONObject();
		String orderId = this.order.getFirstOrderId();
		try {
			order.put("orderId", orderId);
		} catch (JSONException e) {
		}
		int QTY = this.quantity;
		try {
			order.put("orderQty", Integer.toString(QTY));
		} catch (JSONException e) {
		}
		int open_or_close = (int) this.order.getOrder(2).getOpenClose().value;
		try {
			order.put("openClose", Integer.toString(open_or_close));
		} catch (JSONException e) {
		}
		byte expire_type = 3;
		try {
			order.put("orderExpireType", Integer.toString(expire_type));
		} catch (JSONException e) {
		}
		String PIP = Integer.toString(closeLimitPipSpread);
		try {
			order.put("pipSpread", PIP);
		} catch (JSONException e) {
		}
		JsonBuilder json = (JsonBuilder) this.request.tag;
		try {
			json.json.put("correctOrderDtoOfSecond", order);
		} catch (JSONException e) {
		}
	}

	/**
	 * Each third-leg method puts a new object under correctOrderDtoOfThird, so only the last one
	 * called survives. For example, correctThirdWithTrigger followed by correctThirdWithAdjPrice
	 * sends adjPrice but no triggerPrice.
	 */
	public final void correctThirdWithTrigger(FixedDecimal closeStopRateTrigger) {
		JSONObject order = new JSONObject();
		String orderId = this.order.getFirstOrderId();
		try {
			order.put("orderId", orderId);
		} catch (JSONException e) {
		}
		int QTY = this.quantity;
		try {
			order.put("orderQty", Integer.toString(QTY));
		} catch (JSONException e) {
		}
		// Third legs take openClose from leg 3 of the group.
		int open_or_close = (int) this.order.getOrder(3).getOpenClose().value;
		try {
			order.put("openClose", Integer.toString(open_or_close));
		} catch (JSONException e) {
		}
		byte expire_type = 3;
		try {
			order.put("orderExpireType", Integer.toString(expire_type));
		} catch (JSONException e) {
		}
		String TRIGGER_PRICE = formatPrice(closeStopRateTrigger);
		try {
			order.put("triggerPrice", TRIGGER_PRICE);
		} catch (JSONException e) {
		}
		JsonBuilder json = (JsonBuilder) this.request.tag;
		try {
			json.json.put("correctOrderDtoOfThird", order);
		} catch (JSONException e) {
		}
	}

	/**
	 * Third leg priced by a stop pip spread, sent as a decimal string.
	 */
	public final void correctThirdWithPipSpread(int closeStopPipSpread) {
		JSONObject order = new JSONObject();
		String orderId = this.order.getFirstOrderId();
		try {
			order.put("orderId", orderId);
		} catch (JSONException e) {
		}
		int QTY = this.quantity;
		try {
			order.put("orderQty", Integer.toString(QTY));
		} catch (JSONException e) {
		}
		int open_or_close = (int) this.order.getOrder(3).getOpenClose().value;
		try {
			order.put("openClose", Integer.toString(open_or_close));
		} catch (JSONException e) {
		}
		byte expire_type = 3;
		try {
			order.put("orderExpireType", Integer.toString(expire_type));
		} catch (JSONException e) {
		}
		String PIP = Integer.toString(closeStopPipSpread);
		try {
			order.put("pipSpread", PIP);
		} catch (JSONException e) {
		}
		JsonBuilder json = (JsonBuilder) this.request.tag;
		try {
			json.json.put("correctOrderDtoOfThird", order);
		} catch (JSONException e) {
		}
	}

	/**
	 * Third leg that carries a formatted adjPrice and no other price.
	 */
	public final void correctThirdWithAdjPrice(FixedDecimal closeStopSlippage) {
		JSONObject order = new JSONObject();
		String orderId = this.order.getFirstOrderId();
		try {
			order.put("orderId", orderId);
		} catch (JSONException e) {
		}
		int QTY = this.quantity;
		try {
			order.put("orderQty", Integer.toString(QTY));
		} catch (JSONException e) {
		}
		int open_or_close = (int) this.order.getOrder(3).getOpenClose().value;
		try {
			order.put("openClose", Integer.toString(open_or_close));
		} catch (JSONException e) {
		}
		byte expire_type = 3;
		try {
			order.put("orderExpireType", Integer.toString(expire_type));
		} catch (JSONException e) {
		}
		String ADJ_PRICE = formatPrice(closeStopSlippage);
		try {
			order.put("adjPrice", ADJ_PRICE);
		} catch (JSONException e) {
		}
		JsonBuilder json = (JsonBuilder) this.request.tag;
		try {
			json.json.put("correctOrderDtoOfThird", order);
		} catch (JSONException e) {
		}
	}
}
