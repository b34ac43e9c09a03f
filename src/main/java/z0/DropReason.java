package z0;

/**
 * Why stored events were dropped unsent. INVALID_PAYLOD: their payload could not be read.
 */
public enum DropReason {
    INVALID_PAYLOD
}
