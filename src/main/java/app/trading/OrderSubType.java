/*
 * Order sub-types, each carrying the numeric code sent to the server, a display label and a
 * streaming flag. Several constants share the label "IF". labelOf returns each constant's own
 * label, except STREAM, which gets the same text as NORMAL.
 */
package app.trading;

public enum OrderSubType {
    NORMAL(1, "\u901a\u5e38", false),
    STREAM(2, "\u30b9\u30c8\u30ea\u30fc\u30df\u30f3\u30b0", true),
    IFD1(4, "IF", false),
    IFD2(10, "DONE", false),
    OCOA(11, "OCO1", false),
    OCOB(12, "OCO2", false),
    IFO1(13, "IF", false),
    IFO2A(14, "IF-OCO1", false),
    IFO2B(15, "IF-OCO2", false),
    IFDSTR(7, "IF", true),
    IFOSTR(8, "IF", true);

    public final int code;
    public final String label;
    public final boolean streaming;

    OrderSubType(int i, String displayLabel, boolean streaming) {
        this.code = i;
        this.label = displayLabel;
        this.streaming = streaming;
    }

    public static String labelOf(OrderSubType mode) {
        switch (mode) {
            case STREAM:
                return "\u901a\u5e38";
            default:
                return mode.label;
        }
    }
}
