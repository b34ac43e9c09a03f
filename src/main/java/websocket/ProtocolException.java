package websocket;

public final class ProtocolException extends WebSocketException {

    public final String detail;

    /**
     * detail holds the same text as the exception message.
     */
    public ProtocolException(String detail) {
        super(detail);
        this.detail = detail;
    }
}
