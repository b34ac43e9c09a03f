package auth;

import android.content.Context;

/**
 * Gives the biometric check the context it reads the device's biometric state from.
 */
public final class ContextAdapter {
    public final Context context;

    public ContextAdapter(Context context) {
        this.context = context;
    }
}
