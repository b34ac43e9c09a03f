/*
 * Quote sides, each with a numeric code and display label; BIDASK means both.
 */
package app.trading;

public enum QuoteSide {
    BID(5, "BID"),
    ASK(4, "ASK"),
    BIDASK(9, "BID&ASK");
    public final int code;
    public final String label;

    QuoteSide(int code, String label) {
        this.code = code;
        this.label = label;
    }
}
