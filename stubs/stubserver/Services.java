// Stand-in for the broker's trading server (part of stubserver.TradingStubServer): the service
// paths. Each answers from the market and account state and records what it is sent; order
// changes are pushed on the account's websocket streams as ORD records.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class Services {
	static final String ONE_TIME_PATH = "/onetime/";
	static final String CS = "/condor-server-ws/services/";

	interface Handler {
		JSONObject run(JSONObject body, String authorization) throws Exception;
	}

	final TradingStubServer server;
	final Market market;
	final Map<String, Handler> routes = new HashMap<>();
	final SecureRandom random = new SecureRandom();
	final List<Object[]> pushes = new ArrayList<>();
	final Map<String, String[]> oneTime = new HashMap<>(); // token -> {loginId, kind, detail, expiry}
	final Map<String, JSONObject> registrations = new LinkedHashMap<>();
	final List<JSONObject> news = new ArrayList<>();
	final List<JSONObject> publicNotices = new ArrayList<>();
	final double alertRatio = 100, lossCutRatio = 50;
	final String latestVersion = System.getProperty("stubserver.latestAppliVersion", "3.79.0");
	final String minimumVersion = System.getProperty("stubserver.minimumAppliVersion", "3.0.0");
	long orderSeq = 100000, positionSeq = 500000, execSeq = 900000, cashSeq = 700000, settingSeq = 300000, infoSeq = 1000;
	final Map<Integer, Long> newsMark = new HashMap<>();

	Services(TradingStubServer server) {
		this.server = server;
		this.market = server.market;
		notice(null, "サーバー開始", "この取引サーバー（代替）は " + Market.sec(System.currentTimeMillis()) + " に開始しました。");
		for (Market.Symbol s : market.symbols.values()) newsMark.put(s.code, s.bid);
		routes();
	}

	boolean knows(String path) {
		return routes.containsKey(path);
	}

	JSONObject handle(String path, JSONObject body, String authorization) throws Exception {
		return routes.get(path).run(body, authorization);
	}

	private final Object flushing = new Object();

	/** Sends the queued push records in the order they were made. */
	void flushPushes() {
		synchronized (flushing) {
			List<Object[]> copy;
			synchronized (server) {
				copy = new ArrayList<>(pushes);
				pushes.clear();
			}
			for (Object[] p : copy) server.push((Account) p[0], (JSONObject) p[1]);
		}
	}

	// ---- helpers ----

	static List<String> keys(JSONObject o) {
		List<String> k = new ArrayList<>();
		for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) k.add(it.next());
		return k;
	}

	static TradingStubServer.Refusal refuse(String code, String message) {
		return new TradingStubServer.Refusal(code, message);
	}

	String token() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b) s.append(String.format("%02x", x));
		return s.toString();
	}

	static String md5(String text) throws Exception {
		StringBuilder s = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) s.append(String.format("%02x", x));
		return s.toString();
	}

	Account session(JSONObject body) throws TradingStubServer.Refusal {
		Account a = server.sessions.get(body.optString("sessionId"));
		if (a == null) throw new TradingStubServer.Refusal("ECDA_INTERCEPTOR_0000", "セッションが無効です。再度ログインしてください。");
		return a;
	}

	Market.Symbol symbol(Object code) throws TradingStubServer.Refusal {
		try {
			Market.Symbol s = market.symbols.get(Integer.parseInt(String.valueOf(code).trim()));
			if (s != null) return s;
		} catch (NumberFormatException ignored) {
		}
		throw refuse("WCDA_ORDER_0002", "銘柄が不正です。");
	}

	static long number(JSONObject o, String key, long orDefault) {
		String v = o.optString(key).trim();
		if (v.isEmpty()) return orDefault;
		try {
			return new java.math.BigDecimal(v).longValue();
		} catch (NumberFormatException e) {
			return orDefault;
		}
	}

	static Long price(Market.Symbol s, JSONObject o, String key) {
		String v = o.optString(key).trim();
		if (v.isEmpty()) return null;
		try {
			return s.points(v);
		} catch (RuntimeException e) {
			return null;
		}
	}

	static JSONObject page(List<JSONObject> rows, JSONObject table, String key) throws Exception {
		int size = (int) Math.max(1, number(table == null ? new JSONObject() : table, "pageRowSize", 20));
		int index = (int) Math.max(1, number(table == null ? new JSONObject() : table, "pageIndex", 1));
		int total = Math.max(1, (rows.size() + size - 1) / size);
		JSONArray a = new JSONArray();
		for (int i = (index - 1) * size; i < Math.min(rows.size(), index * size); i++) a.put(rows.get(i));
		return new JSONObject().put(key, a).put("pagingResultDto", new JSONObject().put("pageIndex", Integer.toString(index))
				.put("totalPageCount", Integer.toString(total)).put("totalRowCount", Integer.toString(rows.size())));
	}

	/**
	 * Sorts rows by the table condition's sortname/sortorder ("asc"/"desc"); newest first otherwise.
	 * Equal keys (times to the second) go by the default key (the row's sequential id), in the same direction.
	 */
	static void sort(List<JSONObject> rows, JSONObject table, String defaultKey) {
		String key = table == null ? "" : table.optString("sortname");
		boolean asc = table != null && "asc".equalsIgnoreCase(table.optString("sortorder"));
		String named = key.isEmpty() ? defaultKey : key;
		// A date's sort name (e.g. cashFlowAcceptDate) sorts by the row's date-time field.
		String k = !rows.isEmpty() && !rows.get(0).has(named) && rows.get(0).has(named + "Time") ? named + "Time" : named;
		rows.sort((x, y) -> {
			int c = compare(x, y, k);
			if (c == 0) c = compare(x, y, defaultKey);
			return asc ? c : -c;
		});
	}

	private static int compare(JSONObject x, JSONObject y, String k) {
		String a = x.optString(k), b = y.optString(k);
		try {
			return new java.math.BigDecimal(a).compareTo(new java.math.BigDecimal(b));
		} catch (NumberFormatException e) {
			return a.compareTo(b);
		}
	}

	static boolean within(long at, JSONObject cond, String from, String to) {
		Long f = Market.parseTime(cond.optString(from));
		Long t = Market.parseTime(cond.optString(to));
		if (t != null && cond.optString(to).trim().length() <= 10) t += 86400000L - 1;
		return (f == null || at >= f) && (t == null || at <= t);
	}

	void notice(Account a, String headLine, String content) {
		try {
			JSONObject n = new JSONObject().put("informationId", Long.toString(++infoSeq)).put("displayStartDateTime", Market.sec(System.currentTimeMillis()))
					.put("headLine", headLine).put("informationContent", content).put("channel", "0");
			if (a == null) publicNotices.add(n); else a.notices.add(n);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	void push(Account a, List<Account.Order> orders, Set<Account.Position> positions) {
		if (orders.isEmpty() && positions.isEmpty()) return;
		try {
			JSONArray ord = new JSONArray();
			for (Account.Order o : orders) ord.put(Account.orderRecord(o));
			JSONArray pos = new JSONArray();
			for (Account.Position p : positions) pos.put(a.positionDto(p));
			pushes.add(new Object[] {a, new JSONObject().put("kind", "ORD").put("cf", "1").put("ord", ord).put("pos", pos)});
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	void event(Account a, JSONObject eve) {
		try {
			pushes.add(new Object[] {a, eve.put("kind", "EVE")});
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	Account open(String loginId, String password, String name, String mail, long cash) {
		Account a = new Account(loginId, password, name, mail, 0);
		server.accounts.put(loginId, a);
		if (cash > 0) cashFlow(a, 21, 1, 4, cash);
		notice(a, "口座開設", name + " 様の口座を開設しました。");
		return a;
	}

	Account.CashFlow cashFlow(Account a, int type, int division, int status, long amount) {
		Account.CashFlow c = new Account.CashFlow();
		c.id = Long.toString(++cashSeq);
		c.type = type;
		c.division = division;
		c.status = status;
		c.amount = amount;
		c.acceptedAt = c.valueAt = System.currentTimeMillis();
		if (status == 4) a.cash += division == 3 ? -amount : amount;
		a.cashFlows.add(c);
		return c;
	}

	// ---- the routes ----

	private void routes() {
		// public
		routes.put(CS + "appliVersionService/getAppliVersion", (b, h) -> new JSONObject()
				.put("latestAppliVersion", latestVersion).put("loginAllowMinimumAppliVersion", minimumVersion));
		routes.put(CS + "orderRuleService/getMarketCondition", (b, h) -> marketConditions());
		routes.put(CS + "marketStatusService/getMarketStatus", (b, h) -> {
			long now = System.currentTimeMillis();
			return new JSONObject().put("seasonType", Market.summerTime(now) ? 1 : 2)
					.put("marketStatus", Market.businessDay(Market.tradingDay(now)) ? "1" : "2").put("serverDateTime", Market.sec(now));
		});
		routes.put(CS + "businessDayService/getBusinessDayList", (b, h) -> {
			// From the current trading day on: the app reads the first two as that day's start and end dates.
			JSONArray days = new JSONArray();
			LocalDate today = Account.today();
			for (LocalDate d = today; !d.isAfter(today.plusMonths(6)); d = d.plusDays(1)) {
				if (Market.businessDay(d)) days.put(String.format("%04d.%02d.%02d", d.getYear(), d.getMonthValue(), d.getDayOfMonth()));
			}
			return new JSONObject().put("businessDays", days);
		});
		routes.put(CS + "nowPriceService/getInitPriceListAndSettings", (b, h) -> initialPrices(b));
		routes.put(CS + "chartLogService/getChartLog", (b, h) -> chartLog(b, false));
		routes.put(CS + "chartLogService/getTickLog", (b, h) -> chartLog(b, true));
		routes.put(CS + "demoAccountService/openDemoAccount", (b, h) -> {
			String name = b.optString("name").trim();
			long amount = number(b, "initialAmount", 0);
			if (name.isEmpty()) throw refuse("WCDA_DEMO_0001", "氏名を入力してください。");
			if (amount <= 0 || amount > 1000) throw refuse("WCDA_DEMO_0002", "初期資金が不正です。");
			String loginId;
			do {
				loginId = String.format("D%07d", random.nextInt(10000000));
			} while (server.accounts.containsKey(loginId));
			String password = token().substring(0, 10);
			open(loginId, password, name, b.optString("mail"), amount * 10000);
			return new JSONObject().put("loginId", loginId).put("password", password);
		});

		// session
		routes.put(CS + "loginService/login", (b, h) -> login(b));
		routes.put(CS + "loginService/logout", (b, h) -> {
			// A session the server already ended (TradingStubServer.endSessions) is logged out already.
			Account a = server.sessions.remove(b.optString("sessionId"));
			if (a != null && !server.sessions.containsValue(a)) server.dropPush(a, "ログアウトしました。");
			return new JSONObject();
		});
		routes.put(CS + "serverSavedSettingService/getSetting", (b, h) -> {
			Account a = session(b);
			return new JSONObject().put("serverSavedSettingDto", new JSONObject().put("serverSavedSettingFlg", a.serverSaved ? "1" : "0")
					.put("straddle", Integer.toString(a.straddle)).put("closeSeq", Integer.toString(a.closeSeq)).put("closeOption", Integer.toString(a.closeOption)));
		});

		// push control
		routes.put("/push-server-ws/control/connect", (b, h) -> {
			String id = token();
			String seed = token();
			String authKey = md5(String.format("%s:%s:%s:%s", b.optString("companyId"), b.optString("apiKey"), seed, id));
			server.pushSessions.put(id, new TradingStubServer.PushSession(id, authKey));
			return new JSONObject().put("sessionId", id).put("authSeed", seed);
		});
		routes.put("/push-server-ws/control/login", (b, h) -> {
			TradingStubServer.PushSession ps = pushSession(b, h);
			Account a = server.accounts.get(b.optString("userId"));
			if (a == null || !server.sessions.containsValue(a)) throw refuse("WPSH_LOGIN_0001", "ログインしていない利用者です。");
			ps.account = a;
			return new JSONObject().put("sessionId", ps.id);
		});
		routes.put("/push-server-ws/control/filtering", (b, h) -> {
			TradingStubServer.PushSession ps = pushSession(b, h);
			JSONArray codes = b.optJSONArray("symbolCodes");
			Set<Integer> filter = new LinkedHashSet<>();
			for (int i = 0; codes != null && i < codes.length(); i++) filter.add(symbol(codes.opt(i)).code);
			ps.filter = Collections.unmodifiableSet(filter);
			return new JSONObject().put("sessionId", ps.id);
		});

		// trading
		routes.put(CS + "accountReferenceService/getAccountInfo", (b, h) ->
				new JSONObject().put("accountMarginInfoDto", session(b).marginInfo(market, alertRatio, lossCutRatio)));
		routes.put(CS + "positionSearchService/getPositionInfomationByCondition", (b, h) -> {
			Account a = session(b);
			JSONArray list = new JSONArray();
			for (Account.Position p : a.positions.values()) list.put(a.positionDto(p));
			return new JSONObject().put("positiontSearchDtos", list);
		});
		routes.put(CS + "orderSearchService/getOrderInfomationByCondition", (b, h) -> orderSearch(session(b), b.optJSONObject("orderSearchConditionDto")));
		routes.put(CS + "orderSearchService/getOrderDetail", (b, h) -> {
			Account a = session(b);
			Set<String> ids = new LinkedHashSet<>();
			JSONArray arr = b.optJSONArray("orderIds");
			for (int i = 0; arr != null && i < arr.length(); i++) ids.add(arr.optString(i));
			if (!b.optString("orderId").isEmpty()) ids.add(b.optString("orderId"));
			JSONArray list = new JSONArray();
			for (String id : ids) {
				List<Account.Order> g = a.groups.get(id);
				if (g == null) throw refuse("WCDA_ORDER_0006", "注文が見つかりません。");
				// One entry per order (its id and version), its legs (at most three) under these keys; an absent leg is empty.
				JSONObject legs = new JSONObject().put("orderId", id).put("version", Integer.toString(g.get(0).version));
				String[] keys = {"orderDetailDtoOfFirst", "orderDetailDtoOfSecond", "orderDetailDtoOfThird"};
				for (int i = 0; i < keys.length; i++) legs.put(keys[i], i < g.size() ? Account.orderDto(g.get(i)) : new JSONObject());
				list.put(legs);
			}
			return new JSONObject().put("orderDetailDtos", list);
		});
		routes.put(CS + "normalOrderService/executeNormalOrder", (b, h) -> {
			Account a = session(b);
			JSONObject dto = b.optJSONObject("inputOrderDto");
			if (dto == null) throw refuse("WCDA_ORDER_0007", "注文内容がありません。");
			String id = Long.toString(++orderSeq);
			List<Account.Order> group = new ArrayList<>();
			group.add(build(a, dto, id, 1, null));
			return submit(a, group);
		});
		routes.put(CS + "compositOrderService/executeCompositOrder", (b, h) -> {
			Account a = session(b);
			String id = Long.toString(++orderSeq);
			List<Account.Order> group = new ArrayList<>();
			Account.Order first = null;
			for (String leg : new String[] {"inputOrderDtoOfFirst", "inputOrderDtoOfSecond", "inputOrderDtoOfThird"}) {
				JSONObject dto = b.optJSONObject(leg);
				if (dto == null) continue;
				Account.Order o = build(a, dto, id, 1, first);
				if (first == null) first = o;
				group.add(o);
			}
			if (group.isEmpty()) throw refuse("WCDA_ORDER_0007", "注文内容がありません。");
			return submit(a, group);
		});
		routes.put(CS + "positionExitOrderService/executePositionExitOrder", (b, h) -> {
			Account a = session(b);
			JSONArray exits = b.optJSONArray("exitOrderDtos");
			if (exits == null || exits.length() == 0) throw refuse("WCDA_ORDER_0007", "決済する建玉がありません。");
			List<List<Account.Order>> groups = new ArrayList<>();
			for (int i = 0; i < exits.length(); i++) {
				JSONObject e = exits.optJSONObject(i);
				Account.Position p = a.positions.get(e.optString("positionId"));
				if (p == null) throw refuse("WCDA_ORDER_0005", "建玉が見つかりません。");
				if (p.lock == 1) throw refuse("WCDA_ORDER_0008", "ロック中の建玉は決済できません。");
				String id = Long.toString(++orderSeq);
				List<Account.Order> group = new ArrayList<>();
				for (String leg : new String[] {"inputOrderDtoOfFirst", "inputOrderDtoOfSecond"}) {
					JSONObject dto = e.optJSONObject(leg);
					if (dto == null) continue;
					Account.Order o = build(a, dto, id, 2, p);
					// An OCO's second leg sent without a quantity of its own takes the first leg's.
					if (!group.isEmpty() && !dto.has("orderQty")) o.qty = group.get(0).qty;
					group.add(o);
				}
				groups.add(group);
			}
			if ("1".equals(b.optString("cancelOtherOrder"))) {
				for (List<Account.Order> g : groups) cancelExitsOf(a, g.get(0).positionId);
			}
			JSONArray ids = new JSONArray();
			for (List<Account.Order> g : groups) ids.put(submit(a, g).optString("orderId"));
			return new JSONObject().put("orderIds", ids);
		});
		routes.put(CS + "allSettlementService/executeAllSettlement", (b, h) -> {
			Account a = session(b);
			String code = b.optString("symbolCode").trim();
			String side = b.optString("buySellType").trim();
			JSONArray ids = new JSONArray();
			for (Account.Position p : new ArrayList<>(a.positions.values())) {
				if (p.lock == 1 || (!code.isEmpty() && !code.equals(Integer.toString(p.symbol.code))) || (!side.isEmpty() && !side.equals(Integer.toString(p.side)))) continue;
				ids.put(settle(a, p, 1, 3).orderId);
			}
			if (ids.length() == 0) throw refuse("WCDA_ORDER_0005", "決済する建玉がありません。");
			return new JSONObject().put("orderIds", ids);
		});
		routes.put(CS + "orderCorrectService/correctOrder", (b, h) -> correct(session(b), b));
		routes.put(CS + "orderDeleteService/executeOrderDelete", (b, h) -> {
			Account a = session(b);
			JSONArray arr = b.optJSONArray("orderIds");
			List<String> ids = new ArrayList<>();
			for (int i = 0; arr != null && i < arr.length(); i++) ids.add(arr.optString(i));
			if (!b.optString("orderId").isEmpty()) ids.add(b.optString("orderId"));
			if (ids.isEmpty()) throw refuse("WCDA_ORDER_0006", "注文が指定されていません。");
			JSONArray done = new JSONArray();
			for (String id : ids) {
				List<Account.Order> g = a.groups.get(id);
				if (g == null || g.stream().noneMatch(Account::cancelable)) throw refuse("WCDA_ORDER_0006", "取り消せる注文がありません: " + id);
				List<Account.Order> changed = new ArrayList<>();
				for (Account.Order o : g) {
					if (o.open()) {
						cancel(o, changed);
					}
				}
				push(a, changed, Collections.emptySet());
				done.put(id);
			}
			return new JSONObject().put("orderIds", done);
		});
		routes.put(CS + "autoSettlementService/getSetting", (b, h) ->
				new JSONObject().put("autoSettlementSettingSearchDto", new JSONObject(session(b).autoSettlement.toString())));
		routes.put(CS + "autoSettlementService/update", (b, h) -> {
			Account a = session(b);
			JSONObject dto = b.optJSONObject("autoSettlementSettingSearchDto");
			if (dto == null) throw refuse("WCDA_AUTO_0001", "設定内容がありません。");
			// No repeat is kept as 0 ("なし"), the code the settings screen reads back.
			for (String k : keys(dto)) a.autoSettlement.put(k, k.equals("timeOrderRepeatInterval") && dto.optString(k).isEmpty() ? "0" : dto.optString(k));
			autoSettlementEvent(a);
			return new JSONObject().put("autoSettlementSettingSearchDto", new JSONObject(a.autoSettlement.toString()));
		});
		routes.put(CS + "positionLockService/update", (b, h) -> {
			Account a = session(b);
			JSONArray arr = b.optJSONArray("positionLockDtos");
			Set<Account.Position> changed = new LinkedHashSet<>();
			for (int i = 0; arr != null && i < arr.length(); i++) {
				JSONObject d = arr.optJSONObject(i);
				Account.Position p = a.positions.get(d.optString("positionId"));
				if (p == null) throw refuse("WCDA_ORDER_0005", "建玉が見つかりません。");
				p.lock = "1".equals(d.optString("positionLockStatus")) ? 1 : 0;
				p.version++;
				changed.add(p);
			}
			push(a, Collections.emptyList(), changed);
			return new JSONObject();
		});
		routes.put(CS + "swapTransferService/executeSwapTransfer", (b, h) -> {
			Account a = session(b);
			JSONArray arr = b.optJSONArray("swapTransferPositionDtos");
			Set<Account.Position> changed = new LinkedHashSet<>();
			long total = 0;
			for (int i = 0; arr != null && i < arr.length(); i++) {
				JSONObject d = arr.optJSONObject(i);
				Account.Position p = a.positions.get(d.optString("positionId"));
				if (p == null) throw refuse("WCDA_ORDER_0005", "建玉が見つかりません。");
				long amount = number(d, "swapTransferAmount", a.swap(p));
				if (amount <= 0 || amount > a.swap(p)) throw refuse("WCDA_SWAP_0001", "振替できるスワップを超えています。");
				p.swapTransferred += amount;
				p.version++;
				total += amount;
				changed.add(p);
			}
			if (total == 0) throw refuse("WCDA_SWAP_0002", "振替するスワップがありません。");
			cashFlow(a, 21, 5, 4, total);
			push(a, Collections.emptyList(), changed);
			event(a, new JSONObject().put("type", "2"));
			return new JSONObject().put("swapTransferAmount", Long.toString(total));
		});

		// history and read-only screens
		routes.put(CS + "contractSearchService/getContractInfomationByCondition", (b, h) -> {
			Account a = session(b);
			JSONObject c = b.optJSONObject("contractSearchConditionDto");
			if (c == null) c = new JSONObject();
			List<JSONObject> rows = new ArrayList<>();
			for (Account.Contract k : a.contracts) {
				long at = k.settleType == 2 ? k.settleAt : k.newAt;
				if (!within(at, c, "execDateTimeFrom", "execDateTimeTo")) continue;
				if (!c.optString("symbolCode").isEmpty() && !c.optString("symbolCode").equals(Integer.toString(k.symbol.code))) continue;
				if (!c.optString("settleType").isEmpty() && !c.optString("settleType").equals(Integer.toString(k.settleType))) continue;
				if (!c.optString("side").isEmpty() && !c.optString("side").equals(Integer.toString(k.side))) continue;
				rows.add(Account.contractDto(k));
			}
			JSONObject t = c.optJSONObject("tableResultConditionDto");
			sort(rows, t, "execId");
			return page(rows, t, "contractSearchDtos");
		});
		routes.put(CS + "cashFlowHistorySearchService/searchCashFlowHistory", (b, h) -> {
			Account a = session(b);
			JSONObject c = b.optJSONObject("cashFlowSearchConditionDto");
			if (c == null) c = new JSONObject();
			List<JSONObject> rows = new ArrayList<>();
			for (Account.CashFlow f : a.cashFlows) {
				if (!within(f.acceptedAt, c, "cashFlowAcceptDateFrom", "cashFlowAcceptDateTo")) continue;
				if (!c.optString("cashFlowType", "0").matches("0|") && !c.optString("cashFlowType").equals(Integer.toString(f.type))) continue;
				if (!c.optString("cashFlowDivision", "0").matches("0|") && !c.optString("cashFlowDivision").equals(Integer.toString(f.division))) continue;
				rows.add(a.cashFlowDto(f));
			}
			JSONObject t = c.optJSONObject("tableResultConditionDto");
			sort(rows, t, "cashFlowId");
			return page(rows, t, "cashFlowHistoryDtos");
		});
		// The withdrawal and account transfer pages (the app's web screens) send these.
		routes.put(CS + "paymentRequestService/request", (b, h) -> {
			Account a = session(b);
			JSONObject d = b.optJSONObject("paymentRequestDto");
			if (d == null) d = new JSONObject();
			checkSecure(a, d.optString("securePassword"));
			long amount = number(d, "amount", 0);
			if (amount <= 0 || amount > a.withdrawable(market)) throw refuse("WCDA_CASH_0003", "出金可能額を超えています。");
			Account.CashFlow f = cashFlow(a, 4, 3, 1, amount);
			event(a, new JSONObject().put("type", "2"));
			notice(a, "出金依頼", amount + "円の出金依頼を受け付けました。");
			return new JSONObject().put("cashFlowId", f.id);
		});
		routes.put(CS + "accountTransferService/transfer", (b, h) -> {
			Account a = session(b);
			JSONObject d = b.optJSONObject("accountTransferDto");
			if (d == null) d = new JSONObject();
			if (a.cfdCash == null) throw refuse("WCDA_CASH_0004", "CFD口座がありません。");
			checkSecure(a, d.optString("securePassword"));
			long amount = number(d, "amount", 0);
			boolean toCfd = "FX_TO_CFD".equals(d.optString("direction"));
			if (!toCfd && !"CFD_TO_FX".equals(d.optString("direction"))) throw refuse("WCDA_CASH_0005", "振替方向が不正です。");
			long possible = toCfd ? a.withdrawable(market) : a.cfdCash;
			if (amount <= 0 || amount > possible) throw refuse("WCDA_CASH_0003", "振替可能額を超えています。");
			Account.CashFlow f = cashFlow(a, toCfd ? 37 : 36, toCfd ? 3 : 1, 4, amount);
			a.cfdCash += toCfd ? amount : -amount;
			event(a, new JSONObject().put("type", "2"));
			return new JSONObject().put("cashFlowId", f.id);
		});
		routes.put(CS + "cancelPaymentRequestService/request", (b, h) -> {
			Account a = session(b);
			for (Account.CashFlow f : a.cashFlows) {
				if (f.id.equals(b.optString("cashFlowId"))) {
					if (f.type != 4 || f.status != 1) throw refuse("WCDA_CASH_0002", "取り消せない入出金です。");
					f.status = 5;
					event(a, new JSONObject().put("type", "2"));
					notice(a, "出金取消", f.amount + "円の出金依頼を取り消しました。");
					return new JSONObject().put("cashFlowId", f.id);
				}
			}
			throw refuse("WCDA_CASH_0001", "入出金が見つかりません。");
		});
		routes.put(CS + "profitLossSummarySearchService/getProfitLossPeriodSummary", (b, h) -> {
			Account a = session(b);
			JSONObject c = b.optJSONObject("profitLossSummarySearchConditionDto");
			if (c == null) c = new JSONObject();
			Long from = Market.parseTime(c.optString("dateTimeFrom")), to = Market.parseTime(c.optString("dateTimeTo"));
			return new JSONObject().put("searchDto", summary(a, from == null ? 0 : from, to == null ? Long.MAX_VALUE : to, c.optString("symbolCode")));
		});
		routes.put(CS + "profitLossSummarySearchService/getProfitLossMonthlySummary", (b, h) -> {
			Account a = session(b);
			JSONObject c = b.optJSONObject("profitLossSummarySearchConditionDto");
			if (c == null) c = new JSONObject();
			YearMonth to = month(c.optString("monthTo"), YearMonth.from(Account.today()));
			YearMonth from = month(c.optString("monthFrom"), to.minusMonths(11));
			JSONArray rows = new JSONArray();
			for (YearMonth m = from; !m.isAfter(to); m = m.plusMonths(1)) {
				long start = Market.dayStart(m.atDay(1)), end = Market.dayStart(m.plusMonths(1).atDay(1)) - 1;
				rows.put(summary(a, start, end, "").put("month", String.format("%04d.%02d", m.getYear(), m.getMonthValue())));
			}
			return new JSONObject().put("searchDtos", rows);
		});
		// Public market data: the client asks for it with the company fields only (no session).
		routes.put(CS + "securitiesLiquidationLogService/searchSwap", (b, h) -> {
			Long at = Market.parseTime(b.optString("tradeDate"));
			LocalDate day = at == null ? Account.today() : Market.tradingDay(at + 12 * 3600000L);
			JSONArray rows = new JSONArray();
			for (Market.Symbol s : market.symbols.values()) {
				long close = s.bid;
				for (Market.Bar d : market.candles(s, 7)) if (!Market.tradingDay(d.start).isAfter(day)) close = d.close;
				int days = day.getDayOfWeek() == java.time.DayOfWeek.WEDNESDAY ? 3 : 1;
				rows.put(new JSONObject().put("symbolCode", Integer.toString(s.code)).put("dayCount", Integer.toString(days))
						.put("swapBuy", Long.toString(Math.round(s.buySwap * days))).put("swapSell", Long.toString(Math.round(s.sellSwap * days)))
						.put("liquidationPrice", s.text(close)));
			}
			return new JSONObject().put("securListSearchResultDtos", rows);
		});
		routes.put(CS + "businessReportService/getBusinessReportDay", (b, h) -> {
			Account a = session(b);
			YearMonth m = month(b.optString("reportDate"), YearMonth.from(Account.today()));
			Set<String> days = new java.util.TreeSet<>();
			for (Account.Contract k : a.contracts) addDay(days, m, k.settleType == 2 ? k.settleAt : k.newAt);
			for (Account.CashFlow f : a.cashFlows) addDay(days, m, f.acceptedAt);
			return new JSONObject().put("reportDays", new JSONArray(days));
		});
		routes.put(CS + "informationSearchService/searchInformation", (b, h) -> informationList(publicNotices));
		routes.put(CS + "customerInformationSearchService/searchInformation", (b, h) -> informationList(session(b).notices));
		routes.put(CS + "informationDetailService/getInformationDetail", (b, h) -> informationDetail(publicNotices, b));
		routes.put(CS + "customerInformationDetailService/getInformationDetail", (b, h) -> informationDetail(session(b).notices, b));
		routes.put(CS + "newsSearchService/searchNewsRequiredVendorId", (b, h) -> {
			JSONObject c = b.optJSONObject("headLineSearchConditionDto");
			if (c == null) c = new JSONObject();
			Set<String> vendors = new LinkedHashSet<>();
			JSONArray v = c.optJSONArray("vendorIds");
			for (int i = 0; v != null && i < v.length(); i++) vendors.add(v.optString(i));
			List<JSONObject> rows = new ArrayList<>();
			for (int i = news.size() - 1; i >= 0; i--) {
				if (vendors.isEmpty() || vendors.contains(news.get(i).optString("vendorId"))) rows.add(news.get(i));
			}
			return page(rows, c.optJSONObject("tableResultConditionDto"), "headLineDtos");
		});
		routes.put(CS + "newsDetailService/getNewsDetail", (b, h) -> {
			for (JSONObject n : news) {
				if (n.optString("newsId").equals(b.optString("newsId")) && n.optString("vendorId").equals(b.optString("vendorId"))) {
					return new JSONObject(n.toString()).put("newsDto", n);
				}
			}
			throw refuse("WCDA_NEWS_0001", "ニュースが見つかりません。");
		});
		routes.put(CS + "economicCalendarService/getEconomicCalendar", (b, h) -> economicCalendar(b));
		routes.put(CS + "mailDeliverySettingService/getMailDeliverySetting", (b, h) ->
				new JSONObject().put("mailSettingDto", new JSONObject(session(b).mailSetting.toString())));
		routes.put(CS + "mailDeliverySettingService/updateMailDeliverySetting", (b, h) -> {
			Account a = session(b);
			JSONObject dto = b.optJSONObject("mailSettingDto") != null ? b.optJSONObject("mailSettingDto") : b;
			for (String k : keys(dto)) {
				if (!k.equals("sessionId") && !k.equals("companyId") && !k.equals("channel") && !k.equals("locale")) a.mailSetting.put(k, dto.optString(k));
			}
			return new JSONObject().put("mailSettingDto", new JSONObject(a.mailSetting.toString()));
		});
		routes.put(CS + "specifiedRateSettingService/getSpecifiedRateSetting", (b, h) -> daysLeft(alerts(session(b).rateAlerts, "specifiedRateSettingDtos", "1")));
		routes.put(CS + "specifiedRateSettingService/getSpecifiedRateSettingPns", (b, h) -> daysLeft(alerts(session(b).rateAlerts, "specifiedRateSettingDtos", "2")));
		routes.put(CS + "specifiedRateSettingService/confirmAndUpdate", (b, h) -> saveAlert(session(b), b.optJSONObject("specifiedRateSettingDto"), "1"));
		routes.put(CS + "specifiedRateSettingService/confirmAndUpdatePns", (b, h) -> saveAlert(session(b), b.optJSONObject("specifiedRateSettingDto"), "2"));
		routes.put(CS + "specifiedRateSettingService/cancelSetting", (b, h) -> removeSetting(session(b).rateAlerts, b.optJSONObject("specifiedRateSettingDto")));
		routes.put(CS + "specifiedRateSettingService/cancelSettingPns", (b, h) -> removeSetting(session(b).rateAlerts, b.optJSONObject("specifiedRateSettingDto")));
		routes.put(CS + "specifiedRateRangeSettingService/getSpecifiedRateRangeSetting", (b, h) -> {
			JSONObject c = b.optJSONObject("specifiedRateRangeSettingDto");
			return alerts(session(b).rangeAlerts, "specifiedRateRangeSettingDtos", c == null ? "" : c.optString("specifiedRateSendType"));
		});
		routes.put(CS + "specifiedRateRangeSettingService/confirmAndUpdate", (b, h) -> saveRange(session(b), b.optJSONObject("specifiedRateRangeSettingDto")));
		routes.put(CS + "specifiedRateRangeSettingService/cancelSetting", (b, h) -> removeSetting(session(b).rangeAlerts, b.optJSONObject("specifiedRateRangeSettingDto")));
		routes.put(CS + "passwordChangeService/getSetting", (b, h) -> new JSONObject().put("passwordInfoDto", passwordInfo(session(b))));
		routes.put(CS + "passwordChangeService/update", (b, h) -> {
			Account a = session(b);
			JSONObject d = b.optJSONObject("passwordChangeDto");
			if (d == null || !a.password.equals(d.optString("loginPasswordOld"))) throw refuse("WCDA_PASS_0001", "現在のパスワードが正しくありません。");
			String next = d.optString("loginPasswordNew1");
			if (next.length() < 6 || next.equals(a.password)) throw refuse("WCDA_PASS_0002", "新しいパスワードが不正です。");
			a.password = next;
			notice(a, "パスワード変更", "ログインパスワードを変更しました。");
			return new JSONObject().put("showPwChgCfdMsg", "0");
		});
		routes.put(CS + "passwordChangeService/registSecurePassword", (b, h) -> {
			Account a = session(b);
			JSONObject d = b.optJSONObject("passwordChangeDto");
			String pw = d == null ? "" : d.optString("securePasswordNew1");
			if (pw.length() < 4) throw refuse("WCDA_PASS_0003", "セキュアパスワードが不正です。");
			if (a.securePassword != null) throw refuse("WCDA_PASS_0004", "暗証番号は登録済みです。");
			a.securePassword = pw;
			a.secureFailures = 0;
			return new JSONObject().put("passwordInfoDto", passwordInfo(a));
		});
		// The secure password change page sends this: the current number, then the new one.
		routes.put(CS + "passwordChangeService/updateSecurePassword", (b, h) -> {
			Account a = session(b);
			JSONObject d = b.optJSONObject("passwordChangeDto");
			if (d == null) d = new JSONObject();
			checkSecure(a, d.optString("securePasswordOld"));
			String pw = d.optString("securePasswordNew1");
			if (pw.length() < 4 || pw.equals(a.securePassword)) throw refuse("WCDA_PASS_0003", "新しい暗証番号が不正です。");
			a.securePassword = pw;
			notice(a, "暗証番号変更", "暗証番号を変更しました。");
			return new JSONObject().put("passwordInfoDto", passwordInfo(a));
		});
		routes.put(CS + "multiFactorAuthenticationService/mfaUpdateSetting", (b, h) -> {
			Account a = session(b);
			if (a.securePassword == null) throw refuse("WSGT_AUTH_0020", "セキュアパスワードが登録されていません。");
			if (a.secureFailures >= 5) throw refuse("WSGT_AUTH_0030", "セキュアパスワードがロックされています。");
			if (!a.securePassword.equals(b.optString("securePassword"))) {
				a.secureFailures++;
				throw refuse(a.secureFailures >= 5 ? "WSGT_AUTH_0030" : "WSGT_AUTH_0010", "セキュアパスワードが正しくありません。");
			}
			a.secureFailures = 0;
			JSONObject d = b.optJSONObject("mfaSettingDto");
			boolean on = d != null && "1".equals(d.optString("useMfaFlag"));
			if (d != null && "3".equals(d.optString("passwordType"))) a.useWithdrawalMfa = on; else a.useTradeMfa = on;
			return new JSONObject().put("passwordInfoDto", passwordInfo(a));
		});
		for (String kind : new String[] {"BSReport", "BankAccount", "CfdOpenAccount", "Deposit", "ImageUpload", "PLReport", "ServerSavedSetting", "TradeReport"}) {
			routes.put(CS + "oneTimeService/getOneTimeUrl" + kind, (b, h) -> {
				Account a = session(b);
				String t = token();
				oneTime.put(t, new String[] {a.loginId, kind, b.toString(), Long.toString(System.currentTimeMillis() + 600000)});
				return new JSONObject().put("oneTimeURL", server.baseUrl + ONE_TIME_PATH + t);
			});
		}

		// push notification registration
		routes.put("/registrationIdWebService/regist", (b, h) -> {
			JSONObject d = b.optJSONObject("registrationIdManagementDto");
			String id = d == null ? "" : d.optString("registrationId");
			if (id.isEmpty()) throw refuse("WRID_REGIST_0001", "登録IDがありません。");
			JSONObject r = registrations.computeIfAbsent(id, k -> new JSONObject());
			for (String k : keys(d)) r.put(k, d.opt(k));
			r.put("registDateTime", Market.sec(System.currentTimeMillis()));
			return new JSONObject().put("registrationId", id);
		});
		routes.put("/registrationIdWebService/association", (b, h) -> {
			String id = b.optString("registrationId");
			Account a = server.accounts.get(b.optString("loginId"));
			if (id.isEmpty() || a == null) throw refuse("WRID_ASSOC_0001", "関連付けできません。");
			JSONObject r = registrations.computeIfAbsent(id, k -> new JSONObject());
			r.put("registrationId", id).put("loginId", a.loginId).put("authorizationKey", b.optString("authorizationKey"));
			return new JSONObject().put("registrationId", id).put("loginId", a.loginId);
		});
		routes.put("/registrationIdWebService/pushTest", (b, h) -> {
			JSONObject r = registrations.get(b.optString("registrationId"));
			if (r == null) throw refuse("WRID_TEST_0001", "登録されていない端末です。");
			r.put("testCount", r.optInt("testCount") + 1).put("lastTestDateTime", Market.sec(System.currentTimeMillis()));
			return new JSONObject().put("registrationId", b.optString("registrationId"));
		});
	}

	// ---- public data ----

	JSONObject marketConditions() throws Exception {
		JSONArray list = new JSONArray();
		for (Market.Symbol s : market.symbols.values()) {
			long margin = Account.marginPerLot(market, s);
			list.put(new JSONObject().put("symbolCode", Integer.toString(s.code)).put("lotAmount", Long.toString(s.lotAmount))
					.put("orderMaxLot", "100").put("exitOrderMaxLot", "100").put("positionMaxLot", "1000").put("newOrderMinimumLimit", "1")
					.put("sellMargin", Long.toString(margin)).put("buyMargin", Long.toString(margin))
					.put("marginRate", String.format("%.0f", Account.MARGIN_RATE * 100)).put("decimalEffectiveDigit", Integer.toString(s.digits))
					.put("decimalEffectiveDigitBasisPips", Integer.toString(s.pipDigits)).put("priceQuotation", "1")
					.put("yenEvaluationSymbolCode", s.quote().equals("JPY") ? "" : Integer.toString(market.yenSymbol(s))).put("symbolText", s.pair)
					.put("symbolSequence", Integer.toString(s.sequence)).put("currencyPairCode", Integer.toString(s.sequence))
					.put("currencyPairText", s.pair).put("largeDiscernment", "1").put("buySwap", Long.toString(Math.round(s.buySwap)))
					.put("sellSwap", Long.toString(Math.round(s.sellSwap))));
		}
		return new JSONObject().put("marketConditionDtos", list).put("alertRatio", String.format("%.0f", alertRatio))
				.put("lossCutRatio", String.format("%.0f", lossCutRatio)).put("marginCalculationSystem", "1");
	}

	JSONObject initialPrices(JSONObject b) throws Exception {
		Set<Integer> wanted = new LinkedHashSet<>();
		JSONArray codes = b.optJSONArray("symbolCode");
		for (int i = 0; codes != null && i < codes.length(); i++) wanted.add(symbol(codes.opt(i)).code);
		if (wanted.isEmpty()) wanted.addAll(market.symbols.keySet());
		JSONArray list = new JSONArray();
		for (int code : wanted) {
			Market.Symbol s = market.symbols.get(code);
			long[] t = market.today(s);
			list.put(new JSONObject().put("symbolCode", Integer.toString(code)).put("seq", Long.toString(s.seq))
					.put("bidRate", s.text(s.bid)).put("askRate", s.text(s.ask()))
					.put("changeRatio", String.format("%.2f", (s.bid - t[3]) * 100.0 / t[3])).put("openPrice", s.text(t[0]))
					.put("highPrice", s.text(t[1])).put("lowPrice", s.text(t[2])).put("highTime", Market.sec(t[4])).put("lowTime", Market.sec(t[5]))
					.put("previousClosePrice", s.text(t[3])).put("calcTime", Market.sec(s.at)));
		}
		return new JSONObject().put("priceAndQuotationDtos", list);
	}

	JSONObject chartLog(JSONObject b, boolean ticks) throws Exception {
		JSONArray req = b.optJSONArray("chartDataDtos");
		JSONArray out = new JSONArray();
		for (int i = 0; req != null && i < req.length(); i++) {
			JSONObject r = req.optJSONObject(i);
			Market.Symbol s = symbol(r.opt("symbolCode"));
			int max = (int) Math.max(1, Math.min(5000, number(r, "maxCount", 300)));
			JSONArray logs = new JSONArray();
			if (ticks) {
				List<Market.Tick> newest = market.ticks(s, max);
				// Oldest first, as for the candles.
				for (int k = newest.size() - 1; k >= 0; k--) {
					Market.Tick t = newest.get(k);
					logs.put(new JSONObject().put("calcTime", Market.sec(t.at)).put("bidRate", s.text(t.bid)).put("askRate", s.text(t.ask)).put("seq", Long.toString(t.seq)));
				}
				out.put(new JSONObject().put("symbolCode", Integer.toString(s.code)).put("tickLogDtos", logs));
			} else {
				List<Market.Bar> bars = market.candles(s, (int) number(r, "chartType", 2));
				// The newest max candles, oldest first (the client turns them newest first).
				for (int k = Math.max(0, bars.size() - max); k < bars.size(); k++) {
					Market.Bar c = bars.get(k);
					logs.put(new JSONObject().put("logTime", Market.min(c.start))
							.put("bidOpenPrice", s.text(c.open)).put("bidHighPrice", s.text(c.high)).put("bidLowPrice", s.text(c.low)).put("bidClosePrice", s.text(c.close))
							.put("askOpenPrice", s.text(c.open + s.spread)).put("askHighPrice", s.text(c.high + s.spread))
							.put("askLowPrice", s.text(c.low + s.spread)).put("askClosePrice", s.text(c.close + s.spread)));
				}
				out.put(new JSONObject().put("symbolCode", Integer.toString(s.code)).put("chartType", r.optString("chartType")).put("chartLogDtos", logs));
			}
		}
		return new JSONObject().put(ticks ? "tickDtos" : "chartDtos", out);
	}

	JSONObject economicCalendar(JSONObject b) throws Exception {
		JSONObject c = b.optJSONObject("economicCalendarConditionDto");
		if (c == null) c = new JSONObject();
		Long at = Market.parseTime(c.optString("announceDate"));
		LocalDate day = at == null ? Account.today() : Market.tradingDay(at + 12 * 3600000L);
		String currency = c.optString("giCurrencyCode");
		JSONArray rows = new JSONArray();
		for (Market.Symbol s : market.symbols.values()) {
			if (!currency.isEmpty() && !currency.contains(s.base())) continue;
			List<Market.Bar> days = market.candles(s, 7);
			for (int i = 1; i < days.size(); i++) {
				if (!Market.tradingDay(days.get(i).start).equals(day)) continue;
				boolean closed = i < days.size() - 1;
				// Importance by how far the day before moved (open to close): 0.3% 中, 0.8% 高.
				Market.Bar before = days.get(i - 1);
				double move = Math.abs(before.close - before.open) * 100.0 / before.open;
				int importance = move >= 0.8 ? 2 : move >= 0.3 ? 1 : 0;
				rows.put(new JSONObject().put("announceDate", String.format("%04d.%02d.%02d", day.getYear(), day.getMonthValue(), day.getDayOfMonth()))
						.put("announceTime", "07:00").put("giCurrencyCode", s.base()).put("indicatorName", s.pair + " 終値")
						.put("estimateValue", "").put("resultValue", closed ? s.text(days.get(i).close) : "")
						.put("lastValue", s.text(days.get(i - 1).close)).put("importance", Integer.toString(importance)).put("importanceName", "低中高".substring(importance, importance + 1)));
			}
		}
		return new JSONObject().put("economicCalendarDtos", rows);
	}

	static JSONObject informationList(List<JSONObject> notices) throws Exception {
		JSONArray a = new JSONArray();
		for (int i = notices.size() - 1; i >= 0; i--) {
			JSONObject n = notices.get(i);
			a.put(new JSONObject().put("informationId", n.optString("informationId")).put("displayStartDateTime", n.optString("displayStartDateTime"))
					.put("headLine", n.optString("headLine")).put("channel", n.optString("channel")));
		}
		return new JSONObject().put("informationDtos", a);
	}

	static JSONObject informationDetail(List<JSONObject> notices, JSONObject b) throws Exception {
		for (JSONObject n : notices) {
			if (n.optString("informationId").equals(b.optString("informationId"))) {
				return new JSONObject().put("informationDto", new JSONObject(n.toString())).put("informationContent", n.optString("informationContent"));
			}
		}
		throw refuse("WCDA_INFO_0001", "お知らせが見つかりません。");
	}

	// ---- session ----

	/** POST /condor-server-ws/services/loginService/login {loginId, password, companyId, channel, locale}. */
	JSONObject login(JSONObject b) throws Exception {
		Account a = server.accounts.get(b.optString("loginId"));
		if (a == null || !a.password.equals(b.optString("password"))) {
			throw refuse("WCDA_LOGIN_0001", "ログインIDまたはパスワードが正しくありません。");
		}
		String id = token();
		server.sessions.put(id, a);
		long now = System.currentTimeMillis();
		notice(a, "ログイン", Market.sec(now) + " にログインしました。");
		JSONObject user = new JSONObject().put("sessionId", id).put("loginId", a.loginId).put("customerName", a.name)
				.put("loginDateTime", Market.sec(now)).put("serverSavedSettingFlg", a.serverSaved ? "1" : "0").put("cfdAccountHoldStatus", a.cfdCash == null ? "0" : "1");
		return new JSONObject().put("userInfoDto", user).put("serverDateTime", Market.sec(now)).put("passwordInfoDto", passwordInfo(a))
				.put("agreementDto", new JSONObject().put("documentUrl", "").put("deadlineDate", "").put("deadlineFlag", "0")
						.put("consentDocumentId", "").put("canAgreementMsg", "").put("cantAgreementMsg", ""));
	}

	/** The secure password a withdrawal or transfer is sent with; five wrong ones lock it. */
	static void checkSecure(Account a, String securePassword) throws TradingStubServer.Refusal {
		if (a.securePassword == null) throw refuse("WSGT_AUTH_0020", "暗証番号が登録されていません。");
		if (a.secureFailures >= 5) throw refuse("WSGT_AUTH_0030", "暗証番号がロックされています。");
		if (!a.securePassword.equals(securePassword)) {
			a.secureFailures++;
			throw refuse(a.secureFailures >= 5 ? "WSGT_AUTH_0030" : "WSGT_AUTH_0010", "暗証番号が正しくありません。");
		}
		a.secureFailures = 0;
	}

	static JSONObject passwordInfo(Account a) throws Exception {
		// Status codes: 0 not registered, 1 registered. Withdrawals need the secure password (checkSecure).
		return new JSONObject().put("loginPasswordRegistStatus", 1).put("tradePasswordRegistStatus", a.securePassword == null ? 0 : 1)
				.put("withdrawalPasswordRegistStatus", a.securePassword == null ? 0 : 1).put("requireTradePasswordSetting", 0)
				.put("requireWithdrawalPasswordSetting", 1).put("useTradeMfaFlag", a.useTradeMfa ? 1 : 0).put("useWithdrawalMfaFlag", a.useWithdrawalMfa ? 1 : 0);
	}

	TradingStubServer.PushSession pushSession(JSONObject b, String authorization) throws TradingStubServer.Refusal {
		TradingStubServer.PushSession ps = server.pushSessions.get(b.optString("sessionId"));
		if (ps == null) throw refuse("WPSH_SESSION_0001", "プッシュセッションがありません。");
		if (!ps.authKey.equals(authorization)) throw refuse("WPSH_AUTH_0001", "認証キーが正しくありません。");
		return ps;
	}

	// ---- orders ----

	JSONObject orderSearch(Account a, JSONObject c) throws Exception {
		if (c == null) c = new JSONObject();
		boolean openOnly = "1".equals(c.optString("orderStatus"));
		List<JSONObject> rows = new ArrayList<>();
		for (int i = a.orders.size() - 1; i >= 0; i--) {
			Account.Order o = a.orders.get(i);
			if (openOnly && !o.open()) continue;
			if (!within(o.receivedAt, c, "orderReceivedDateTimeFrom", "orderReceivedDateTimeTo")) continue;
			if (!c.optString("symbolCode").isEmpty() && !c.optString("symbolCode").equals(Integer.toString(o.symbol.code))) continue;
			String div = c.optString("orderDiv");
			if (!div.isEmpty() && !(div.equals("4") ? o.orderDiv != 1 : div.equals(Integer.toString(o.orderDiv)))) continue;
			if (!c.optString("side").isEmpty() && !c.optString("side").equals(Integer.toString(o.side))) continue;
			rows.add(Account.orderDto(o));
		}
		if (openOnly && c.optJSONObject("tableResultConditionDto") == null) {
			JSONArray all = new JSONArray();
			for (JSONObject r : rows) all.put(r);
			return new JSONObject().put("orderSearchDtos", all);
		}
		JSONObject t = c.optJSONObject("tableResultConditionDto");
		if (t != null && !t.optString("sortname").isEmpty()) sort(rows, t, "orderReceivedDate");
		return page(rows, t, "orderSearchDtos");
	}

	/** Builds one leg from an input DTO. exitOf is the position an exit order closes; first is the first leg. */
	Account.Order build(Account a, JSONObject dto, String orderId, int orderDiv, Object link) throws Exception {
		Account.Position exitOf = link instanceof Account.Position ? (Account.Position) link : null;
		Account.Order first = link instanceof Account.Order ? (Account.Order) link : null;
		Account.Order o = new Account.Order();
		o.orderId = orderId;
		o.subId = (int) number(dto, "orderSubId", 1);
		o.orderDiv = orderDiv;
		o.receivedAt = System.currentTimeMillis();
		o.orderType = (int) number(dto, "orderType", 1);
		if (exitOf != null) {
			o.symbol = exitOf.symbol;
			o.side = exitOf.side == 1 ? 2 : 1;
			o.openClose = "2";
			o.positionId = exitOf.id;
			o.straddle = exitOf.straddle;
		} else if (first != null && dto.optString("symbolCode").isEmpty()) {
			o.symbol = first.symbol;
			o.side = (int) number(dto, "side", first.side == 1 ? 2 : 1);
			o.openClose = dto.optString("openClose", "2");
			o.straddle = first.straddle;
		} else {
			o.symbol = symbol(dto.opt("symbolCode"));
			o.side = (int) number(dto, "side", 0);
			o.openClose = dto.optString("openClose", "1");
			o.straddle = (int) number(dto, "straddle", a.straddle);
		}
		if (o.side != 1 && o.side != 2) throw refuse("WCDA_ORDER_0009", "売買区分が不正です。");
		o.qty = number(dto, "orderQty", first != null ? first.qty : exitOf != null ? exitOf.qty : 0);
		if (o.qty <= 0 || o.qty > 100) throw refuse("WCDA_ORDER_0001", "注文数量が不正です。");
		if (exitOf != null && o.qty > exitOf.qty) throw refuse("WCDA_ORDER_0001", "建玉数量を超えています。");
		o.closeSeq = (int) number(dto, "closeSeq", a.closeSeq);
		o.closeOption = (int) number(dto, "closeOption", a.closeOption);
		o.expireType = (int) number(dto, "orderExpireType", 3);
		o.expireDate = dto.optString("orderExpireDate");
		o.expireTime = dto.optString("orderExpireTime");
		o.slippage = number(dto, "slippagePrice", -1);
		o.price = price(o.symbol, dto, "price");
		if (o.price == null) o.price = price(o.symbol, dto, "orderPrice");
		o.trigger = price(o.symbol, dto, "triggerPrice");
		Long adj = price(o.symbol, dto, "adjPrice");
		Long pips = pipDistance(o.symbol, dto.optString("pipSpread"));
		int base = baseType(o.orderType);
		if (base == 3 && o.trigger == null) {
			o.trigger = o.price;
			o.price = null;
		}
		if (base == 2 && o.price == null && o.trigger != null) {
			o.price = o.trigger;
			o.trigger = null;
		}
		if (base == 9) {
			o.trail = adj != null ? adj : pips;
			if (o.trail == null || o.trail <= 0) throw refuse("WCDA_ORDER_0003", "トレール幅が不正です。");
		}
		if (pips != null && first != null && base != 9 && (base == 2 ? o.price == null : o.trigger == null)) {
			// A leg given as a pip distance from the first leg's price.
			long ref = first.price != null ? first.price : first.trigger != null ? first.trigger : (first.side == 1 ? first.symbol.ask() : first.symbol.bid);
			long dist = pips;
			long target = (base == 2) == (o.side == 2) ? ref + dist : ref - dist;
			if (base == 2) o.price = target; else o.trigger = target;
		}
		if (base == 2 && o.price == null && !stream(o)) throw refuse("WCDA_ORDER_0003", "指値価格が不正です。");
		if (base == 3 && o.trigger == null) throw refuse("WCDA_ORDER_0003", "逆指値価格が不正です。");
		if ((o.expireType == 6 || o.expireType == 8) && expiry(o) == Long.MAX_VALUE) throw refuse("WCDA_ORDER_0010", "有効期限が不正です。");
		o.activatePrice = price(o.symbol, dto, "activatePrice");
		return o;
	}

	/** A distance given in pips (e.g. "20" or "12.5"), in points; null when absent. */
	static Long pipDistance(Market.Symbol s, String text) {
		try {
			return text.trim().isEmpty() ? null : Math.round(Double.parseDouble(text.trim()) * s.pip());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static int baseType(int orderType) {
		switch (orderType) {
			case 1: case 10: case 13: return 1;
			case 2: case 11: case 14: case 17: case 18: return 2;
			case 3: case 12: case 15: return 3;
			case 9: case 16: return 9;
			default: return 2;
		}
	}

	static boolean stream(Account.Order o) {
		return o.subId == 2 || o.subId == 7 || o.subId == 8;
	}

	static boolean ifLeg(Account.Order o) {
		return o.subId == 4 || o.subId == 7 || o.subId == 13 || o.subId == 8;
	}

	static boolean ocoLeg(Account.Order o) {
		return o.subId == 11 || o.subId == 12 || o.subId == 14 || o.subId == 15;
	}

	static long expiry(Account.Order o) {
		try {
			switch (o.expireType) {
				case 1:
					return Market.dayStart(Market.tradingDay(o.receivedAt).plusDays(1));
				case 6: {
					Long d = Market.parseTime(o.expireDate);
					String[] t = o.expireTime.split("\\D+");
					if (d == null || t.length < 2) return Long.MAX_VALUE;
					return d + Integer.parseInt(t[0]) * 3600000L + Integer.parseInt(t[1]) * 60000L;
				}
				case 8: {
					Long d = Market.parseTime(o.expireDate);
					return d == null ? Long.MAX_VALUE : Market.dayStart(Market.tradingDay(d + 12 * 3600000L).plusDays(1));
				}
				default:
					return Long.MAX_VALUE - 1;
			}
		} catch (RuntimeException e) {
			return Long.MAX_VALUE;
		}
	}

	/** Registers a group of legs, fills what fills at once, and answers with the order id. */
	JSONObject submit(Account a, List<Account.Order> group) throws Exception {
		Account.Order first = group.get(0);
		boolean linked = group.size() > 1 && ifLeg(first);
		long need = 0;
		for (Account.Order o : group) {
			o.group = group;
			o.status = linked && o != first ? 9 : 1;
			if (o.orderDiv == 1 && !"2".equals(o.openClose)) need = Math.max(need, Account.marginPerLot(market, o.symbol) * o.qty);
		}
		if (need > a.capacity(market)) throw refuse("WCDA_ORDER_0004", "証拠金が不足しています。");
		a.groups.put(first.orderId, group);
		a.orders.addAll(group);
		List<Account.Order> changed = new ArrayList<>(group);
		Set<Account.Position> positions = new LinkedHashSet<>();
		for (Account.Order o : new ArrayList<>(group)) {
			if (!o.working()) continue;
			int base = baseType(o.orderType);
			long now = o.side == 1 ? o.symbol.ask() : o.symbol.bid;
			if (base == 1) {
				fill(a, o, now, changed, positions);
			} else if (stream(o)) {
				long limit = o.price == null ? now : o.price;
				long slip = Math.max(0, o.slippage) * o.symbol.pip();
				if (Math.abs(now - limit) <= slip || (o.side == 1 ? now <= limit : now >= limit)) {
					fill(a, o, now, changed, positions);
				} else {
					o.status = 10;
					o.version++;
					for (Account.Order l : group) if (l != o && l.open()) cancel(l, changed);
				}
			} else if (base == 9) {
				o.trigger = o.side == 1 ? now + o.trail : now - o.trail;
			}
		}
		push(a, dedupe(changed), positions);
		notice(a, "注文受付", "注文番号 " + first.orderId + " を受け付けました。");
		return new JSONObject().put("orderId", first.orderId);
	}

	static List<Account.Order> dedupe(List<Account.Order> list) {
		return new ArrayList<>(new LinkedHashSet<>(list));
	}

	void cancel(Account.Order o, List<Account.Order> changed) {
		o.status = 8;
		o.cancelledAt = System.currentTimeMillis();
		o.version++;
		changed.add(o);
	}

	void cancelExitsOf(Account a, String positionId) {
		List<Account.Order> changed = new ArrayList<>();
		for (Account.Order o : a.orders) {
			if (o.open() && positionId.equals(o.positionId) && o.exit()) cancel(o, changed);
		}
		push(a, changed, Collections.emptySet());
	}

	/** A market order that closes one position (all settlement, loss cut, auto settlement). */
	Account.Order settle(Account a, Account.Position p, int orderType, int orderDiv) throws Exception {
		Account.Order o = new Account.Order();
		o.orderId = Long.toString(++orderSeq);
		o.subId = 1;
		o.orderDiv = orderDiv;
		o.orderType = orderType;
		o.symbol = p.symbol;
		o.side = p.side == 1 ? 2 : 1;
		o.openClose = "2";
		o.positionId = p.id;
		o.qty = p.qty;
		o.straddle = p.straddle;
		o.receivedAt = System.currentTimeMillis();
		o.status = 1;
		cancelExitsOf(a, p.id);
		List<Account.Order> group = new ArrayList<>();
		group.add(o);
		o.group = group;
		a.groups.put(o.orderId, group);
		a.orders.add(o);
		List<Account.Order> changed = new ArrayList<>();
		Set<Account.Position> positions = new LinkedHashSet<>();
		fill(a, o, o.side == 1 ? p.symbol.ask() : p.symbol.bid, changed, positions);
		push(a, dedupe(changed), positions);
		return o;
	}

	/** Executes one working leg at the given price, then wakes or cancels its linked legs. */
	void fill(Account a, Account.Order o, long price, List<Account.Order> changed, Set<Account.Position> positions) throws Exception {
		long now = System.currentTimeMillis();
		boolean closes = o.exit();
		long remaining = o.qty;
		boolean closed = false, opened = false;
		if (closes) {
			Account.Position p = a.positions.get(o.positionId);
			if (p == null || p.qty < o.qty) {
				o.status = 10;
				o.version++;
				changed.add(o);
				return;
			}
			close(a, p, o.qty, price, o, now, positions);
			closed = true;
			remaining = 0;
		} else {
			if ("3".equals(o.openClose)) {
				for (Account.Position p : a.closeOrder(market, o.symbol, o.side == 1 ? 2 : 1, o.closeSeq)) {
					if (remaining == 0) break;
					long q = Math.min(remaining, p.qty);
					close(a, p, q, price, o, now, positions);
					remaining -= q;
					closed = true;
				}
			}
			if (remaining > 0) {
				if (Account.marginPerLot(market, o.symbol) * remaining > a.capacity(market) + (o.open() ? Account.marginPerLot(market, o.symbol) * o.qty : 0)) {
					o.status = 10;
					o.version++;
					changed.add(o);
					return;
				}
				Account.Position p = new Account.Position(Long.toString(++positionSeq), o.orderId, o.symbol, o.side, remaining, price, now, o.straddle);
				a.positions.put(p.id, p);
				positions.add(p);
				o.positionId = p.id;
				opened = true;
				Account.Contract c = contract(o, p, remaining, price, now);
				c.settleType = 1;
				a.contracts.add(c);
			}
		}
		o.status = closed && opened ? 19 : closed ? 18 : 17;
		o.execPrice = price;
		o.execQty = o.qty;
		o.executedAt = now;
		o.version++;
		changed.add(o);
		notice(a, "約定", String.format("注文番号 %s %s %s %d枚 %s で約定しました。", o.orderId, o.symbol.pair, o.side == 1 ? "買" : "売", o.qty, o.symbol.text(price)));
		for (Account.Order l : o.group) {
			if (l == o || !l.open()) continue;
			if (ifLeg(o) && (l.status == 9 || l.status == 24)) {
				l.status = l.status == 24 ? 23 : 1;
				l.positionId = o.positionId;
				l.activatedAt = now;
				l.version++;
				if (baseType(l.orderType) == 9) l.trigger = l.side == 1 ? l.symbol.ask() + l.trail : l.symbol.bid - l.trail;
				changed.add(l);
			} else if (ocoLeg(o) && ocoLeg(l)) {
				cancel(l, changed);
			}
		}
		// Exit orders left on a position that is gone are cancelled.
		for (Account.Order x : a.orders) {
			if (x.open() && x.exit() && !x.positionId.isEmpty() && !a.positions.containsKey(x.positionId) && x.group != o.group) cancel(x, changed);
		}
	}

	Account.Contract contract(Account.Order o, Account.Position p, long qty, long price, long now) {
		Account.Contract c = new Account.Contract();
		c.execId = Long.toString(++execSeq);
		c.orderId = o.orderId;
		c.subId = o.subId;
		c.orderType = o.orderType;
		c.positionId = p.id;
		c.symbol = p.symbol;
		c.side = o.side;
		c.straddle = p.straddle;
		c.qty = qty;
		c.newRate = p.price;
		c.newAt = p.openedAt;
		c.settleRate = price;
		c.settleAt = now;
		return c;
	}

	void close(Account a, Account.Position p, long qty, long price, Account.Order o, long now, Set<Account.Position> positions) {
		long diff = p.side == 1 ? price - p.price : p.price - price;
		double yen = market.yenRate(p.symbol, diff >= 0).doubleValue();
		long profit = Account.yen(market, p.symbol, diff, qty);
		long swapAll = a.swap(p);
		long swapPart = Math.round(swapAll * (double) qty / p.qty);
		a.cash += profit + swapPart;
		Account.Contract c = contract(o, p, qty, price, now);
		c.settleType = 2;
		c.profit = profit;
		c.swap = swapPart;
		c.pips = diff * qty;
		c.yenRate = yen;
		a.contracts.add(c);
		long days = Math.max(0, Account.today().toEpochDay() - Market.tradingDay(p.openedAt).toEpochDay());
		p.qty -= qty;
		long accrued = Math.round((p.side == 1 ? p.symbol.buySwap : p.symbol.sellSwap) * p.qty * days);
		p.swapTransferred = accrued - (swapAll - swapPart);
		p.version++;
		if (p.qty == 0) a.positions.remove(p.id);
		positions.add(p);
		if (o.positionId.isEmpty()) o.positionId = p.id;
	}

	JSONObject correct(Account a, JSONObject b) throws Exception {
		JSONObject firstDto = b.optJSONObject("correctOrderDtoOfFirst");
		String id = firstDto != null ? firstDto.optString("orderId") : "";
		for (String k : new String[] {"correctOrderDtoOfSecond", "correctOrderDtoOfThird"}) {
			if (id.isEmpty() && b.optJSONObject(k) != null) id = b.optJSONObject(k).optString("orderId");
		}
		List<Account.Order> g = a.groups.get(id);
		if (g == null) throw refuse("WCDA_ORDER_0006", "注文が見つかりません。");
		List<Account.Order> changed = new ArrayList<>();
		// The given legs are matched, in order, to the legs still open (a filled IF leg is passed over).
		List<Account.Order> open = new ArrayList<>();
		for (Account.Order o : g) if (o.open()) open.add(o);
		int next = 0;
		for (String leg : new String[] {"correctOrderDtoOfFirst", "correctOrderDtoOfSecond", "correctOrderDtoOfThird"}) {
			JSONObject d = b.optJSONObject(leg);
			if (d == null) continue;
			if (next >= open.size()) throw refuse("WCDA_ORDER_0011", "訂正できない注文です。");
			Account.Order o = open.get(next++);
			if (baseType(o.orderType) == 1) throw refuse("WCDA_ORDER_0011", "訂正できない注文です。");
			long qty = number(d, "orderQty", o.qty);
			if (qty <= 0 || qty > 100) throw refuse("WCDA_ORDER_0001", "注文数量が不正です。");
			int base = baseType(o.orderType);
			Long price = price(o.symbol, d, "orderPrice");
			Long trigger = price(o.symbol, d, "triggerPrice");
			Long adj = price(o.symbol, d, "adjPrice");
			if (base == 2) o.price = price != null ? price : trigger != null ? trigger : o.price;
			if (base == 3) o.trigger = trigger != null ? trigger : price != null ? price : o.trigger;
			if (base == 9 && adj != null && adj > 0) {
				o.trail = adj;
				o.trigger = o.side == 1 ? o.symbol.ask() + adj : o.symbol.bid - adj;
			}
			o.qty = qty;
			if (!d.optString("orderExpireType").isEmpty()) o.expireType = (int) number(d, "orderExpireType", o.expireType);
			if (d.has("orderExpireDate")) o.expireDate = d.optString("orderExpireDate");
			if (d.has("orderExpireTime")) o.expireTime = d.optString("orderExpireTime");
			o.status = o.status == 9 || o.status == 24 ? 24 : 23;
			o.version++;
			changed.add(o);
		}
		if (changed.isEmpty()) throw refuse("WCDA_ORDER_0011", "訂正内容がありません。");
		push(a, changed, Collections.emptySet());
		return new JSONObject().put("orderId", id);
	}

	/** Called on every price step, under the server lock. */
	void onPrices(List<Market.Symbol> moved) throws Exception {
		if (moved.isEmpty()) return;
		long now = System.currentTimeMillis();
		Set<Market.Symbol> set = new LinkedHashSet<>(moved);
		for (Account a : server.accounts.values()) {
			List<Account.Order> changed = new ArrayList<>();
			Set<Account.Position> positions = new LinkedHashSet<>();
			for (Account.Order o : new ArrayList<>(a.orders)) {
				if (!o.open()) continue;
				if (expiry(o) <= now) {
					o.status = 20;
					o.cancelledAt = now;
					o.version++;
					changed.add(o);
					continue;
				}
				if (!o.working() || !set.contains(o.symbol)) continue;
				long bid = o.symbol.bid, ask = o.symbol.ask();
				int base = baseType(o.orderType);
				Long at = null;
				if (base == 2 && o.price != null) {
					if (o.side == 1 ? ask <= o.price : bid >= o.price) at = o.side == 1 ? ask : bid;
				} else if (base == 3 && o.trigger != null) {
					if (o.side == 1 ? ask >= o.trigger : bid <= o.trigger) at = o.side == 1 ? ask : bid;
				} else if (base == 9 && o.trail != null) {
					if (o.trigger == null) o.trigger = o.side == 1 ? ask + o.trail : bid - o.trail;
					o.trigger = o.side == 1 ? Math.min(o.trigger, ask + o.trail) : Math.max(o.trigger, bid - o.trail);
					if (o.side == 1 ? ask >= o.trigger : bid <= o.trigger) at = o.side == 1 ? ask : bid;
				}
				if (at != null) fill(a, o, at, changed, positions);
			}
			if (!changed.isEmpty() || !positions.isEmpty()) push(a, dedupe(changed), positions);
			// Withdrawals accepted on an earlier trading day are paid out.
			for (Account.CashFlow f : a.cashFlows) {
				if (f.division == 3 && f.status == 1 && Market.tradingDay(f.acceptedAt).isBefore(Market.tradingDay(now))) {
					f.status = 4;
					f.valueAt = now;
					a.cash -= f.amount;
					event(a, new JSONObject().put("type", "2"));
				}
			}
			guard(a);
			alertsCheck(a, set);
		}
		newsCheck(moved);
	}

	/** Loss cut and auto settlement on the effective margin. */
	void guard(Account a) throws Exception {
		if (a.positions.isEmpty()) return;
		long required = a.requiredMargin(market);
		long effective = a.effective(market);
		boolean lossCut = required > 0 && effective * 100.0 / required <= lossCutRatio;
		boolean auto = false;
		if ("1".equals(a.autoSettlement.optString("autoSettlementFlg"))) {
			long upper = number(a.autoSettlement, "upperBaseAmount", Long.MAX_VALUE);
			long lower = number(a.autoSettlement, "lowerBaseAmount", Long.MIN_VALUE);
			// Criterion 1 compares the total evaluation profit/loss, 2 the effective margin.
			long basis = "1".equals(a.autoSettlement.optString("autoSettlementCriterion")) ? a.unrealized(market) + a.swaps() : effective;
			auto = basis >= upper || basis <= lower;
		}
		if (!lossCut && !auto) return;
		for (Account.Position p : new ArrayList<>(a.positions.values())) {
			if (auto && !lossCut && p.lock == 1 && !"1".equals(a.autoSettlement.optString("includeLockPositionFlg"))) continue;
			settle(a, p, lossCut ? 13 : 1, 3);
		}
		if (auto && "1".equals(a.autoSettlement.optString("orderDeleteFlg"))) {
			List<Account.Order> changed = new ArrayList<>();
			for (Account.Order o : a.orders) if (o.open()) cancel(o, changed);
			push(a, changed, Collections.emptySet());
		}
		if (auto) {
			a.autoSettlement.put("autoSettlementFlg", "2");
			autoSettlementEvent(a);
		}
		notice(a, lossCut ? "ロスカット" : "自動決済", "証拠金が基準に達したため、建玉を決済しました。");
	}

	void autoSettlementEvent(Account a) throws Exception {
		JSONObject s = a.autoSettlement;
		String date = s.optString("specifiedSettlementDate"), time = s.optString("specifiedSettlementTime");
		event(a, new JSONObject().put("type", "11").put("status", s.optString("autoSettlementFlg"))
				.put("target", new JSONArray().put(s.optString("upperBaseAmount"))).put("targetSub", new JSONArray().put(s.optString("lowerBaseAmount")))
				.put("targetSub2", new JSONArray().put(s.optString("autoSettlementCriterion"))).put("targetSub3", new JSONArray().put(s.optString("orderDeleteFlg")))
				.put("targetSub4", new JSONArray().put(s.optString("timeAutoSettlementFlg")))
				.put("targetSub5", new JSONArray().put(date.isEmpty() ? "" : date + "." + time))
				.put("targetSub6", new JSONArray().put(s.optString("timeOrderDeleteFlg"))).put("targetSub7", new JSONArray().put(s.optString("includeLockPositionFlg")))
				.put("targetSub8", new JSONArray().put(s.optString("timeOrderRepeatInterval"))).put("targetSub9", new JSONArray().put(s.optString("timeOrderRepeatEndDate"))));
	}

	// ---- rate alerts and news ----

	/** The mail and push alerts' lists give each expiry as the days left until it (0: today), the way the app's lists read it. */
	static JSONObject daysLeft(JSONObject reply) throws Exception {
		JSONArray rows = reply.getJSONArray("specifiedRateSettingDtos");
		LocalDate today = LocalDate.now(Market.JST);
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = new JSONObject(rows.getJSONObject(i).toString());
			String[] f = row.optString("expireDate").split("\\D+");
			if (f.length == 3) {
				LocalDate expiry = LocalDate.of(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]));
				row.put("expireDate", Long.toString(ChronoUnit.DAYS.between(today, expiry)));
			}
			rows.put(i, row);
		}
		return reply;
	}

	JSONObject alerts(List<JSONObject> list, String key, String sendType) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject s : list) {
			if (sendType.isEmpty() || sendType.equals(s.optString("specifiedRateSendType"))) a.put(s);
		}
		return new JSONObject().put(key, a);
	}

	JSONObject saveAlert(Account a, JSONObject d, String sendType) throws Exception {
		if (d == null) throw refuse("WCDA_ALERT_0001", "設定内容がありません。");
		Market.Symbol s = symbol(d.opt("symbolCode"));
		Long price = price(s, d, "settingPrice");
		if (price == null || price <= 0) throw refuse("WCDA_ALERT_0002", "指定レートが不正です。");
		JSONObject row = null;
		for (JSONObject r : a.rateAlerts) if (r.optString("settingId").equals(d.optString("settingId"))) row = r;
		if (row == null) {
			row = new JSONObject().put("settingId", Long.toString(++settingSeq));
			a.rateAlerts.add(row);
		}
		row.put("symbolCode", Integer.toString(s.code)).put("settingPrice", s.text(price)).put("triggerCondition", d.optString("triggerCondition", "1"))
				.put("expireDate", d.optString("expireDate")).put("mailAddress", d.optString("mailAddress")).put("registDateTime", Market.sec(System.currentTimeMillis()))
				.put("specifiedRateSendType", sendType).put("deliveryDateTime", "");
		return new JSONObject().put("specifiedRateSettingDto", row);
	}

	JSONObject saveRange(Account a, JSONObject d) throws Exception {
		if (d == null) throw refuse("WCDA_ALERT_0001", "設定内容がありません。");
		JSONObject row = null;
		for (JSONObject r : a.rangeAlerts) if (!d.optString("settingId").isEmpty() && r.optString("settingId").equals(d.optString("settingId"))) row = r;
		if (row == null) {
			Market.Symbol s = symbol(d.opt("symbolCode"));
			row = new JSONObject().put("settingId", Long.toString(++settingSeq)).put("symbolCode", Integer.toString(s.code)).put("deliveryDateTime", "")
					.put("registDateTime", Market.sec(System.currentTimeMillis())).put("baseRate", s.text(s.bid)).put("baseTime", Long.toString(System.currentTimeMillis()));
			a.rangeAlerts.add(row);
		}
		for (String k : new String[] {"specifiedRateSendType", "effectiveFlag", "specifiedTimeUnit", "rateRange", "mailAddress"}) {
			if (d.has(k)) row.put(k, d.optString(k));
		}
		return new JSONObject().put("specifiedRateRangeSettingDto", row);
	}

	static JSONObject removeSetting(List<JSONObject> list, JSONObject d) throws Exception {
		String id = d == null ? "" : d.optString("settingId");
		if (!list.removeIf(r -> r.optString("settingId").equals(id))) throw refuse("WCDA_ALERT_0003", "設定が見つかりません。");
		return new JSONObject().put("settingId", id);
	}

	/** Marks alerts whose rate was reached, and notes it for the account. */
	void alertsCheck(Account a, Set<Market.Symbol> moved) throws Exception {
		long now = System.currentTimeMillis();
		for (JSONObject r : a.rateAlerts) {
			if (!r.optString("deliveryDateTime").isEmpty()) continue;
			Market.Symbol s = market.symbols.get(Integer.parseInt(r.optString("symbolCode")));
			if (!moved.contains(s)) continue;
			long target = s.points(r.optString("settingPrice"));
			boolean above = !"2".equals(r.optString("triggerCondition"));
			if (above ? s.bid >= target : s.bid <= target) {
				r.put("deliveryDateTime", Market.sec(now));
				notice(a, "指定レート到達", s.pair + " が " + r.optString("settingPrice") + " に到達しました。");
			}
		}
		for (JSONObject r : a.rangeAlerts) {
			if (!"1".equals(r.optString("effectiveFlag", "1"))) continue;
			Market.Symbol s = market.symbols.get(Integer.parseInt(r.optString("symbolCode")));
			if (!moved.contains(s)) continue;
			long base = s.points(r.optString("baseRate"));
			// The app sends the range in pips and the window as a code: 1..6 = 3, 5, 10, 15, 30, 60 minutes.
			long range = number(r, "rateRange", 100) * s.pip();
			int unit = (int) number(r, "specifiedTimeUnit", 6);
			long window = new long[] {3, 5, 10, 15, 30, 60}[unit >= 1 && unit <= 6 ? unit - 1 : 5] * 60000L;
			if (now - Long.parseLong(r.optString("baseTime")) > window) {
				r.put("baseRate", s.text(s.bid)).put("baseTime", Long.toString(now));
			} else if (Math.abs(s.bid - base) >= range) {
				r.put("deliveryDateTime", Market.sec(now)).put("baseRate", s.text(s.bid)).put("baseTime", Long.toString(now));
				notice(a, "レート変動", s.pair + " が " + r.optString("rateRange") + "pips 変動しました。");
			}
		}
	}

	/** A headline each time a symbol has moved half a percent since its last headline. */
	void newsCheck(List<Market.Symbol> moved) throws Exception {
		for (Market.Symbol s : moved) {
			long mark = newsMark.get(s.code);
			if (Math.abs(s.bid - mark) * 200 < mark) continue;
			newsMark.put(s.code, s.bid);
			boolean up = s.bid > mark;
			String head = String.format("%s、%sに%s", s.pair, s.text(s.bid), up ? "上昇" : "下落");
			addNews(1, head, String.format("%s は %s から %s へ%sしました（%.2f%%）。", s.pair, s.text(mark), s.text(s.bid), up ? "上昇" : "下落", (s.bid - mark) * 100.0 / mark));
		}
	}

	/** A headline of the vendor (its NewsSource code), announced now, with its body as detail. */
	void addNews(int vendorId, String headLine, String content) throws Exception {
		news.add(new JSONObject().put("vendorId", Integer.toString(vendorId)).put("newsId", "N" + (news.size() + 1)).put("headLine", headLine)
				.put("announceDate", Market.sec(System.currentTimeMillis())).put("detailExistFlg", "1").put("newsContent", content));
	}

	// ---- summaries and reports ----

	static YearMonth month(String text, YearMonth orDefault) {
		String[] f = text == null ? new String[0] : text.trim().split("\\D+");
		try {
			if (f.length >= 2) return YearMonth.of(Integer.parseInt(f[0]), Integer.parseInt(f[1]));
			if (f.length == 1 && f[0].length() == 6) return YearMonth.of(Integer.parseInt(f[0].substring(0, 4)), Integer.parseInt(f[0].substring(4)));
		} catch (RuntimeException ignored) {
		}
		return orDefault;
	}

	static void addDay(Set<String> days, YearMonth m, long at) {
		LocalDate d = Market.tradingDay(at);
		if (YearMonth.from(d).equals(m)) days.add(String.format("%04d.%02d.%02d", d.getYear(), d.getMonthValue(), d.getDayOfMonth()));
	}

	JSONObject summary(Account a, long from, long to, String symbolCode) throws Exception {
		long entry = 0, exit = 0, trade = 0, swap = 0, pips = 0, deposit = 0, withdrawal = 0;
		for (Account.Contract c : a.contracts) {
			if (!symbolCode.isEmpty() && !symbolCode.equals(Integer.toString(c.symbol.code))) continue;
			long at = c.settleType == 2 ? c.settleAt : c.newAt;
			if (at < from || at > to) continue;
			if (c.settleType == 1) {
				entry += c.qty;
			} else {
				exit += c.qty;
				trade += c.profit;
				swap += c.swap;
				pips += Math.round(c.pips * 10.0 / c.symbol.pip());
			}
		}
		for (Account.CashFlow f : a.cashFlows) {
			if (f.acceptedAt < from || f.acceptedAt > to || f.status != 4) continue;
			// A swap transfer (division 5) is swap realized into cash, as the swap of a settlement is.
			if (f.division == 3) withdrawal += f.amount; else if (f.division == 5) swap += f.amount; else deposit += f.amount;
		}
		return new JSONObject().put("entryExecQty", Long.toString(entry)).put("exitExecQty", Long.toString(exit))
				.put("transactionProfitLoss", Long.toString(trade)).put("swapProfitLoss", Long.toString(swap))
				.put("totalSettledProfitLoss", Long.toString(trade + swap)).put("pipProfitLoss", String.format("%.1f", pips / 10.0))
				.put("depositAmount", Long.toString(deposit)).put("withdrawalAmount", Long.toString(withdrawal))
				.put("netAmount", Long.toString(trade + swap + deposit - withdrawal));
	}

	/** The page behind a one-time URL: it names the function and, for deposits, takes a deposit or withdrawal. */
	String oneTimePage(String token, String method, String query, String form) {
		synchronized (server) {
			String[] t = oneTime.get(token);
			if (t == null || Long.parseLong(t[3]) < System.currentTimeMillis()) {
				return "<html><body><p>このURLは無効です。</p></body></html>";
			}
			Account a = server.accounts.get(t[0]);
			StringBuilder html = new StringBuilder("<html><head><meta charset=\"UTF-8\"></head><body><h1>").append(t[1]).append("</h1>");
			html.append("<p>").append(a.loginId).append(" / ").append(a.name).append("</p>");
			if ("Deposit".equals(t[1])) {
				if ("POST".equals(method)) {
					JSONObject f = form(form);
					long amount = number(f, "amount", 0);
					if (amount > 0 && "deposit".equals(f.optString("action"))) {
						cashFlow(a, 21, 1, 4, amount);
						event(a, new JSONObject(Map.of("type", "2")));
						html.append("<p>").append(amount).append("円を入金しました。</p>");
					} else if (amount > 0 && "withdraw".equals(f.optString("action")) && amount <= a.withdrawable(market)) {
						cashFlow(a, 4, 3, 1, amount);
						event(a, new JSONObject(Map.of("type", "2")));
						html.append("<p>").append(amount).append("円の出金を受け付けました。</p>");
					} else {
						html.append("<p>金額が不正です。</p>");
					}
				}
				html.append("<p>現金残高: ").append(a.cash).append("円</p><form method=\"post\"><input name=\"amount\">")
						.append("<button name=\"action\" value=\"deposit\">入金</button><button name=\"action\" value=\"withdraw\">出金</button></form>");
			} else if ("ServerSavedSetting".equals(t[1])) {
				if ("POST".equals(method)) {
					JSONObject f = form(form);
					a.straddle = (int) Math.max(1, Math.min(2, number(f, "straddle", a.straddle)));
					a.closeSeq = (int) Math.max(1, Math.min(6, number(f, "closeSeq", a.closeSeq)));
					a.closeOption = (int) Math.max(1, Math.min(2, number(f, "closeOption", a.closeOption)));
					a.serverSaved = true;
					event(a, new JSONObject(Map.of("type", "12")));
					html.append("<p>保存しました。</p>");
				}
				html.append("<form method=\"post\">両建(1あり/2なし) <input name=\"straddle\" value=\"").append(a.straddle)
						.append("\"> 決済順序(1-6) <input name=\"closeSeq\" value=\"").append(a.closeSeq)
						.append("\"> 後回し(1/2) <input name=\"closeOption\" value=\"").append(a.closeOption).append("\"><button>保存</button></form>");
			} else if (t[1].endsWith("Report")) {
				html.append("<p>条件: ").append(t[2].replace("<", "&lt;")).append("</p><table>");
				for (Account.Contract c : a.contracts) {
					html.append("<tr><td>").append(c.execId).append("</td><td>").append(c.symbol.pair).append("</td><td>").append(c.settleType == 1 ? "新規" : "決済")
							.append("</td><td>").append(c.qty).append("</td><td>").append(c.symbol.text(c.settleType == 1 ? c.newRate : c.settleRate))
							.append("</td><td>").append(c.settleType == 2 ? c.profit + c.swap : 0).append("</td></tr>");
				}
				html.append("</table>");
			}
			return html.append("</body></html>").toString();
		}
	}

	static JSONObject form(String text) {
		Map<String, String> f = new HashMap<>();
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) f.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return new JSONObject(f);
	}
}
