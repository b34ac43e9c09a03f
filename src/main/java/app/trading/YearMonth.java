/*
 * Comparable year-month value whose ordering, equality and hash all derive from a single numeric
 * key. It can print itself with a slash or a dot between the year and a two-digit month.
 */
package app.trading;

public final class YearMonth implements Comparable {
    public final int year;
    public final int month;
    public final long sortKey;

    public YearMonth(int year, int month) {
        this.year = year;
        this.month = month;
        // Computed in long arithmetic, so year 5 and month 7 give 50700, with the month in the
        // hundreds place.
        this.sortKey = year * 10000L + month * 100L;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality compares sortKey, keeping equals consistent with compareTo and hashCode.
        return obj instanceof YearMonth && compareKey((YearMonth) obj) == 0;
    }

    @Override
    public int hashCode() {
        // Folds the high and low 32 bits of sortKey together, as Long.hashCode does.
        return (int) (sortKey ^ (sortKey >>> 32));
    }

    @Override
    public int compareTo(Object o) {
        YearMonth other = (YearMonth) o;
        return compareKey(other);
    }

    public int compareKey(YearMonth other) {
        return Long.signum(this.sortKey - other.sortKey);
    }

    public String toSlashString() {
        return year + "/" + DateUtil.padTwoDigits(month);
    }

    public String toDotString() {
        return year + "." + DateUtil.padTwoDigits(month);
    }
}
