/*
 * Immutable wrapper around a long value that can be parsed from text, ordered, and printed either
 * plainly or with comma-separated thousands groups.
 */
package app.trading;

public final class Amount implements Comparable {
    public final long value;

    public Amount(long raw) {
        this.value = raw;
    }

    /**
     * Returns null for a null string, an empty string or any text Long.parseLong rejects, so
     * callers must check the result.
     */
    public static Amount parse(String raw) {
        if (raw != null && !raw.isEmpty()) {
            try {
                return new Amount(Long.parseLong(raw));
            } catch (NumberFormatException ex) {
                return null;
            }
        } else {
            return null;
        }
    }

    public int compareValue(Amount other) {
        // Returns only -1, 0 or 1 from the sign of the difference.
        return Long.signum(this.value - other.value);
    }

    @Override
    public String toString() {
        return Long.toString(this.value);
    }

    /**
     * Digits are appended least significant first, with a comma before every fourth digit and the
     * sign last, then reversed; -1234567 builds "765,432,1-" and becomes "-1,234,567", and 0
     * yields "0" because the loop body runs once.
     */
    public String formatWithCommas() {
        StringBuilder sb = new StringBuilder();
        long v = this.value;
        long absV = Math.abs(v);
        int groupCount = 0;
        do {
            if (groupCount == 3) {
                sb.append(',');
                groupCount = 0;
            }
            long digit = absV % 10L;
            sb.append((char) (digit + '0'));
            absV /= 10L;
            groupCount++;
        } while (absV > 0L);

        if (v < 0L) {
            sb.append("-");
        }
        return sb.reverse().toString();
    }

    @Override
    public int compareTo(Object o) {
        return compareValue((Amount) o);
    }
}
