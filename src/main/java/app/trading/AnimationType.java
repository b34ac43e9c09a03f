/*
 * Two animation styles keyed by integer codes; the constructor drops its label argument.
 */
package app.trading;

public enum AnimationType {

    BACKGROUND(1, "背景色アニメ"),
    ICON(2, "アイコンアニメ");

    public final int code;

    AnimationType(int code, String label) {
        this.code = code;
    }

    /**
     * Returns null for any code without a matching constant.
     */
    public static AnimationType fromCode(int code) {
        for (AnimationType t : values()) {
            if (t.code == code) {
                return t;
            }
        }
        return null;
    }

}
