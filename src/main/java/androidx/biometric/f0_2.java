package androidx.biometric;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * Animation of the fingerprint dialog's icon.
 */
public final class f0_2 {
    private f0_2() {
    }

    /** Starts the icon's animation; an icon that is not animated stays as it is. */
    public static void a(Drawable icon) {
        if (icon instanceof Animatable) {
            ((Animatable) icon).start();
        }
    }
}
