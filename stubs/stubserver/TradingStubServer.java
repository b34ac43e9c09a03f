// Stand-in for the broker's trading server ("condor-server-ws" pull services, "push-server-ws"
// push control with its websocket stream, and the push-notification "registrationIdWebService"),
// which cannot be had. It runs on loopback only and answers the app's own client code from state
// kept in memory: a market whose prices move on a timer, and accounts with cash, positions, orders
// and settings. Start: TradingStubServer.start(port) in the same JVM, or main(args) with an
// optional port (0 or none picks a free one); the base URL is printed / returned.
//
// HTTP: every service is POST with a JSON body (Content-Type application/json; charset=UTF-8) and
// answers 200 with a JSON object. A business refusal is 200 with {"result":"<code>","message":"…"}
// and nothing else; a reply without "result" is a success. Codes starting with E or F mean the
// session is gone (ECDA_INTERCEPTOR_0000); ordinary refusals use W… codes. Unknown paths get 404,
// other methods 405, unreadable bodies 400 (each with the same result/message shape).
// The websocket (RFC 6455, text frames) is at /push-server-ws/wsock on the same port.
package stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public final class TradingStubServer {
	static final String WS_PATH = "/push-server-ws/wsock";

	/** A refusal answered as {"result": code, "message": message}. */
	static final class Refusal extends Exception {
		final String code;

		Refusal(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** A push session made by /push-server-ws/control/connect. */
	static final class PushSession {
		final String id, authKey;
		// Set under the server's lock, read by the price timer and the push sender without it.
		volatile Account account;
		/** The symbols streamed; replaced whole by /push-server-ws/control/filtering. */
		volatile Set<Integer> filter = Collections.emptySet();

		PushSession(String id, String authKey) {
			this.id = id;
			this.authKey = authKey;
		}
	}

	/** One websocket connection. */
	final class Socketed {
		final Socket socket;
		final OutputStream out;
		volatile PushSession session;

		Socketed(Socket socket, OutputStream out) {
			this.socket = socket;
			this.out = out;
		}

		synchronized void send(int opcode, byte[] payload) {
			try {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				b.write(0x80 | opcode);
				if (payload.length <= 125) {
					b.write(payload.length);
				} else if (payload.length < 65536) {
					b.write(126);
					b.write(payload.length >>> 8);
					b.write(payload.length & 0xff);
				} else {
					b.write(127);
					for (int i = 7; i >= 0; i--) b.write((int) ((long) payload.length >>> (8 * i)) & 0xff);
				}
				b.write(payload);
				out.write(b.toByteArray());
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void send(JSONObject json) {
			send(1, json.toString().getBytes(StandardCharsets.UTF_8));
		}

		void close() {
			sockets.remove(this);
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}

	final Market market = new Market();
	final Services services = new Services(this);
	final Map<String, Account> accounts = new LinkedHashMap<>();
	final Map<String, Account> sessions = new LinkedHashMap<>();
	final Map<String, PushSession> pushSessions = new LinkedHashMap<>();
	final List<Socketed> sockets = new CopyOnWriteArrayList<>();
	private final ServerSocket serverSocket;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "stub-server");
		t.setDaemon(true);
		return t;
	});
	private volatile boolean running = true;
	public final String baseUrl;

	private TradingStubServer(int port) throws IOException {
		serverSocket = new ServerSocket();
		serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		baseUrl = "http://" + serverSocket.getInetAddress().getHostAddress() + ":" + serverSocket.getLocalPort();
	}

	/** Starts the server on 127.0.0.1 (port 0 picks a free port). */
	public static TradingStubServer start(int port) throws IOException {
		TradingStubServer server = new TradingStubServer(port);
		server.pool.execute(server::acceptLoop);
		server.pool.execute(server::tickLoop);
		return server;
	}

	/**
	 * Opens an account that can log in (the same as the demo account service does), with the mail
	 * address loginId@example.com on record, as a real account always has one.
	 */
	public synchronized void openAccount(String loginId, String password, long cash) {
		services.open(loginId, password, loginId, loginId + "@example.com", cash);
	}

	/** Opens an account with a mail address on record (for the mail and rate alert settings). */
	public synchronized void openAccount(String loginId, String password, String mailAddress, long cash) {
		services.open(loginId, password, loginId, mailAddress, cash);
	}

	/**
	 * Ends every session of the account, as the broker's operator does (e.g. an account
	 * suspended): its push streams get an ERR record with the message, and requests sent with an
	 * ended session are refused as expired (ECDA_INTERCEPTOR_0000).
	 */
	public synchronized void endSessions(String loginId, String message) {
		Account a = accounts.get(loginId);
		sessions.values().removeIf(x -> x == a);
		dropPush(a, message);
	}

	/** Whether a push stream (websocket) of the account is open and logged in. */
	public synchronized boolean streaming(String loginId) {
		Account a = accounts.get(loginId);
		for (Socketed s : sockets) {
			if (s.session != null && s.session.account == a) return true;
		}
		return false;
	}

	/** Opens the customer's CFD account beside their FX account (empty), for the transfers between the two. */
	public synchronized void openCfdAccount(String loginId) {
		accounts.get(loginId).cfdCash = 0L;
	}

	/**
	 * Runs a day change: every open position accrues one more day of its symbol's swap, and the
	 * changed positions and account are pushed to the logged-in apps.
	 */
	public void changeDay() {
		synchronized (this) {
			for (Account a : accounts.values()) {
				for (Account.Position p : a.positions.values()) p.rolledDays++;
				services.push(a, java.util.Collections.emptyList(), new java.util.LinkedHashSet<>(a.positions.values()));
				try {
					services.event(a, new JSONObject().put("type", "2"));
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		}
		services.flushPushes();
	}

	/** Announces a news headline of the vendor (its code, e.g. 1) with its body, as the news services then list it. */
	public synchronized void addNews(int vendorId, String headLine, String content) {
		try {
			services.addNews(vendorId, headLine, content);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** What the push registration service holds for a device token (null when never registered). */
	public synchronized JSONObject registration(String registrationId) {
		JSONObject r = services.registrations.get(registrationId);
		try {
			return r == null ? null : new JSONObject(r.toString());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void stop() {
		running = false;
		try {
			serverSocket.close();
		} catch (IOException ignored) {
		}
		for (Socketed s : sockets) s.close();
		pool.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		TradingStubServer server = start(port);
		if (args.length > 2) {
			server.openAccount(args[1], args[2], args.length > 3 ? Long.parseLong(args[3]) : 3000000L);
		}
		System.out.println(server.baseUrl);
		System.out.flush();
		Thread.currentThread().join();
	}

	// ---- price timer ----

	private void tickLoop() {
		long lastBeacon = System.currentTimeMillis();
		while (running) {
			try {
				Thread.sleep(250);
				List<Market.Symbol> moved = new ArrayList<>();
				List<Market.Tick> ticks;
				synchronized (this) {
					ticks = market.step(moved);
					services.onPrices(moved);
				}
				sendRates(moved, ticks);
				services.flushPushes();
				long now = System.currentTimeMillis();
				if (now - lastBeacon >= 5000) {
					lastBeacon = now;
					JSONObject beacon = new JSONObject().put("kind", "BCN").put("t", Market.sec(now));
					for (Socketed s : sockets) {
						if (s.session != null) s.send(beacon);
					}
				}
			} catch (InterruptedException e) {
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** MKT records "s,t,a,b,n" joined by ';' for the symbols each connection filtered. */
	private void sendRates(List<Market.Symbol> moved, List<Market.Tick> ticks) throws Exception {
		for (Socketed s : sockets) {
			PushSession ps = s.session;
			if (ps == null) continue;
			StringBuilder r = new StringBuilder();
			for (int i = 0; i < moved.size(); i++) {
				Market.Symbol sym = moved.get(i);
				Market.Tick t = ticks.get(i);
				if (!ps.filter.contains(sym.code)) continue;
				if (r.length() > 0) r.append(';');
				r.append(sym.code).append(',').append(Market.sec(t.at)).append(',').append(sym.text(t.ask)).append(',')
						.append(sym.text(t.bid)).append(',').append(t.seq);
			}
			if (r.length() > 0) {
				s.send(new JSONObject().put("kind", "MKT").put("r", r.toString()));
			}
		}
	}

	/** Sends a push record to every websocket of the account. */
	void push(Account account, JSONObject record) {
		for (Socketed s : sockets) {
			if (s.session != null && s.session.account == account) s.send(record);
		}
	}

	/** Ends the account's push streams with an ERR record and a close frame. */
	void dropPush(Account account, String message) {
		for (Socketed s : sockets) {
			if (s.session != null && s.session.account == account) {
				try {
					s.send(new JSONObject().put("kind", "ERR").put("message", message));
				} catch (Exception ignored) {
				}
				s.send(8, new byte[] {0x03, (byte) 0xe8});
				s.close();
			}
		}
		pushSessions.values().removeIf(p -> p.account == account);
	}

	// ---- HTTP ----

	private void acceptLoop() {
		while (running) {
			try {
				Socket socket = serverSocket.accept();
				pool.execute(() -> serve(socket));
			} catch (IOException e) {
				if (running) e.printStackTrace();
			}
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1) {
			if (c == '\n') break;
			if (c != '\r') b.write(c);
		}
		if (c == -1 && b.size() == 0) return null;
		return b.toString(StandardCharsets.ISO_8859_1);
	}

	private static byte[] readBytes(InputStream in, int n) throws IOException {
		byte[] buf = in.readNBytes(n);
		if (buf.length < n) throw new IOException("short body");
		return buf;
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			while (true) {
				String line = readLine(in);
				if (line == null) return;
				if (line.isEmpty()) continue;
				String[] req = line.split(" ");
				if (req.length < 3) return;
				Map<String, String> headers = new LinkedHashMap<>();
				String h;
				while ((h = readLine(in)) != null && !h.isEmpty()) {
					int colon = h.indexOf(':');
					if (colon > 0) headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
				}
				String path = req[1];
				String query = "";
				int q = path.indexOf('?');
				if (q >= 0) {
					query = path.substring(q + 1);
					path = path.substring(0, q);
				}
				if ("websocket".equalsIgnoreCase(headers.get("upgrade"))) {
					if (WS_PATH.equals(path) && headers.containsKey("sec-websocket-key")) {
						websocket(s, in, out, headers.get("sec-websocket-key"));
					} else {
						respond(out, 404, error("WSTUB_HTTP_404", "no websocket at " + path), true);
					}
					return;
				}
				byte[] body;
				if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
					ByteArrayOutputStream b = new ByteArrayOutputStream();
					int size;
					while ((size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
						b.write(readBytes(in, size));
						readLine(in);
					}
					while ((h = readLine(in)) != null && !h.isEmpty()) {
						// trailers are ignored
					}
					body = b.toByteArray();
				} else {
					body = readBytes(in, Integer.parseInt(headers.getOrDefault("content-length", "0").trim()));
				}
				boolean close = "close".equalsIgnoreCase(headers.get("connection"));
				Object[] answer = answer(req[0], path, query, headers, body);
				respond(out, (Integer) answer[0], answer[1], close);
				services.flushPushes();
				if (close) return;
			}
		} catch (IOException | RuntimeException e) {
			// the connection ends
		}
	}

	static JSONObject error(String code, String message) {
		try {
			return new JSONObject().put("result", code).put("message", message);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Returns {status, JSONObject or String html}. */
	private Object[] answer(String method, String path, String query, Map<String, String> headers, byte[] raw) {
		if (path.startsWith(Services.ONE_TIME_PATH)) {
			return new Object[] {200, services.oneTimePage(path.substring(Services.ONE_TIME_PATH.length()), method, query, new String(raw, StandardCharsets.UTF_8))};
		}
		if (!services.knows(path)) {
			return new Object[] {404, error("WSTUB_HTTP_404", "unknown path " + path)};
		}
		if (!"POST".equals(method)) {
			return new Object[] {405, error("WSTUB_HTTP_405", "use POST for " + path)};
		}
		JSONObject body;
		String text = new String(raw, StandardCharsets.UTF_8).trim();
		try {
			if (text.isEmpty()) {
				body = new JSONObject();
			} else if (text.startsWith("{")) {
				body = new JSONObject(text);
			} else {
				body = new JSONObject();
				for (String pair : text.split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) body.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		} catch (Exception e) {
			return new Object[] {400, error("WSTUB_HTTP_400", "the body is not JSON: " + e.getMessage())};
		}
		try {
			JSONObject reply;
			synchronized (this) {
				reply = services.handle(path, body, headers.get("authorization"));
			}
			return new Object[] {200, reply};
		} catch (Refusal r) {
			return new Object[] {200, error(r.code, r.getMessage())};
		} catch (Exception e) {
			e.printStackTrace();
			return new Object[] {500, error("WSTUB_HTTP_500", String.valueOf(e))};
		}
	}

	private static void respond(OutputStream out, int status, Object body, boolean close) throws IOException {
		boolean html = body instanceof String;
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		String reason = status == 200 ? "OK" : status == 404 ? "Not Found" : status == 405 ? "Method Not Allowed" : status == 400 ? "Bad Request" : "Error";
		String head = "HTTP/1.1 " + status + " " + reason + "\r\n"
				+ "Content-Type: " + (html ? "text/html" : "application/json") + "; charset=UTF-8\r\n"
				+ "Content-Length: " + bytes.length + "\r\n"
				+ (close ? "Connection: close\r\n" : "") + "\r\n";
		out.write(head.getBytes(StandardCharsets.ISO_8859_1));
		out.write(bytes);
		out.flush();
	}

	// ---- websocket ----

	private void websocket(Socket s, InputStream in, OutputStream out, String key) throws IOException {
		String accept;
		try {
			accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
					.digest((key.trim() + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1)));
		} catch (Exception e) {
			throw new IOException(e);
		}
		out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
				+ accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
		Socketed conn = new Socketed(s, out);
		sockets.add(conn);
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		try {
			while (true) {
				int b0 = in.read();
				int b1 = in.read();
				if (b0 < 0 || b1 < 0) return;
				int opcode = b0 & 0x0f;
				long len = b1 & 0x7f;
				if (len == 126) {
					len = (in.read() << 8) | in.read();
				} else if (len == 127) {
					len = 0;
					for (int i = 0; i < 8; i++) len = (len << 8) | in.read();
				}
				byte[] mask = (b1 & 0x80) != 0 ? readBytes(in, 4) : null;
				byte[] payload = readBytes(in, (int) len);
				if (mask != null) {
					for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i % 4];
				}
				if (opcode == 8) {
					conn.send(8, payload.length >= 2 ? new byte[] {payload[0], payload[1]} : new byte[0]);
					return;
				} else if (opcode == 9) {
					conn.send(10, payload);
				} else if (opcode == 1 || opcode == 0) {
					message.write(payload);
					if ((b0 & 0x80) != 0) {
						String text = message.toString(StandardCharsets.UTF_8);
						message.reset();
						received(conn, text);
					}
				}
			}
		} finally {
			conn.close();
		}
	}

	/** ARQ {authKey, sessionId} is answered with ARS {result OK|NG}; the stream starts after OK. */
	private void received(Socketed conn, String text) {
		try {
			JSONObject msg = new JSONObject(text);
			if ("ARQ".equals(msg.optString("kind"))) {
				PushSession ps;
				synchronized (this) {
					ps = pushSessions.get(msg.optString("sessionId"));
				}
				boolean ok = ps != null && ps.authKey.equals(msg.optString("authKey"));
				conn.send(new JSONObject().put("kind", "ARS").put("result", ok ? "OK" : "NG"));
				if (ok) {
					conn.session = ps;
				}
			}
		} catch (Exception e) {
			try {
				conn.send(new JSONObject().put("kind", "ERR").put("message", "unreadable frame: " + e.getMessage()));
			} catch (Exception ignored) {
			}
		}
	}
}
