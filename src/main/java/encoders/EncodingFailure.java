package encoders;

/**
 * A payload could not be encoded.
 */
public final class EncodingFailure extends Exception {
    public EncodingFailure(String message) {
        super(message);
    }
}
