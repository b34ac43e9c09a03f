// Stand-in for the broker's trading server (part of stubserver.TradingStubServer): one trading
// account kept in memory — cash, positions, orders and their fills, contracts, cash flows and the
// account's settings — and the margin figures computed from them at the current prices.
package stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

final class Account {
	static final double MARGIN_RATE = 0.04;

	static final class Position {
		final String id, entryOrderId;
		final Market.Symbol symbol;
		final int side; // 1 buy, 2 sell
		final long price, openedAt;
		final int straddle;
		long qty;
		int version = 1;
		int lock = 0;
		long swapTransferred = 0;
		int rolledDays = 0; // day changes the stand-in ran (TradingStubServer.changeDay) while it was open

		Position(String id, String entryOrderId, Market.Symbol symbol, int side, long qty, long price, long openedAt, int straddle) {
			this.id = id; this.entryOrderId = entryOrderId; this.symbol = symbol; this.side = side;
			this.qty = qty; this.price = price; this.openedAt = openedAt; this.straddle = straddle;
		}
	}

	static final class Order {
		String orderId;
		int subId, version = 1, orderType, side, status, orderDiv, straddle = 2, closeSeq = 1, closeOption = 1, expireType = 3;
		Market.Symbol symbol;
		long qty, slippage = -1;
		Long price, trigger, trail, execPrice, activatePrice;
		String openClose = "1", positionId = "", expireDate = "", expireTime = "";
		long receivedAt, executedAt, cancelledAt, activatedAt, execQty;
		List<Order> group; // all legs sharing orderId

		boolean open() { return status == 1 || status == 9 || status == 23 || status == 24; }
		boolean working() { return status == 1 || status == 23; }
		/** Closes a position (an exit order, or the settling leg of a linked order). */
		boolean exit() { return orderDiv != 1 || "2".equals(openClose); }
	}

	static final class Contract {
		String execId, orderId, positionId;
		int subId, orderType, side, settleType, straddle;
		Market.Symbol symbol;
		long qty, newRate, settleRate, newAt, settleAt, profit, swap;
		double yenRate;
		long pips;
	}

	static final class CashFlow {
		String id;
		int type, division, status; // type 21 deposit, 4 withdrawal; division 1 deposit, 3 withdrawal, 5 swap; status 1 accepted, 4 done, 5 cancelled
		long amount, acceptedAt, valueAt;
	}

	final String loginId, name;
	String password;
	String securePassword;
	int secureFailures;
	boolean useTradeMfa, useWithdrawalMfa;
	long cash;
	Long cfdCash; // the cash of the customer's CFD account; null while they hold none
	final Map<String, Position> positions = new LinkedHashMap<>();
	final Map<String, List<Order>> groups = new LinkedHashMap<>();
	final List<Order> orders = new ArrayList<>();
	final List<Contract> contracts = new ArrayList<>();
	final List<CashFlow> cashFlows = new ArrayList<>();
	final JSONObject autoSettlement = new JSONObject();
	final JSONObject mailSetting = new JSONObject();
	final List<JSONObject> rateAlerts = new ArrayList<>();
	final List<JSONObject> rangeAlerts = new ArrayList<>();
	final List<JSONObject> notices = new ArrayList<>();
	int straddle = 2, closeSeq = 1, closeOption = 1;
	boolean serverSaved = true;

	Account(String loginId, String password, String name, String mail, long cash) {
		this.loginId = loginId;
		this.password = password;
		this.name = name;
		this.cash = cash;
		try {
			autoSettlement.put("autoSettlementFlg", "2").put("upperBaseAmount", "").put("lowerBaseAmount", "")
					.put("autoSettlementCriterion", "1").put("orderDeleteFlg", "2").put("timeAutoSettlementFlg", "2")
					.put("specifiedSettlementDate", "").put("specifiedSettlementTime", "").put("timeOrderDeleteFlg", "2")
					.put("includeLockPositionFlg", "2").put("timeOrderRepeatInterval", "0").put("timeOrderRepeatEndDate", "");
			mailSetting.put("mailAddress", mail == null ? "" : mail).put("mobileMailAddress", "");
			String web = mail == null || mail.isEmpty() ? "2" : "1";
			for (String k : new String[] {"order", "executeDelivery", "executeDeliveryRange", "cancelOrder", "deposit", "alarmDelivery",
					"lossCutDelivery", "autoSettlementSetting", "autoSettlement", "marginCheckConflict", "marginCallDelivery", "swapTransfer",
					"login", "password", "mailadress"}) {
				mailSetting.put(k + "WebFlg", web).put(k + "MobileFlg", "2");
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- valuation ----

	static double units(Market.Symbol s, long points, long qty) {
		return points / Math.pow(10, s.digits) * qty * s.lotAmount;
	}

	/**
	 * The yen value of a price difference of diff points over qty lots, the way the app values a
	 * position: a gain converted at the quote currency's yen bid, a loss at its ask, cut to whole yen.
	 */
	static long yen(Market m, Market.Symbol s, long diff, long qty) {
		return BigDecimal.valueOf(diff, s.digits).multiply(BigDecimal.valueOf(qty * s.lotAmount)).multiply(m.yenRate(s, diff >= 0))
				.setScale(0, RoundingMode.DOWN).longValueExact();
	}

	long profit(Market m, Position p) {
		long now = p.side == 1 ? p.symbol.bid : p.symbol.ask();
		long diff = p.side == 1 ? now - p.price : p.price - now;
		return yen(m, p.symbol, diff, p.qty);
	}

	/** Swap accrued at each trading-day change since the position opened (and each day change run), in yen. */
	long swap(Position p) {
		long days = Math.max(0, Market.tradingDay(System.currentTimeMillis()).toEpochDay() - Market.tradingDay(p.openedAt).toEpochDay());
		double perLot = p.side == 1 ? p.symbol.buySwap : p.symbol.sellSwap;
		return Math.round(perLot * p.qty * (days + p.rolledDays)) - p.swapTransferred;
	}

	/** The margin per lot the market conditions announce: fixed, from the symbols' base prices. */
	static long marginPerLot(Market m, Market.Symbol s) {
		return Math.round(units(s, s.anchor, 1) * m.yenPerQuoteAtAnchor(s) * MARGIN_RATE);
	}

	long requiredMargin(Market m) {
		// Hedged pairs only count the larger side of each symbol.
		Map<Market.Symbol, long[]> lots = new LinkedHashMap<>();
		for (Position p : positions.values()) {
			lots.computeIfAbsent(p.symbol, k -> new long[2])[p.side - 1] += p.qty;
		}
		long sum = 0;
		for (Map.Entry<Market.Symbol, long[]> e : lots.entrySet()) {
			sum += marginPerLot(m, e.getKey()) * Math.max(e.getValue()[0], e.getValue()[1]);
		}
		return sum;
	}

	long orderMargin(Market m) {
		long sum = 0;
		for (Order o : orders) {
			if (o.open() && !o.exit()) {
				sum += marginPerLot(m, o.symbol) * o.qty;
			}
		}
		return sum;
	}

	long unrealized(Market m) {
		long sum = 0;
		for (Position p : positions.values()) sum += profit(m, p);
		return sum;
	}

	long swaps() {
		long sum = 0;
		for (Position p : positions.values()) sum += swap(p);
		return sum;
	}

	long pendingWithdrawals() {
		long sum = 0;
		for (CashFlow c : cashFlows) if (c.division == 3 && c.status == 1) sum += c.amount;
		return sum;
	}

	long effective(Market m) {
		return cash + unrealized(m) + swaps();
	}

	long capacity(Market m) {
		return effective(m) - requiredMargin(m) - orderMargin(m) - pendingWithdrawals();
	}

	/** What may still be withdrawn or transferred out: cash not yet requested, within the capacity. */
	long withdrawable(Market m) {
		return Math.max(0, Math.min(cash - pendingWithdrawals(), capacity(m)));
	}

	JSONObject marginInfo(Market m, double alertRatio, double lossCutRatio) throws Exception {
		long required = requiredMargin(m);
		long effective = effective(m);
		long onOrder = orderMargin(m);
		long capacity = capacity(m);
		double notional = 0;
		for (Position p : positions.values()) notional += units(p.symbol, p.side == 1 ? p.symbol.bid : p.symbol.ask(), p.qty) * m.yenPerQuote(p.symbol);
		JSONObject o = new JSONObject();
		o.put("receivedMargin", Long.toString(cash + swaps()));
		o.put("cashAmount", Long.toString(cash));
		o.put("paymentScheduledAmount", Long.toString(pendingWithdrawals()));
		o.put("positionProfitLoss", Long.toString(unrealized(m)));
		o.put("openSwapProfitLoss", Long.toString(swaps()));
		o.put("orderRequiredMargin", Long.toString(required));
		o.put("onOrderRequirdMargin", Long.toString(onOrder));
		o.put("orderCapacity", Long.toString(capacity));
		o.put("paymentPossibleAmount", Long.toString(withdrawable(m)));
		o.put("alarmBaseAmount", Long.toString(Math.round(required * alertRatio / 100)));
		o.put("lossCutBaseAmount", Long.toString(Math.round(required * lossCutRatio / 100)));
		o.put("marginCallAmount", Long.toString(Math.max(0, required - effective)));
		o.put("appropriationAmount", Long.toString(effective));
		o.put("insufficientAmount", Long.toString(Math.max(0, required + onOrder - effective)));
		o.put("upperBaseAmount", autoSettlement.optString("upperBaseAmount"));
		o.put("lowerBaseAmount", autoSettlement.optString("lowerBaseAmount"));
		o.put("marginMaintenanceRatio", required == 0 ? "" : String.format("%.2f", effective * 100.0 / required));
		o.put("nowLeverage", effective <= 0 ? "" : String.format("%.2f", notional / effective));
		for (String k : new String[] {"autoSettlementFlg", "autoSettlementCriterion", "orderDeleteFlg", "timeAutoSettlementFlg",
				"specifiedSettlementDate", "specifiedSettlementTime", "timeOrderDeleteFlg"}) {
			o.put(k, autoSettlement.optString(k));
		}
		return o;
	}

	// ---- JSON shapes ----

	static String priceText(Market.Symbol s, Long points) {
		return points == null ? "" : s.text(points);
	}

	JSONObject positionDto(Position p) throws Exception {
		JSONObject o = new JSONObject();
		o.put("symbolCode", Integer.toString(p.symbol.code));
		o.put("positionId", p.id);
		o.put("version", Integer.toString(p.version));
		o.put("side", Integer.toString(p.side));
		o.put("entryCiOrderId", p.entryOrderId);
		o.put("execDateTime", Market.sec(p.openedAt));
		o.put("positionQty", Long.toString(p.qty));
		long reserved = 0;
		for (Order o2 : orders) {
			if (o2.open() && p.id.equals(o2.positionId) && o2.exit()) {
				reserved = Math.max(reserved, o2.qty);
			}
		}
		o.put("exitPossibleQty", Long.toString(Math.max(0, p.qty - reserved)));
		o.put("execPrice", p.symbol.text(p.price));
		o.put("openSwapProfitLoss", Long.toString(swap(p)));
		o.put("positionLockStatus", Integer.toString(p.lock));
		o.put("straddle", Integer.toString(p.straddle));
		return o;
	}

	static boolean cancelable(Order o) {
		return o.open() && o.orderType != 1;
	}

	static JSONObject orderDto(Order o) throws Exception {
		Market.Symbol s = o.symbol;
		JSONObject j = new JSONObject();
		j.put("symbolCode", Integer.toString(s.code));
		j.put("orderId", o.orderId);
		j.put("version", Integer.toString(o.version));
		j.put("orderSubId", Integer.toString(o.subId));
		j.put("orderReceivedDate", Market.sec(o.receivedAt));
		j.put("executeDate", o.executedAt == 0 ? "" : Market.sec(o.executedAt));
		j.put("orderQty", Long.toString(o.qty));
		j.put("orderType", Integer.toString(o.orderType));
		j.put("orderPrice", priceText(s, o.price));
		j.put("orderDiv", Integer.toString(o.orderDiv));
		j.put("triggerPrice", priceText(s, o.trigger));
		j.put("buySellType", Integer.toString(o.side));
		j.put("openClose", o.openClose);
		j.put("orderStatus", Integer.toString(o.status));
		j.put("slippage", o.slippage < 0 ? "" : Long.toString(o.slippage));
		j.put("acceptSpread", "");
		j.put("pipSpread", "");
		j.put("orderExpireType", Integer.toString(o.expireType));
		j.put("orderExpireDate", o.expireDate);
		j.put("orderExpireTime", o.expireTime);
		j.put("adjPrice", priceText(s, o.trail));
		j.put("activatePrice", priceText(s, o.activatePrice));
		j.put("activateDateTime", o.activatedAt == 0 ? "" : Market.sec(o.activatedAt));
		j.put("execPrice", priceText(s, o.execPrice));
		j.put("execQty", o.execQty == 0 ? "" : Long.toString(o.execQty));
		j.put("positionId", o.positionId);
		j.put("orderCancelDateTime", o.cancelledAt == 0 ? "" : Market.sec(o.cancelledAt));
		j.put("straddle", Integer.toString(o.straddle));
		j.put("closeSeq", Integer.toString(o.closeSeq));
		j.put("closeOption", Integer.toString(o.closeOption));
		j.put("correctableFlag", cancelable(o) ? "1" : "0");
		j.put("cancelableFlag", cancelable(o) ? "1" : "0");
		j.put("activateSymbolCode", "");
		j.put("activateTargetRate", "");
		return j;
	}

	/** The short-key record of an ORD push (see OrderBook.parseOrders). */
	static JSONObject orderRecord(Order o) throws Exception {
		JSONObject d = orderDto(o);
		JSONObject r = new JSONObject();
		String[][] keys = {{"s", "symbolCode"}, {"id", "orderId"}, {"v", "version"}, {"ids", "orderSubId"}, {"od", "orderReceivedDate"},
				{"ed", "executeDate"}, {"q", "orderQty"}, {"t", "orderType"}, {"p", "orderPrice"}, {"dv", "orderDiv"}, {"tr", "triggerPrice"},
				{"bs", "buySellType"}, {"oc", "openClose"}, {"os", "orderStatus"}, {"sl", "slippage"}, {"as", "acceptSpread"}, {"ps", "pipSpread"},
				{"ety", "orderExpireType"}, {"eda", "orderExpireDate"}, {"eti", "orderExpireTime"}, {"a", "adjPrice"}, {"ac", "activatePrice"},
				{"ad", "activateDateTime"}, {"ep", "execPrice"}, {"eq", "execQty"}, {"pid", "positionId"}, {"cd", "orderCancelDateTime"},
				{"st", "straddle"}, {"cs", "closeSeq"}, {"cop", "closeOption"}, {"co", "correctableFlag"}, {"ca", "cancelableFlag"},
				{"asc", "activateSymbolCode"}, {"ar", "activateTargetRate"}};
		for (String[] k : keys) {
			r.put(k[0], d.opt(k[1]));
		}
		return r;
	}

	static JSONObject contractDto(Contract c) throws Exception {
		Market.Symbol s = c.symbol;
		JSONObject j = new JSONObject();
		j.put("execId", c.execId);
		j.put("orderId", c.orderId);
		j.put("orderSubId", Integer.toString(c.subId));
		j.put("orderType", Integer.toString(c.orderType));
		j.put("positionId", c.positionId);
		j.put("symbolCode", Integer.toString(s.code));
		j.put("side", Integer.toString(c.side));
		j.put("settleType", Integer.toString(c.settleType));
		j.put("straddle", Integer.toString(c.straddle));
		j.put("execQty", Long.toString(c.qty));
		j.put("rate", s.text(c.settleType == 1 ? c.newRate : c.settleRate));
		j.put("newExecDate", Market.sec(c.newAt));
		j.put("newExecRate", s.text(c.newRate));
		j.put("settleExecDate", c.settleType == 2 ? Market.sec(c.settleAt) : "");
		j.put("settleExecRate", c.settleType == 2 ? s.text(c.settleRate) : "");
		j.put("settleProfitLoss", c.settleType == 2 ? Long.toString(c.profit) : "");
		j.put("swapProfitLoss", c.settleType == 2 ? Long.toString(c.swap) : "");
		j.put("totalProfitLoss", c.settleType == 2 ? Long.toString(c.profit + c.swap) : "");
		j.put("pipProfitLoss", c.settleType == 2 ? String.format("%.1f", c.pips / (double) s.pip()) : "");
		j.put("yenConvertRate", c.settleType == 2 ? String.format("%." + 3 + "f", c.yenRate) : "");
		j.put("commission", "0");
		j.put("channel", "2");
		j.put("channelName", "スマートフォン");
		return j;
	}

	JSONObject cashFlowDto(CashFlow c) throws Exception {
		JSONObject j = new JSONObject();
		j.put("cashFlowId", c.id);
		j.put("cashFlowAcceptDateTime", Market.sec(c.acceptedAt));
		j.put("cashFlowType", Integer.toString(c.type));
		j.put("cashFlowDivision", Integer.toString(c.division));
		j.put("cashFlowStatus", Integer.toString(c.status));
		j.put("depositAmount", Long.toString(c.amount));
		j.put("bookDepositAmount", Long.toString(c.amount));
		j.put("foundAmount", Long.toString(c.amount));
		j.put("valueDate", Market.day(c.valueAt));
		return j;
	}

	// ---- settlement order helpers ----

	/** Positions of one symbol and side in the account's close sequence. */
	List<Position> closeOrder(Market m, Market.Symbol s, int side, int seq) {
		List<Position> list = new ArrayList<>();
		for (Position p : positions.values()) {
			if (p.symbol == s && p.side == side && p.lock == 0) list.add(p);
		}
		Comparator<Position> byTime = Comparator.comparingLong(p -> p.openedAt);
		switch (seq) {
			case 2: list.sort(byTime.reversed()); break;
			case 3: list.sort(Comparator.comparingLong(p -> profit(m, p))); break;
			case 4: list.sort(Comparator.comparingLong((Position p) -> profit(m, p)).reversed()); break;
			case 5: list.sort(Comparator.comparingLong(p -> pipsOf(p))); break;
			case 6: list.sort(Comparator.comparingLong((Position p) -> pipsOf(p)).reversed()); break;
			default: list.sort(byTime); break;
		}
		return list;
	}

	static long pipsOf(Position p) {
		long now = p.side == 1 ? p.symbol.bid : p.symbol.ask();
		return p.side == 1 ? now - p.price : p.price - now;
	}

	static LocalDate today() {
		return Market.tradingDay(System.currentTimeMillis());
	}
}
