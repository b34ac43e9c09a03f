/*
 * Checks FixedDecimal, a price kept as an unscaled long with a count of decimal places, and
 * Amount, a whole number. It covers parsing, rounding from doubles, comparing across scales and
 * rescaling, and printing with digit grouping. It also checks how PriceBounds, a candle, takes a
 * new tick.
 */
package app.trading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Prices and amounts as the server sends them: parsing, rounding, comparing and printing. */
@RunWith(RobolectricTestRunner.class)
public class PriceRulesTest {

	/**
	 * Takes unscaled then scale, so price(1234, 2) is 12.34; the constructor takes them the other
	 * way round.
	 */
	static FixedDecimal price(long unscaled, int scale) {
		return new FixedDecimal(scale, unscaled);
	}

	@Test
	public void parsesPriceTextWithItsDecimalPlaces() {
		// "-12.34" keeps its sign and two decimal places: unscaled -1234, scale 2.
		FixedDecimal p = FixedDecimal.parse("-12.34");
		assertEquals(-1234, p.unscaled);
		assertEquals(2, p.scale);
		assertEquals(-12.34, p.toDouble(), 1e-12);
		assertEquals(new BigDecimal("-12.34"), p.toBigDecimal());

		FixedDecimal yen = FixedDecimal.parse("110.123");
		assertEquals(110123, yen.unscaled);
		assertEquals(3, yen.scale);
		// toScaledLong drops the fraction toward zero: 110.123 gives 110 and -123.45 gives -123.
		assertEquals(110, yen.toScaledLong());
		assertEquals(-123, price(-12345, 2).toScaledLong());

		FixedDecimal whole = FixedDecimal.parse("5");
		assertEquals(5, whole.unscaled);
		assertEquals(0, whole.scale);

		// Empty and null text both parse to null.
		assertNull(FixedDecimal.parse(""));
		assertNull(FixedDecimal.parse(null));
	}

	@Test
	public void roundsHalfAwayFromZeroAndComparesAcrossScales() {
		// Ties round away from zero: 2.5 gives 3 and -2.5 gives -3; 0.124 at two places gives 12
		// (0.12).
		assertEquals(3, FixedDecimal.fromDouble(2.5, 0).unscaled);
		assertEquals(-3, FixedDecimal.fromDouble(-2.5, 0).unscaled);
		assertEquals(12, FixedDecimal.fromDouble(0.124, 2).unscaled);

		// 1.5 > 1.25, 1.25 < 1.5, 1.50 == 1.5, -1.2 < -1.15
		assertEquals(1, price(15, 1).compareValue(price(125, 2)));
		assertEquals(-1, price(125, 2).compareValue(price(15, 1)));
		// compareTo also treats 1.50 and 1.5 as equal.
		assertEquals(0, price(150, 2).compareTo(price(15, 1)));
		assertEquals(-1, price(-12, 1).compareValue(price(-115, 2)));

		// lowering the scale cuts digits toward zero, raising it adds zeros
		assertEquals(12, price(129, 2).rescale(1).unscaled);
		// -1.29 cut to one place gives -1.2, not -1.3.
		assertEquals(-12, price(-129, 2).rescale(1).unscaled);
		assertEquals(12900, price(129, 2).rescale(4).unscaled);
	}

	@Test
	public void printsPricesAndAmountsWithGroupedDigits() {
		// A value below 1 prints with a leading zero and keeps its sign.
		assertEquals("0.05", price(5, 2).toString());
		assertEquals("-0.05", price(-5, 2).toString());
		// All scale digits are printed, trailing zeros included.
		assertEquals("110.120", price(110120, 3).toString());

		assertEquals("12,345.67", price(1234567, 2).formatGrouped());
		assertEquals("-1,234,567", price(-1234567, 0).formatGrouped());
		assertEquals("123", price(123, 0).formatGrouped());

		assertEquals("-1,234,567", new Amount(-1234567).formatWithCommas());
		assertEquals("100,000", new Amount(100000).formatWithCommas());
		assertEquals("0", new Amount(0).formatWithCommas());
		assertEquals(-1500, Amount.parse("-1500").value);
		// Amount.parse rejects grouped text with commas, and rejects empty text.
		assertNull(Amount.parse("1,500"));
		assertNull(Amount.parse(""));
		assertEquals(-1, Amount.parse("999").compareTo(Amount.parse("1000")));
	}

	@Test
	public void aTickWidensTheFormingCandle() {
		Calendar cal = Calendar.getInstance();
		DateTime date = new DateTime(cal);
		// A candle with open 100.00, high 105.00 and low 99.00; minRate and maxRate are the low
		// and high as doubles.
		PriceBounds candle = new PriceBounds(date, price(10000, 2), price(10500, 2), price(9900, 2), price(10200, 2), 0L);
		assertEquals(99.0, candle.minRate, 1e-9);
		assertEquals(105.0, candle.maxRate, 1e-9);

		// A tick above the high raises the high to 107.00 and becomes the close, while open and
		// low stay.
		PriceBounds higher = candle.clamp(price(10700, 2));
		assertEquals("107.00", higher.upperBound.toString());
		assertEquals("99.00", higher.lowerBound.toString());
		assertEquals("107.00", higher.closePrice.toString());
		assertEquals("100.00", higher.openPrice.toString());
		assertEquals(107.0, higher.maxRate, 1e-9);

		// A tick below the low lowers it to 98.50 and becomes the close.
		PriceBounds lower = candle.clamp(price(9850, 2));
		assertEquals("105.00", lower.upperBound.toString());
		assertEquals("98.50", lower.lowerBound.toString());
		assertEquals(98.5, lower.closeRate, 1e-9);

		// A tick inside the range changes only the close.
		PriceBounds inside = candle.clamp(price(10100, 2));
		assertEquals("105.00", inside.upperBound.toString());
		assertEquals("99.00", inside.lowerBound.toString());
		assertEquals("101.00", inside.closePrice.toString());

		// With no bounds yet, the first tick becomes both the high and the low.
		PriceBounds empty = new PriceBounds(date, null, null, null, null, 0L).clamp(price(10100, 2));
		assertEquals("101.00", empty.upperBound.toString());
		assertEquals("101.00", empty.lowerBound.toString());
	}
}
