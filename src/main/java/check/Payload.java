package check;

/**
 * The encoded content of one crash report, as it is handed to the transport.
 */
public final class Payload {
    public final byte[] bytes;

    public Payload(byte[] bytes) {
        this.bytes = bytes;
    }
}
