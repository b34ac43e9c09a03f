package websocket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The push stream's websocket client: handshake against a loopback server and frame encoding. */
@RunWith(RobolectricTestRunner.class)
public class WebSocketClientTest {

	/** A one-connection server: answers the upgrade with the headers reply() makes from the key. */
	static final class LoopbackServer implements AutoCloseable {
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		final CompletableFuture<Map<String, String>> request = new CompletableFuture<>();
		final CompletableFuture<byte[]> firstPayload = new CompletableFuture<>();

		LoopbackServer(Function<String, String> reply) throws IOException {
			Thread thread = new Thread(() -> {
				try (Socket socket = server.accept()) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
					Map<String, String> headers = new HashMap<>();
					headers.put("request-line", reader.readLine());
					for (String line = reader.readLine(); !line.isEmpty(); line = reader.readLine()) {
						int colon = line.indexOf(':');
						headers.put(line.substring(0, colon).toLowerCase(), line.substring(colon + 1).trim());
					}
					request.complete(headers);
					OutputStream out = socket.getOutputStream();
					out.write(reply.apply(headers.get("sec-websocket-key")).getBytes(StandardCharsets.ISO_8859_1));
					out.flush();
					firstPayload.complete(readMaskedFrame(new DataInputStream(socket.getInputStream())));
				} catch (Exception e) {
					request.completeExceptionally(e);
					firstPayload.completeExceptionally(e);
				}
			});
			thread.setDaemon(true);
			thread.start();
		}

		String url(String path) {
			return "ws://127.0.0.1:" + server.getLocalPort() + path;
		}

		@Override
		public void close() throws IOException {
			server.close();
		}
	}

	static String accept(String key) {
		try {
			byte[] sha1 = MessageDigest.getInstance("SHA-1").digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1));
			return Base64.getEncoder().encodeToString(sha1);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static String upgradeReply(String key, String extraHeader) {
		return "HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
				+ "Sec-WebSocket-Accept: " + accept(key) + "\r\n" + extraHeader + "\r\n";
	}

	static byte[] readMaskedFrame(DataInputStream in) throws IOException {
		in.readUnsignedByte();
		int second = in.readUnsignedByte();
		assertTrue("client frames are masked", (second & 0x80) != 0);
		int length = second & 0x7f;
		byte[] key = new byte[4];
		in.readFully(key);
		byte[] payload = new byte[length];
		in.readFully(payload);
		for (int i = 0; i < length; i++) {
			payload[i] ^= key[i % 4];
		}
		return payload;
	}

	@Test
	public void connectsThroughTheUpgradeAndSendsAMaskedTextFrame() throws Exception {
		try (LoopbackServer server = new LoopbackServer(key -> upgradeReply(key, ""))) {
			WebSocketClient client = new WebSocketClient(server.url("/push-server-ws/wsock?sid=1"));
			client.connect();

			Map<String, String> request = server.request.get(5, TimeUnit.SECONDS);
			assertEquals("GET /push-server-ws/wsock?sid=1 HTTP/1.1", request.get("request-line"));
			assertEquals("13", request.get("sec-websocket-version"));
			assertEquals(16, Base64.getDecoder().decode(request.get("sec-websocket-key")).length);

			WebSocketFrame frame = new WebSocketFrame();
			frame.fin = true;
			frame.opcode = 1;
			frame.masked = true;
			frame.maskKey = new byte[] {0x11, 0x22, 0x33, 0x44};
			frame.payload = "ARQ".getBytes(StandardCharsets.UTF_8);
			client.output.write(frame.toBytes());
			client.output.flush();
			assertEquals("ARQ", new String(server.firstPayload.get(5, TimeUnit.SECONDS), StandardCharsets.UTF_8));
			client.closeQuietly();
		}
	}

	@Test
	public void aFrameSentRightAfterTheUpgradeReplyIsReceived() throws Exception {
		try (LoopbackServer server = new LoopbackServer(key -> upgradeReply(key, "") + "\u0081\u0002hi")) {
			data.Store store = new data.Store(server.url("/push-server-ws/wsock"));
			store.connect();
			store.client.socket.setSoTimeout(5000);
			assertEquals("hi", store.receive());
			store.client.closeQuietly();
		}
	}

	@Test
	public void refusesAWrongUpgradeAndClosesTheSocket() throws Exception {
		String[] badReplies = {
			"HTTP/1.1 200 OK\r\n\r\n",
			"HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: AAAA\r\n\r\n",
			null, // a right accept value with a sub-protocol that was never asked for
		};
		for (String bad : badReplies) {
			try (LoopbackServer server = new LoopbackServer(key -> bad != null ? bad : upgradeReply(key, "Sec-WebSocket-Protocol: chat\r\n"))) {
				WebSocketClient client = new WebSocketClient(server.url(""));
				try {
					client.connect();
					fail("handshake accepted: " + bad);
				} catch (IOException expected) {
					assertTrue(expected.getMessage(), expected.getMessage().startsWith("websocket: bad handshake"));
				}
				assertTrue(client.socket.isClosed());
			}
		}
	}

	@Test
	public void frameLengthTakesOneTwoOrEightExtraBytes() {
		WebSocketFrame frame = new WebSocketFrame();
		frame.fin = true;
		frame.opcode = 2;
		frame.payload = new byte[300];
		byte[] bytes = frame.toBytes();
		assertArrayEquals(new byte[] {(byte) 0x82, 126, 0x01, 0x2C}, java.util.Arrays.copyOf(bytes, 4));
		assertEquals(304, bytes.length);

		frame.payload = new byte[70000];
		bytes = frame.toBytes();
		assertEquals(127, bytes[1]);
		assertEquals(70000, java.nio.ByteBuffer.wrap(bytes, 2, 8).getLong());
		assertEquals(70010, bytes.length);
	}
}
