/*
 * Chart time frames, each with a numeric code, a label, and a length in minutes or seconds;
 * fromCode returns the frame with a given code, or null if none matches.
 */
package app.trading;

public enum TimeFrame {
    TICK(1, "Tick"),
    /**
     * SEC10 uses the no-argument constructor: code 15, seconds 10, minutes -1.
     */
    SEC10,
    N1(2, "1\u5206\u8db3", 1),
    N5(3, "5\u5206\u8db3", 5),
    N10(10, "10\u5206\u8db3", 10),
    N15(4, "15\u5206\u8db3", 15),
    N30(5, "30\u5206\u8db3", 30),
    N60(6, "60\u5206\u8db3", 60),
    N120(11, "2\u6642\u9593\u8db3", 120),
    N240(12, "4\u6642\u9593\u8db3", 240),
    N480(13, "8\u6642\u9593\u8db3", 480),
    N720(14, "12\u6642\u9593\u8db3", 720),
    DAY(7, "\u65e5\u8db3"),
    WEEK(8, "\u9031\u8db3"),
    MONTH(9, "\u6708\u8db3");
    /**
     * Codes do not follow declaration order, so frames must be looked up by code, not ordinal.
     */
    public final int code;
    public final String label;
    /**
     * minutes and seconds hold -1 when they do not apply; only SEC10 sets seconds, and TICK, DAY,
     * WEEK and MONTH set neither.
     */
    public final int minutes;
    public final int seconds;

    TimeFrame() {
        this.code = 15;
        this.label = "10\u79d2\u8db3";
        this.minutes = -1;
        this.seconds = 10;
    }

    TimeFrame(int code, String label, int minutes) {
        this.code = code;
        this.label = label;
        this.minutes = minutes;
        this.seconds = -1;
    }

    TimeFrame(int code, String label) {
        this.code = code;
        this.label = label;
        this.minutes = -1;
        this.seconds = -1;
    }

    public static TimeFrame fromCode(int code) {
        for (TimeFrame interval : values()) {
            if (interval.code == code) {
                return interval;
            }
        }
        return null;
    }
}
