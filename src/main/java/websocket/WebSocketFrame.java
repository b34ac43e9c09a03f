/*
 * Serialises one frame to wire bytes. The first byte holds the FIN bit and opcode, then comes a
 * length in 7, 16 or 64 bits, an optional mask key, and the payload.
 */
package websocket;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public final class WebSocketFrame {

    public boolean fin;
    public byte opcode;
    public boolean masked;
    public byte[] maskKey;
    public int payloadLength;
    public byte[] payload;

    public byte[] toBytes() {
        // The length is recomputed from payload on each call; a null payload gives 0.
        payloadLength = payload != null ? payload.length : 0;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte b = (byte) (fin ? 0x80 : 0);
        b |= opcode;
        baos.write(b);
        // For 300 bytes the second byte is 126, plus 0x80 if masked, followed by 0x01 0x2C in
        // big-endian order; 125 or less fits in that byte itself.
        if (payloadLength <= 125) {
			b = (byte) (masked ? 0x80 : 0);
            b |= payloadLength;
			baos.write(b);
        } else if (payloadLength < 65536) {
			b = (byte) (masked ? 0x80 : 0);
            b |= 126;
			baos.write(b);
			baos.write(ByteBuffer.allocate(2).putShort((short) payloadLength).array(), 0, 2);
		} else {
			b = (byte) (masked ? 0x80 : 0);
            b |= 127;
			baos.write(b);
			baos.write(ByteBuffer.allocate(8).putLong(payloadLength).array(), 0, 8);
		}
		if (masked) {
			baos.write(maskKey, 0, 4);
		}
		for (int i = 0; i < payloadLength; i++) {
            // Masking XORs byte i with key byte i mod 4, so maskKey needs at least four bytes.
            baos.write(masked ? (payload[i] ^ maskKey[i % 4]) : payload[i]);
		}
        return baos.toByteArray();
    }
}
