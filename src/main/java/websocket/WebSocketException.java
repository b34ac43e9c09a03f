/*
 * Checked base exception for this package's close and protocol errors.
 */
package websocket;

public abstract class WebSocketException extends Exception {

    public WebSocketException(String message) {
        super(message);
    }
}
