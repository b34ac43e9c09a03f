package androidx.fragment.app;

import android.os.Parcel;

/**
 * Thrown when a parcel does not hold the layout being read; the message ends with the parcel's
 * current position and size.
 */
public final class ParcelReadException extends RuntimeException {
    public ParcelReadException(String message, Parcel parcel) {
        super(message + " Parcel: pos=" + parcel.dataPosition() + " size=" + parcel.dataSize());
    }
}
