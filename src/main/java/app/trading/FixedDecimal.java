/*
 * Holds a decimal number exactly as a long of digits plus a count of fractional digits, so
 * unscaled 1234 with scale 2 means 12.34. Values come from doubles or strings. Two values with
 * different scales are compared by rescaling the one with fewer fractional digits. Values convert
 * back to BigDecimal, double, a whole-number long, or text with or without thousands grouping.
 */
package app.trading;

import java.math.BigDecimal;

public final class FixedDecimal implements Comparable {
    public static final FixedDecimal ZERO = new FixedDecimal(0, 0L);

    public final long unscaled;

    public final int scale;

    public FixedDecimal(int scale, long unscaled) {
        this.unscaled = unscaled;
        this.scale = scale;
    }

    /**
     * Rounds half away from zero: at scale 0, 2.5 gives 3 and -2.5 gives -3.
     */
    public static FixedDecimal fromDouble(double d, int scale) {
        double scaled = Math.pow(10.0d, scale) * d;
        if (d >= 0.0d) {
            return new FixedDecimal(scale, (long) (scaled + 0.5d));
        }
        return new FixedDecimal(scale, (long) (scaled + -0.5d));
    }

    /**
     * Scale is the number of digits to the right of the dot, so "-12.34" gives unscaled -1234 with
     * scale 2, and "7" gives scale 0. Null or empty input returns null.
     */
    public static FixedDecimal parse(String str) {
        long value = 0;
        if (str == null || str.isEmpty()) {
            return null;
        }
        long place = 1;
        int scale = 0;
        int digits = 0;
        boolean negative = false;
        // walk from the last character so each digit gets its place value
        for (int index = str.length() - 1; index >= 0; index--) {
            char charAt = str.charAt(index);
            if (charAt == '.') {
                scale = digits;
            } else if (charAt != '-') {
                value += (charAt - 48) * place;
                place *= 10;
                digits++;
            } else {
                negative = true;
            }
        }
        if (negative) {
            value *= -1;
        }
        return new FixedDecimal(scale, value);
    }

    /**
     * Brings the lower-scale side up to the higher scale so no digits are dropped: 1.5 (15, scale
     * 1) against 1.50 (150, scale 2) compares 150 with 150 and returns 0.
     */
    public final int compareValue(FixedDecimal other) {
        int scaleDiff = this.scale - other.scale;
        if (scaleDiff > 0) {
            return Long.signum(this.unscaled - other.rescale(this.scale).unscaled);
        } else if (scaleDiff < 0) {
            return Long.signum(rescale(other.scale).unscaled - other.unscaled);
        } else {
            return Long.signum(this.unscaled - other.unscaled);
        }
    }

    /**
     * Raising the scale multiplies by ten per step, and lowering it divides, truncating toward
     * zero. So 12.34 rescaled to 1 gives 12.3, and -12.39 gives -12.3.
     */
    public final FixedDecimal rescale(int newScale) {
        long value = this.unscaled;
        int diff = newScale - this.scale;
        if (diff > 0) {
            for (int k = 1; k <= diff; k++) {
                value *= 10;
            }
        } else if (diff < 0) {
            for (int k = diff; k <= -1; k++) {
                value /= 10;
            }
        }
        return new FixedDecimal(newScale, value);
    }

    /**
     * Writes digits least significant first: the fractional digits, then the dot, then the integer
     * digits with a comma before every fourth. The whole string is reversed at the end, so
     * unscaled 1234567 at scale 2 becomes "12,345.67".
     */
    public final String formatGrouped() {
        StringBuilder sb = new StringBuilder();
        long abs = Math.abs(this.unscaled);
        if (this.scale > 0) {
            for (int i = 1; i <= this.scale; i++) {
                sb.append((char) ((int) ((abs % 10) + 48)));
                abs /= 10;
            }
            sb.append(".");
        }
        int groupCount = 0;
        while (true) {
            if (groupCount == 3) {
                sb.append(',');
                groupCount = 0;
            }
            sb.append((char) ((int) ((abs % 10) + 48)));
            abs /= 10;
            groupCount++;
            if (abs <= 0) {
                if (this.unscaled < 0) {
                    sb.append("-");
                }
                return sb.reverse().toString();
            }
        }
    }

    @Override // java.lang.Comparable
    public final int compareTo(Object obj) {
        return compareValue((FixedDecimal) obj);
    }

    public final int signum() {
        return Long.signum(this.unscaled);
    }

    public final BigDecimal toBigDecimal() {
        long value = this.unscaled;
        int scale = this.scale;
        return scale == 0 ? new BigDecimal(value) : new BigDecimal(value).scaleByPowerOfTen(-scale);
    }

    public final double toDouble() {
        double d = (double) this.unscaled;
        int scale = this.scale;
        return scale == 0 ? d : Math.pow(10.0d, -scale) * d;
    }

    /**
     * Returns the integer part, truncated toward zero: 12.99 gives 12.
     */
    public final long toScaledLong() {
        long value = this.unscaled;
        int diff = -this.scale;
        if (diff > 0) {
            for (int k = 1; k <= diff; k++) {
                value *= 10;
            }
        } else if (diff < 0) {
            for (int k = diff; k <= -1; k++) {
                value /= 10;
            }
        }
        return value;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        long abs = Math.abs(this.unscaled);
        int scale = this.scale;
        if (scale > 0) {
            for (int i = 1; i <= scale; i++) {
                sb.append((char) ((int) ((abs % 10) + 48)));
                abs /= 10;
            }
            sb.append(".");
        }
        // The do-while emits at least one integer digit, so -5 at scale 2 prints "-0.05" and zero
        // prints "0".
        do {
            sb.append((char) ((int) ((abs % 10) + 48)));
            abs /= 10;
        } while (abs > 0);
        if (this.unscaled < 0) {
            sb.append("-");
        }
        return sb.reverse().toString();
    }
}
