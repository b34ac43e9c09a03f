package cert;

import java.util.Arrays;

import app.gms.CertDataStub;

/**
 * A signing certificate served over a binder: its encoded bytes, and a hash of them for quick
 * comparison.
 */
public abstract class CertificateInfo extends CertDataStub {
    public final int hash;

    protected CertificateInfo(byte[] bytes) {
        this.hash = Arrays.hashCode(bytes);
    }

    public abstract byte[] getBytes();
}
