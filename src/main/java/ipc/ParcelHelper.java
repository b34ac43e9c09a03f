package ipc;

/**
 * Values of the parcel format used between binders: marker is written before a value that is
 * present (0 stands for an absent one).
 */
public final class ParcelHelper {
    public static final int marker = 1;

    private ParcelHelper() {
    }
}
