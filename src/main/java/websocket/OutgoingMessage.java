/*
 * Holds, in final fields, a frame to send together with an id, a tag and a short return code.
 */
package websocket;

public final class OutgoingMessage {

    public final int id;
    public final WebSocketFrame frame;
    public final String tag;
    public final short code;

    public OutgoingMessage(int id, WebSocketFrame frame, String tag, short returnCode) {
        this.frame = frame;
        this.tag = tag;
        this.id = id;
        this.code = returnCode;
    }
}
