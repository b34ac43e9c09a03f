package websocket;

public final class ProtocolException extends WebSocketException {

    public final String detail;
    /**
     * The close code the session ends with: 1002, protocol error.
     */
    public final int code;

    /**
     * detail holds the same text as the exception message.
     */
    public ProtocolException(String detail) {
        super(detail);
        this.detail = detail;
        this.code = 1002;
    }
}
