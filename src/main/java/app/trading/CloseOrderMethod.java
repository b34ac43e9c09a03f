/*
 * Enumerates close order methods as numeric codes with display labels; there is no lookup by code.
 */
package app.trading;

public enum CloseOrderMethod {
    NORMAL(0, "通常注文"),
    TIMED(1, "時間指定"),
    OCO(2, "OCO");

    public final int code;
    public final String label;

    CloseOrderMethod(int code, String label) {
        this.code = code;
        this.label = label;
    }
}
