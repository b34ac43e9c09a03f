/*
 * Enumerates the two hedge settings with codes, full labels and short labels, and maps a code
 * string back to a setting.
 */
package app.trading;

public enum HedgeFlag {
    ARI(1, "両建あり", "あり"),
    NASI(2, "両建なし", "なし");

    public final String label;
    public final String shortLabel;
    public final int code;

    HedgeFlag(int code, String label, String shortLabel) {
        this.code = code;
        this.label = label;
        this.shortLabel = shortLabel;
    }

    /**
     * Non-numeric text, or any number other than 1 or 2, returns null.
     */
    public static HedgeFlag fromCode(String code) {
        try {
            int value = Integer.parseInt(code);
            for (HedgeFlag flag : values()) {
                if (flag.code == value) {
                    return flag;
                }
            }
        } catch (NumberFormatException ignored) {
        }
        return null;
    }
}
