package mode;

/**
 * Helpers for the app's small enumerations that are kept as plain ints: constant n (1, 2, ...) is
 * the n-th value of its enumeration, and 0 stands for "none".
 */
public final class ModeUtil {

    private ModeUtil() {
    }

    /** The constants of an enumeration with {@code count} values: 1 .. count. */
    public static int[] values(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }

    /** The position (0-based) of a constant in its enumeration; "none" has no position. */
    public static int classify(int constant) {
        if (constant == 0) {
            throw new NullPointerException();
        }
        return constant - 1;
    }

    /**
     * The server's code of a CFD account hold status (cfdAccountHoldStatus): the statuses are
     * sent as 0, 1, 2 in their order.
     */
    public static int codeOf(int status) {
        return classify(status);
    }
}
