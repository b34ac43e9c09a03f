package data;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.io.ByteArrayOutputStream;

import websocket.CloseException;
import websocket.FrameSender;
import websocket.ProtocolException;
import websocket.ReadyState;
import websocket.WebSocketClient;
import websocket.WebSocketFrame;

/**
 * One websocket session of the push stream: connect opens the socket and performs the handshake,
 * send queues a text frame for the sender thread, receive blocks until the next text message, and
 * close ends the session with a close frame. Frames sent by the client are masked, as the protocol
 * requires.
 */
public final class Store {
    public static final byte OPCODE_CONTINUATION = 0x0;
    public static final byte OPCODE_TEXT = 0x1;
    public static final byte OPCODE_BINARY = 0x2;
    public static final byte OPCODE_CLOSE = 0x8;
    public static final byte OPCODE_PING = 0x9;
    public static final byte OPCODE_PONG = 0xA;

    public final WebSocketClient client;
    public FrameSender sender;
    public DataInputStream input;
    public volatile ReadyState state = ReadyState.CONNECTING;
    public final SecureRandom random = new SecureRandom();

    public Store(String url) {
        this.client = new WebSocketClient(url);
    }

    /**
     * Connects and performs the handshake, then starts the sender thread. Throws IOException when
     * either fails.
     */
    public final void connect() throws IOException {
        this.client.connect();
        this.input = new DataInputStream(this.client.input);
        FrameSender frameSender = new FrameSender(this.client.output, 0);
        // FrameSender runs while its running flag is set.
        frameSender.running = true;
        frameSender.thread = new Thread(frameSender, "WebSocket Sender");
        frameSender.thread.setDaemon(true);
        this.sender = frameSender;
        this.state = ReadyState.OPEN;
        frameSender.thread.start();
    }

    /**
     * Queues one text message. Ignored once the session is closing or closed.
     */
    public final void send(String text) {
        if (this.state != ReadyState.OPEN) {
            return;
        }
        queue(OPCODE_TEXT, text.getBytes(StandardCharsets.UTF_8));
    }

    private void queue(byte opcode, byte[] payload) {
        WebSocketFrame frame = new WebSocketFrame();
        frame.fin = true;
        frame.opcode = opcode;
        frame.masked = true;
        frame.maskKey = new byte[4];
        this.random.nextBytes(frame.maskKey);
        frame.payload = payload;
        this.sender.queue.add(frame);
    }

    /**
     * Returns the next text (or binary, read as UTF-8) message. Pings are answered and pongs
     * skipped. A close frame from the server is answered and thrown as CloseException with its
     * reason and code; a frame this client cannot accept throws ProtocolException after the
     * session is closed with that error's code.
     */
    public final String receive() throws IOException, CloseException, ProtocolException {
        ByteArrayOutputStream message = null;
        while (true) {
            DataInputStream in = this.input;
            int b0 = in.read();
            if (b0 < 0) {
                throw new EOFException("websocket: connection closed by peer");
            }
            int b1 = in.readUnsignedByte();
            boolean fin = (b0 & 0x80) != 0;
            byte opcode = (byte) (b0 & 0x0F);
            if ((b0 & 0x70) != 0) {
                throw protocolError("reserved bits set");
            }
            if ((b1 & 0x80) != 0) {
                throw protocolError("masked frame from server");
            }
            long length = b1 & 0x7F;
            if (length == 126) {
                length = in.readUnsignedShort();
            } else if (length == 127) {
                length = in.readLong();
            }
            if (length < 0 || length > Integer.MAX_VALUE) {
                throw protocolError("frame too long");
            }
            byte[] payload = new byte[(int) length];
            in.readFully(payload);
            switch (opcode) {
                case OPCODE_TEXT:
                case OPCODE_BINARY:
                    if (message != null) {
                        throw protocolError("new message inside a fragmented one");
                    }
                    if (fin) {
                        return new String(payload, StandardCharsets.UTF_8);
                    }
                    message = new ByteArrayOutputStream();
                    message.write(payload, 0, payload.length);
                    break;
                case OPCODE_CONTINUATION:
                    if (message == null) {
                        throw protocolError("continuation without a message");
                    }
                    message.write(payload, 0, payload.length);
                    if (fin) {
                        return new String(message.toByteArray(), StandardCharsets.UTF_8);
                    }
                    break;
                case OPCODE_PING:
                    if (this.state == ReadyState.OPEN) {
                        queue(OPCODE_PONG, payload);
                    }
                    break;
                case OPCODE_PONG:
                    break;
                case OPCODE_CLOSE: {
                    short code = 1005;
                    String reason = "";
                    if (payload.length >= 2) {
                        code = ByteBuffer.wrap(payload, 0, 2).getShort();
                        reason = new String(payload, 2, payload.length - 2, StandardCharsets.UTF_8);
                    }
                    // Answers with the same code unless this side has already sent its close.
                    closeWith(code == 1005 ? 1000 : code, "");
                    throw new CloseException(reason, code);
                }
                default:
                    throw protocolError("unknown opcode " + opcode);
            }
        }
    }

    private ProtocolException protocolError(String detail) {
        ProtocolException error = new ProtocolException(detail);
        closeWith(error.code, detail);
        return error;
    }

    /**
     * Ends the session normally (close code 1000) and closes the socket. Safe to call more than
     * once and from any thread.
     */
    public final void close() {
        closeWith(1000, "");
        shutdown();
    }

    private synchronized void closeWith(int code, String reason) {
        if (this.state != ReadyState.OPEN) {
            return;
        }
        this.state = ReadyState.CLOSING;
        byte[] text = reason.getBytes(StandardCharsets.UTF_8);
        byte[] payload = ByteBuffer.allocate(2 + text.length).putShort((short) code).put(text).array();
        // The sender writes what is queued, including this close frame, and then stops.
        this.sender.running = false;
        queue(OPCODE_CLOSE, payload);
    }

    private synchronized void shutdown() {
        if (this.state == ReadyState.CLOSED) {
            return;
        }
        this.state = ReadyState.CLOSED;
        FrameSender frameSender = this.sender;
        if (frameSender != null && frameSender.thread != null) {
            try {
                // Lets the sender flush the close frame before the socket goes away.
                frameSender.thread.join(1000);
                frameSender.thread.interrupt();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        this.client.closeQuietly();
    }
}
