/*
 * Enumerates the two quote sides, each with a numeric code and a label, and maps a code string
 * back to a side.
 */
package app.trading;

public enum BidAskSide {
    BID(1, "BID"),
    ASK(2, "ASK");

    public final int code;
    public final String label;

    BidAskSide(int code, String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * Parses the string and scans the values: "1" gives BID and "2" gives ASK, while any other
     * number or non-numeric text gives null.
     */
    public static BidAskSide fromCode(String code) {
        try {
            int value = Integer.parseInt(code);
            for (BidAskSide s : values()) {
                if (s.code == value) {
                    return s;
                }
            }
        } catch (NumberFormatException ignored) {
        }
        return null;
    }
}
