/*
 * Error carrying the close code, widened from short to int.
 */
package websocket;

public final class CloseException extends WebSocketException {

    public final int closeCode;

    public CloseException(String closeReason, short closeCode) {
        super(closeReason);
        this.closeCode = closeCode;
    }
}
