package androidx.appcompat.widget;

import android.graphics.Insets;
import android.os.Build;
import android.view.WindowInsets;

/**
 * Calls of the platform's WindowInsets.Builder (API 29 and later) for the insets builders.
 */
public final class WindowInsetsBuilderApi29 {

    private WindowInsetsBuilderApi29() {
    }

    /** Fails on a platform without WindowInsets.Builder (before API 29). */
    public static void requireApi29() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            throw new UnsupportedOperationException("WindowInsets.Builder needs API 29, this is " + Build.VERSION.SDK_INT);
        }
    }

    /** A builder of empty insets. */
    public static WindowInsets.Builder newBuilder() {
        return new WindowInsets.Builder();
    }

    /** A builder starting from the given insets. */
    public static WindowInsets.Builder newBuilder(WindowInsets insets) {
        return new WindowInsets.Builder(insets);
    }

    public static void setStableInsets(WindowInsets.Builder builder, Insets stableInsets) {
        builder.setStableInsets(stableInsets);
    }

    public static void setSystemWindowInsets(WindowInsets.Builder builder, Insets systemWindowInsets) {
        builder.setSystemWindowInsets(systemWindowInsets);
    }
}
