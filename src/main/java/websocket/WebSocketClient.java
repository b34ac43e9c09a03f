/*
 * Opens a client WebSocket connection over a plain or TLS socket and performs the opening HTTP
 * upgrade handshake. connect parses url with URL_PATTERN, connects the socket, stores its streams
 * in the shared fields and then runs performHandshake on them. Any handshake failure closes all
 * three through closeQuietly before the exception propagates. readLine serves the handshake by
 * reading the reply one byte at a time, and the streams are left open for frame traffic.
 */
package websocket;

import android.util.Base64;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class WebSocketClient {

    /**
     * Groups: 1 is the scheme ws or wss; 2 is a host of lowercase letters, digits, dots and
     * hyphens; 3 is an optional port; 4 is the rest, taken as path and query and possibly empty.
     */
    public static final Pattern URL_PATTERN = Pattern.compile("^(wss?)://([a-z0-9\\.\\-]+):?(\\d+)?(.*)$");
    /**
     * Splits name and value at the first colon, followed by optional spaces.
     */
    public static final Pattern HEADER_PATTERN = Pattern.compile("^([^:]+): *(.+) *$");

    public final String url;

    public Socket socket;
    public InputStream input;
    public OutputStream output;

    public WebSocketClient(String url) {
        this.url = url;
    }

    public static void performHandshake(String host, String pathQuery, OutputStream output, InputStream input) throws IOException {
        // A random 16-byte nonce encodes to a 24-character Sec-WebSocket-Key.
        byte[] keyBytes = new byte[16];
        Random random = new Random();
        random.nextBytes(keyBytes);
        String secWebSocketKey = Base64.encodeToString(keyBytes, Base64.NO_WRAP | Base64.CRLF);
        String secWebSocketAccept = null;
        try {
            // The expected accept value is the Base64 of the SHA-1 of the key joined with the
            // fixed GUID the WebSocket standard defines; if SHA-1 is unavailable it stays null,
            // and the accept check below then rejects the reply.
            String input2 = secWebSocketKey + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
            byte[] result = MessageDigest.getInstance("SHA-1").digest(input2.getBytes());
            secWebSocketAccept = Base64.encodeToString(result, Base64.NO_WRAP | Base64.CRLF);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(output));
        writer.write("GET " + pathQuery + " HTTP/1.1\r\n");
        writer.write("Host: " + host + "\r\n");
        writer.write("Upgrade: websocket\r\n");
        writer.write("Connection: Upgrade\r\n");
        writer.write("Sec-WebSocket-Key: " + secWebSocketKey + "\r\n");
        writer.write("Origin: http://" + host + "\r\n");
        writer.write("Sec-WebSocket-Version: 13\r\n");
        writer.write("\r\n");
        writer.flush();
        // The status line must contain HTTP/1.1 101, the switching-protocols reply; any other
        // status, or an end of stream, fails.
        String line = readLine(input);
        if (line == null || line.indexOf("HTTP/1.1 101") < 0) {
            throw new IOException("websocket: bad handshake, invalid status line");
        }
        HashMap<String, String> headers = new HashMap<String, String>();
        while (true) {
            line = readLine(input);
            if (line == null) {
                throw new IOException("websocket: bad handshake, unexpected end of stream");
            }
            if (line.equals("")) {
                break;
            }
            Matcher matcher = HEADER_PATTERN.matcher(line);
            if (!matcher.find()) {
                throw new IOException("websocket: bad handshake, invalid header line");
            }
            // Header names are lowercased for lookup, and a repeated header keeps only its last
            // value; the blank line that ends the headers stops the loop.
            headers.put(matcher.group(1).toLowerCase(), matcher.group(2));
        }
        // Upgrade and Connection values are compared ignoring case, while the accept value must
        // match exactly.
        String upgrade = headers.get("upgrade");
        if (upgrade == null || !upgrade.toLowerCase().equals("websocket")) {
            throw new IOException("websocket: bad handshake, invalid Upgrade header");
        }
        String connection = headers.get("connection");
        if (connection == null || !connection.toLowerCase().equals("upgrade")) {
            throw new IOException("websocket: bad handshake, invalid Connection header");
        }
        String secWebSocketAcceptFromServer = headers.get("sec-websocket-accept");
        if (secWebSocketAcceptFromServer == null || !secWebSocketAcceptFromServer.equals(secWebSocketAccept)) {
            throw new IOException("websocket: bad handshake, invalid Sec-WebSocket-Accept header");
        }
        // No extensions or subprotocols were requested, so a non-empty value for either is
        // refused.
        String extension = headers.get("sec-websocket-extensions");
        if (extension != null && !extension.isEmpty()) {
            throw new IOException("websocket: bad handshake, invalid Sec-WebSocket-Extensions header");
        }
        String protocol = headers.get("sec-websocket-protocol");
        if (protocol != null && !protocol.isEmpty()) {
            throw new IOException("websocket: bad handshake, invalid Sec-WebSocket-Protocol header");
        }
    }

    /**
     * Reads single bytes straight from the stream, so nothing past the header block is consumed.
     * Each byte becomes one char, and a CR just before the LF is dropped.
     */
    private static String readLine(InputStream input) throws IOException {
        StringBuilder builder = new StringBuilder();
        int b;
        while ((b = input.read()) != -1) {
            if (b == '\n') {
                int length = builder.length();
                if (length > 0 && builder.charAt(length - 1) == '\r') {
                    builder.setLength(length - 1);
                }
                return builder.toString();
            }
            builder.append((char) b);
        }
        // At end of stream a partial line is still returned; null comes only when no byte was
        // read.
        return builder.length() > 0 ? builder.toString() : null;
    }

    public void connect() throws IOException {
        String host = null;
        int port = 0;
        // The URL is matched anew for each field; if it does not match, host stays null and port
        // stays 0.
        Matcher urlMatcher = URL_PATTERN.matcher(url);
        if (urlMatcher.find()) {
            host = urlMatcher.group(2);
        }
        urlMatcher = URL_PATTERN.matcher(url);
        if (urlMatcher.find()) {
            String portString = urlMatcher.group(3);
            // An explicit port wins; otherwise ws uses 80 and wss uses 443.
            if (portString != null) {
                port = Integer.parseInt(portString);
            } else {
                String scheme = urlMatcher.group(1);
                if (scheme.equals("ws")) {
                    port = 80;
                } else if (scheme.equals("wss")) {
                    port = 443;
                }
            }
        }
        boolean secure = false;
        urlMatcher = URL_PATTERN.matcher(url);
        if (urlMatcher.find()) {
            secure = urlMatcher.group(1).equals("wss");
        }
        if (secure) {
            SSLSocket sockSSL = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket();
            sockSSL.setUseClientMode(true);
            // The connect times out after 3000 ms; for TLS the default hostname verifier then
            // checks the host against the session, and the socket is closed on a mismatch.
            sockSSL.connect(new InetSocketAddress(host, port), 3000);
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sockSSL.getSession())) {
                sockSSL.close();
                throw new IOException("websocket: hostname verification failed");
            }
            socket = sockSSL;
        } else {
            socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), 3000);
        }
        // Each read blocks for at most 120 seconds before it fails with a timeout.
        socket.setSoTimeout(120 * 1000);
        input = socket.getInputStream();
        output = socket.getOutputStream();
        try {
            String path = "/";
            urlMatcher = URL_PATTERN.matcher(url);
            // Group 4 is never null because (.*) always matches; an empty rest leaves the path as
            // /.
            if (urlMatcher.find() && urlMatcher.group(4).length() > 0) {
                path = urlMatcher.group(4);
            }
            performHandshake(host, path, output, input);
        } catch (IOException e) {
            closeQuietly();
            throw e;
        }
    }

    /**
     * Each close is tried separately and its failure only printed, so a failing stream still lets
     * the socket close.
     */
    public void closeQuietly() {
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (output != null) {
            try {
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
