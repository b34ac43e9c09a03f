/*
 * Order states with server codes 1, 4, 5 and 8 and display labels; no lookup by code is defined
 * here.
 */
package app.trading;

public enum OrderState {

    ACCEPT(1, "受付中"),
    DONE(4, "成立"),
    CANCEL(5, "取消"),
    CORRECT(8, "訂正");
    public final int code;
    public final String label;

    private OrderState(int code, String label) {
        this.code = code;
        this.label = label;
    }

}
