/*
 * Position kinds, opening and closing, each with a numeric code and a display label.
 */
package app.trading;

public enum PositionStatus {

    OPEN(1, "新規"),
    CLOSE(2, "決済");
    public final int code;
    public final String label;
    private PositionStatus(int code, String label) {
        this.code = code;
        this.label = label;
    }

}
