/*
 * Enumerates postpone choices with codes. The label field is taken from the third constructor
 * argument, not the second.
 */
package app.trading;

public enum PostponeOption {
    NOT(1, "後回ししない", ""), POSTPONE(2, "後回しする", "（後回しする）");

    public final String label;
    public final int code;

    PostponeOption(int code, String label, String shortLabel) {
        this.code = code;
        this.label = shortLabel;
    }
}
