package comparators;

import java.util.Comparator;

/**
 * Orders values from the greatest to the least by their natural order, e.g. log files by path
 * (kind 4) so the newest dated file comes first.
 */
public final class DescendingComparator implements Comparator {
    public final int kind;

    public DescendingComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        return ((Comparable) second).compareTo(first);
    }
}
