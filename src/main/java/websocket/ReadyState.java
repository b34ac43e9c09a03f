/*
 * Lists the four connection states, from CONNECTING through CLOSED.
 */
package websocket;

public enum ReadyState {

    CONNECTING,
    OPEN,
    CLOSING,
    CLOSED;
}
