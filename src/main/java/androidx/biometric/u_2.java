package androidx.biometric;

import auth.ContextAdapter;

/**
 * Whether the device can authenticate with a biometric. a() gives BiometricManager's code:
 * 0 can, 11 none enrolled, 12 no hardware, 1 hardware unavailable.
 */
public final class u_2 {
    public final ContextAdapter adapter;

    public u_2(ContextAdapter adapter) {
        this.adapter = adapter;
    }

    public int a() {
        return BiometricManager.from(adapter.context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK);
    }
}
