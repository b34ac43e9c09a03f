package app.insets;

import android.view.WindowInsets;

/**
 * Window insets as the insets builders make and take them: the platform's WindowInsets, or none
 * (a new InsetsCompat carries none).
 */
public final class InsetsCompat {
    public final WindowInsets platform;

    public InsetsCompat() {
        this(null);
    }

    private InsetsCompat(WindowInsets platform) {
        this.platform = platform;
    }

    public static InsetsCompat wrap(WindowInsets insets) {
        return new InsetsCompat(insets);
    }

    /** The platform insets, or null when there are none. */
    public final WindowInsets toPlatform() {
        return this.platform;
    }
}
