package androidx.activity;

import android.widget.TextView;

/**
 * Small shared helpers of the app: string joining, text tests of views, the mapping of status
 * codes, and the failure raised where an entry of a kind the app never creates turns up.
 */
public final class SharedHelpers {

    private SharedHelpers() {
    }

    /** The two strings joined, e.g. concat("0000", "123") gives "0000123". */
    public static String concat(String first, String second) {
        StringBuilder sb = new StringBuilder();
        sb.append(first);
        sb.append(second);
        return sb.toString();
    }

    /** Appends both strings to the builder and returns its whole text. */
    public static String appendBoth(StringBuilder sb, String first, String second) {
        sb.append(first);
        sb.append(second);
        return sb.toString();
    }

    /** Whether the view's text is exactly the given text, e.g. textEquals(input, "") for an empty input. */
    public static boolean textEquals(TextView view, String text) {
        return view.getText().toString().equals(text);
    }

    /** The label's text, the separator and the button's text, appended to sb: e.g. "OCO1 Limit". */
    public static String appendLabelAndButton(TextView label, StringBuilder sb, String separator, TextView button) {
        sb.append(label.getText());
        sb.append(separator);
        sb.append(button.getText());
        return sb.toString();
    }

    /**
     * Maps a password registration status code of the server (0 not registered, 1 registered) to
     * the status the app keeps (1 not registered, 2 registered). Another code has no status: 0.
     */
    public static int passwordStatusOf(int code) {
        switch (code) {
            case 0:
                return 1;
            case 1:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * The name of a network type of ConnectionMonitor.getNetworkType (1 offline, 2 Wi-Fi, 3 another
     * network) for the log; another value (none yet) gives "null".
     */
    public static String networkTypeName(int type) {
        switch (type) {
            case 1:
                return "OFFLINE";
            case 2:
                return "WIFI";
            case 3:
                return "MOBILE";
            default:
                return "null";
        }
    }

    /**
     * Reached where the code would cast an entry (a loader, a deferred component) to a type this
     * app never creates: such an entry is an error.
     */
    public static void failUnexpectedEntry(Object entry) {
        throw new ClassCastException(entry == null ? "null" : entry.getClass().getName());
    }
}
