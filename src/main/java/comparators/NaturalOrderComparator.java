package comparators;

import java.util.Comparator;

/**
 * Orders values from the least to the greatest by their natural order: currency pairs (kind 3) by
 * symbolSequence, their display order, and log files (kind 4) by path, so the dated files run
 * from the oldest to the newest, as the log viewer reads and scrolls them.
 */
public final class NaturalOrderComparator implements Comparator {
    public final int kind;

    public NaturalOrderComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        return ((Comparable) first).compareTo(second);
    }
}
