// Stand-in for the broker's trading server (part of stubserver.TradingStubServer): the market side.
// It keeps the symbol table, moves every symbol's price on a timer, and keeps the tick and candle
// history that the initial prices, the chart logs and the tick logs are answered from.
package stubserver;

import java.math.BigDecimal;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class Market {
	static final ZoneId JST = ZoneId.of("Asia/Tokyo");
	static final DateTimeFormatter SEC = DateTimeFormatter.ofPattern("yyyy.MM.dd.HH.mm.ss");
	static final DateTimeFormatter MIN = DateTimeFormatter.ofPattern("yyyy.MM.dd.HH.mm");
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy.MM.dd");
	static final int HISTORY_MINUTES = 7 * 24 * 60;
	static final int HISTORY_DAYS = 3 * 365;
	static final int MAX_TICKS = 3000;

	/** One minute (or one day) of bid prices, in points. */
	static final class Bar {
		final long start; // epoch millis of the bar start
		long open, high, low, close;
		long highAt, lowAt;

		Bar(long start, long price) {
			this.start = start;
			open = high = low = close = price;
			highAt = lowAt = start;
		}

		void add(long price, long at) {
			if (price > high) { high = price; highAt = at; }
			if (price < low) { low = price; lowAt = at; }
			close = price;
		}
	}

	static final class Tick {
		final long at, bid, ask, seq;

		Tick(long at, long bid, long ask, long seq) {
			this.at = at; this.bid = bid; this.ask = ask; this.seq = seq;
		}
	}

	static final class Symbol {
		final int code, sequence, digits, pipDigits;
		final String pair;
		final long lotAmount, spread;
		final double volatility, buySwap, sellSwap;
		final long anchor;
		long bid, seq, at;
		final ArrayDeque<Tick> ticks = new ArrayDeque<>();
		final ArrayList<Bar> minutes = new ArrayList<>();
		final ArrayList<Bar> days = new ArrayList<>();

		Symbol(int code, int sequence, String pair, int digits, String price, long spread, long lotAmount, double buySwap, double sellSwap) {
			this.code = code;
			this.sequence = sequence;
			this.pair = pair;
			this.digits = digits;
			this.pipDigits = digits - 1;
			this.spread = spread;
			this.lotAmount = lotAmount;
			this.buySwap = buySwap;
			this.sellSwap = sellSwap;
			this.anchor = new BigDecimal(price).movePointRight(digits).longValueExact();
			this.bid = anchor;
			this.volatility = anchor * 0.00004;
		}

		long ask() { return bid + spread; }
		String base() { return pair.substring(0, 3); }
		String quote() { return pair.substring(4); }
		String text(long points) { return BigDecimal.valueOf(points, digits).toPlainString(); }
		long points(String text) { return new BigDecimal(text.trim()).setScale(digits, java.math.RoundingMode.HALF_UP).unscaledValue().longValueExact(); }
		/** Points in one pip, e.g. 10 for a three-digit yen pair. */
		long pip() { return (long) Math.pow(10, digits - pipDigits); }
	}

	final Map<Integer, Symbol> symbols = new LinkedHashMap<>();
	final Random random = new Random();
	long seq = 0;

	Market() {
		add(2001, "USD/JPY", 3, "150.000", 3, 10000, 210, -240);
		add(2002, "EUR/JPY", 3, "162.000", 5, 10000, 120, -150);
		add(2003, "EUR/USD", 5, "1.08000", 4, 10000, -90, 60);
		add(2004, "GBP/JPY", 3, "190.000", 9, 10000, 180, -210);
		add(2006, "AUD/JPY", 3, "98.000", 6, 10000, 90, -120);
		add(2007, "NZD/JPY", 3, "90.000", 9, 10000, 80, -110);
		add(2008, "CAD/JPY", 3, "110.000", 9, 10000, 110, -140);
		add(2010, "CHF/JPY", 3, "170.000", 12, 10000, 40, -70);
		add(2011, "GBP/USD", 5, "1.27000", 8, 10000, -60, 30);
		add(2012, "AUD/USD", 5, "0.66000", 8, 10000, -40, 10);
		add(2019, "ZAR/JPY", 3, "8.000", 8, 100000, 100, -160);
		add(2021, "NZD/USD", 5, "0.61000", 12, 10000, -30, 5);
		add(2032, "TRY/JPY", 3, "4.500", 15, 100000, 150, -300);
		add(2037, "MXN/JPY", 3, "8.700", 6, 100000, 140, -200);
		add(2045, "EUR/GBP", 5, "0.85000", 12, 10000, -50, 20);
		long now = System.currentTimeMillis();
		for (Symbol s : symbols.values()) {
			buildHistory(s, now);
		}
	}

	private void add(int code, String pair, int digits, String price, long spread, long lot, double buySwap, double sellSwap) {
		symbols.put(code, new Symbol(code, symbols.size() + 1, pair, digits, price, spread, lot, buySwap, sellSwap));
	}

	/** A random walk backwards from the anchor price, so the history ends where live prices start. */
	private void buildHistory(Symbol s, long now) {
		long minuteStart = now - now % 60000;
		long[] closes = new long[HISTORY_MINUTES];
		double p = s.anchor;
		for (int i = HISTORY_MINUTES - 1; i >= 0; i--) {
			closes[i] = Math.round(p);
			p -= random.nextGaussian() * s.volatility * 6 + (p - s.anchor) * 0.001;
		}
		long prev = Math.round(p);
		for (int i = 0; i < HISTORY_MINUTES; i++) {
			long start = minuteStart - (long) (HISTORY_MINUTES - i) * 60000;
			Bar b = new Bar(start, prev);
			long wiggle = Math.max(1, Math.round(s.volatility * 3));
			b.add(Math.max(prev, closes[i]) + (long) random.nextInt((int) wiggle + 1), start + 20000);
			b.add(Math.min(prev, closes[i]) - (long) random.nextInt((int) wiggle + 1), start + 40000);
			b.add(closes[i], start + 59000);
			s.minutes.add(b);
			prev = closes[i];
		}
		// Days before the minute history: a slower walk ending at the first minute's open.
		LocalDate firstDay = tradingDay(s.minutes.get(0).start);
		long[] dayCloses = new long[HISTORY_DAYS];
		double d = s.minutes.get(0).open;
		for (int i = HISTORY_DAYS - 1; i >= 0; i--) {
			dayCloses[i] = Math.round(d);
			d -= random.nextGaussian() * s.volatility * 150 + (d - s.anchor) * 0.01;
		}
		long dayPrev = Math.round(d);
		for (int i = 0; i < HISTORY_DAYS; i++) {
			LocalDate day = firstDay.minusDays(HISTORY_DAYS - i);
			if (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY) {
				continue;
			}
			long start = dayStart(day);
			Bar b = new Bar(start, dayPrev);
			long wiggle = Math.max(1, Math.round(s.volatility * 60));
			b.add(Math.max(dayPrev, dayCloses[i]) + (long) random.nextInt((int) wiggle + 1), start + 3600000);
			b.add(Math.min(dayPrev, dayCloses[i]) - (long) random.nextInt((int) wiggle + 1), start + 7200000);
			b.add(dayCloses[i], start + 86000000);
			s.days.add(b);
			dayPrev = dayCloses[i];
		}
		s.at = now;
		s.seq = ++seq;
		s.ticks.add(new Tick(now, s.bid, s.ask(), s.seq));
	}

	/** The trading day starts at 07:00 JST (06:00 while New York is on summer time). */
	static boolean summerTime(long at) {
		return ZoneId.of("America/New_York").getRules().isDaylightSavings(Instant.ofEpochMilli(at));
	}

	static LocalDate tradingDay(long at) {
		ZonedDateTime t = Instant.ofEpochMilli(at).atZone(JST);
		int startHour = summerTime(at) ? 6 : 7;
		return t.getHour() < startHour ? t.toLocalDate().minusDays(1) : t.toLocalDate();
	}

	static long dayStart(LocalDate day) {
		long noon = day.atTime(12, 0).atZone(JST).toInstant().toEpochMilli();
		return day.atTime(summerTime(noon) ? 6 : 7, 0).atZone(JST).toInstant().toEpochMilli();
	}

	static boolean businessDay(LocalDate d) {
		return d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY
				&& !(d.getMonthValue() == 1 && d.getDayOfMonth() == 1);
	}

	static String sec(long at) { return SEC.format(Instant.ofEpochMilli(at).atZone(JST)); }
	static String min(long at) { return MIN.format(Instant.ofEpochMilli(at).atZone(JST)); }
	static String day(long at) { return DAY.format(Instant.ofEpochMilli(at).atZone(JST)); }

	/** Parses "yyyy.MM.dd[.HH.mm[.ss]]" (any separators) in JST; null when it does not match. */
	static Long parseTime(String text) {
		if (text == null) {
			return null;
		}
		String[] f = text.trim().split("\\D+");
		if (f.length < 3 || f[0].length() != 4) {
			return null;
		}
		try {
			int[] v = new int[6];
			for (int i = 0; i < 6 && i < f.length; i++) {
				v[i] = Integer.parseInt(f[i]);
			}
			return LocalDateTime.of(v[0], v[1], v[2], v[3], v[4], v[5]).atZone(JST).toInstant().toEpochMilli();
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Moves some symbols one step; returns the ticks made, in symbol order. */
	synchronized List<Tick> step(List<Symbol> moved) {
		long now = System.currentTimeMillis();
		List<Tick> made = new ArrayList<>();
		for (Symbol s : symbols.values()) {
			if (random.nextInt(3) != 0) {
				continue;
			}
			long delta = Math.round(random.nextGaussian() * s.volatility - (s.bid - s.anchor) * 0.0005);
			if (delta == 0) {
				delta = random.nextBoolean() ? 1 : -1;
			}
			s.bid = Math.max(s.spread + 1, s.bid + delta);
			s.at = now;
			s.seq = ++seq;
			Tick t = new Tick(now, s.bid, s.ask(), s.seq);
			s.ticks.addLast(t);
			while (s.ticks.size() > MAX_TICKS) {
				s.ticks.removeFirst();
			}
			Bar last = s.minutes.get(s.minutes.size() - 1);
			long minuteStart = now - now % 60000;
			if (last.start == minuteStart) {
				last.add(s.bid, now);
			} else {
				s.minutes.add(new Bar(minuteStart, s.bid));
				if (s.minutes.size() > HISTORY_MINUTES * 2) {
					// The oldest week of minutes moves into the daily history.
					List<Bar> old = s.minutes.subList(0, HISTORY_MINUTES);
					Bar cur = s.days.isEmpty() ? null : s.days.get(s.days.size() - 1);
					for (Bar m : old) {
						cur = merge(s.days, cur, dayStart(tradingDay(m.start)), m);
					}
					old.clear();
				}
			}
			made.add(t);
			moved.add(s);
		}
		return made;
	}

	/** Candles of one chart type from the bid history, oldest first. */
	synchronized List<Bar> candles(Symbol s, int chartType) {
		int minutes;
		switch (chartType) {
			case 2: minutes = 1; break;
			case 3: minutes = 5; break;
			case 10: minutes = 10; break;
			case 4: minutes = 15; break;
			case 5: minutes = 30; break;
			case 6: minutes = 60; break;
			case 11: minutes = 120; break;
			case 12: minutes = 240; break;
			case 13: minutes = 480; break;
			case 14: minutes = 720; break;
			case 7: case 8: case 9: minutes = -chartType; break;
			default: minutes = 1; break;
		}
		List<Bar> out = new ArrayList<>();
		if (minutes > 0) {
			long size = minutes * 60000L;
			Bar cur = null;
			for (Bar m : s.minutes) {
				// Bars of two hours and more are counted from the trading-day start.
				long offset = minutes >= 120 ? (dayStart(tradingDay(m.start)) % size) : 0;
				long start = m.start - Math.floorMod(m.start - offset, size);
				cur = merge(out, cur, start, m);
			}
			return out;
		}
		// Days: the older daily history, then the days made from the minute history.
		List<Bar> daily = new ArrayList<>(s.days);
		Bar cur = null;
		if (!daily.isEmpty()) {
			// A copy of the last day, which the minutes of the same day extend.
			Bar last = daily.get(daily.size() - 1);
			cur = new Bar(last.start, last.open);
			cur.high = last.high; cur.highAt = last.highAt; cur.low = last.low; cur.lowAt = last.lowAt; cur.close = last.close;
			daily.set(daily.size() - 1, cur);
		}
		for (Bar m : s.minutes) {
			cur = merge(daily, cur, dayStart(tradingDay(m.start)), m);
		}
		if (minutes == -7) {
			return daily;
		}
		cur = null;
		for (Bar d : daily) {
			LocalDate day = tradingDay(d.start);
			LocalDate first = minutes == -8 ? day.minusDays(day.getDayOfWeek().getValue() - 1) : day.withDayOfMonth(1);
			cur = merge(out, cur, dayStart(first), d);
		}
		return out;
	}

	private static Bar merge(List<Bar> out, Bar cur, long start, Bar part) {
		if (cur == null || cur.start != start) {
			cur = new Bar(start, part.open);
			cur.high = part.high; cur.highAt = part.highAt;
			cur.low = part.low; cur.lowAt = part.lowAt;
			cur.close = part.close;
			out.add(cur);
			return cur;
		}
		if (part.high > cur.high) { cur.high = part.high; cur.highAt = part.highAt; }
		if (part.low < cur.low) { cur.low = part.low; cur.lowAt = part.lowAt; }
		cur.close = part.close;
		return cur;
	}

	/** The current trading day's bar (open, high, low) and the previous day's close. */
	synchronized long[] today(Symbol s) {
		List<Bar> days = candles(s, 7);
		Bar t = days.get(days.size() - 1);
		long prevClose = days.size() > 1 ? days.get(days.size() - 2).close : t.open;
		return new long[] {t.open, t.high, t.low, prevClose, t.highAt, t.lowAt};
	}

	synchronized List<Tick> ticks(Symbol s, int max) {
		List<Tick> out = new ArrayList<>();
		Iterator<Tick> it = s.ticks.descendingIterator();
		while (it.hasNext() && out.size() < max) {
			out.add(it.next());
		}
		return out;
	}

	/** Yen value of one unit of the symbol's quote currency at the current mid price. */
	synchronized double yenPerQuote(Symbol s) {
		if (s.quote().equals("JPY")) {
			return 1.0;
		}
		for (Symbol o : symbols.values()) {
			if (o.pair.equals(s.quote() + "/JPY")) {
				return (o.bid + o.spread / 2.0) / Math.pow(10, o.digits);
			}
		}
		return 1.0;
	}

	/** Yen per unit of the quote currency: its yen pair's bid for a gain, its ask for a loss (1 for yen pairs). */
	synchronized BigDecimal yenRate(Symbol s, boolean gain) {
		for (Symbol o : symbols.values()) {
			if (o.pair.equals(s.quote() + "/JPY")) {
				return BigDecimal.valueOf(gain ? o.bid : o.ask(), o.digits);
			}
		}
		return BigDecimal.ONE;
	}

	/** Yen per unit of the quote currency at the base prices (the margins are fixed on them). */
	double yenPerQuoteAtAnchor(Symbol s) {
		for (Symbol o : symbols.values()) {
			if (o.pair.equals(s.quote() + "/JPY")) {
				return o.anchor / Math.pow(10, o.digits);
			}
		}
		return 1.0;
	}

	/** Symbol code of the quote currency's yen pair, or the symbol itself for yen pairs. */
	int yenSymbol(Symbol s) {
		for (Symbol o : symbols.values()) {
			if (o.pair.equals(s.quote() + "/JPY")) {
				return o.code;
			}
		}
		return s.code;
	}
}
