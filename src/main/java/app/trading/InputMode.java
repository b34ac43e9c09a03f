/*
 * Two input modes with numeric codes; fromCode maps a code back to its mode, or returns null if
 * none matches.
 */
package app.trading;

public enum InputMode {
    PICKER(0),
    KEYPAD(1);
    public final int code;

    InputMode(int code) {
        this.code = code;
    }

    public static InputMode fromCode(int code) {
        for (InputMode mode : values()) {
            if (mode.code == code) {
                return mode;
            }
        }
        return null;
    }
}
