/*
 * Period choices, each with a numeric code equal to its ordinal and a Japanese label.
 */
package app.trading;

public enum PeriodType {
    // 期間指定
    PERIOD(0, "期間指定"),
    // 当月
    THIS_MONTH(1, "当月"),
    // 当日
    TODAY(2, "当日"),
    // 当日(NYCL)
    TODAY_NYCL(3, "当日(NYCL)");

    public final int code;
    public final String label;

    PeriodType(int code, String label) {
        this.code = code;
        this.label = label;
    }
}
