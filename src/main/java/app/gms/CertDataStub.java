/*
 * Binder stub registered under the ICertData interface descriptor that answers two transaction
 * codes for a certificate. It never stores the certificate data itself: both branches downcast
 * this to CertificateInfo, so the concrete object must also be a CertificateInfo or the cast
 * throws ClassCastException.
 */
package app.gms;

import android.os.Parcel;

import app.callback.ScheduleCallback;

import cert.CertificateInfo;

import ipc.BinderBase;
import ipc.ParcelHelper;

import wrapper.BinderWrapper;

public abstract class CertDataStub extends BinderBase implements ScheduleCallback {
    public CertDataStub() {
        super("com.google.android.gms.common.internal.ICertData");
    }

    // Transaction 1 returns the wrapped certificate bytes, transaction 2 its hash value.
    @Override
    public final boolean handleTransaction(int i, Parcel parcel) {
        if (i != 1) {
            if (i != 2) {
                // Any code other than 1 or 2 is reported as not handled by returning false.
                return false;
            }
            CertificateInfo certificate = (CertificateInfo) this;
            // The no-exception header goes first in both branches, as Binder clients read it
            // before the payload.
            parcel.writeNoException();
            parcel.writeInt(certificate.hash);
            return true;
        }
        byte[] bytes = ((CertificateInfo) this).getBytes();
        BinderWrapper wrapper = new BinderWrapper(bytes);
        parcel.writeNoException();
        int marker = ParcelHelper.marker;
        // The bytes travel wrapped in a binder object rather than as a raw array.
        parcel.writeStrongBinder(wrapper);
        return true;
    }
}
