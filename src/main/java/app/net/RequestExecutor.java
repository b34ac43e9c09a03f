package app.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.logging.ThreadLooper;
import app.trading.ApiException;
import app.trading.ApiResponse;
import app.trading.EventRelay;
import app.trading.HttpRequest;
import app.trading.NetworkError;
import app.trading.Promise;
import app.trading.RawResponse;

/**
 * Sends one HttpRequest to the trading server on a looper's thread: the body is posted as JSON
 * (UTF-8) to the request's URL, with the request's extra headers. The returned promise resolves
 * with a RawResponse when the server answers 200 with a JSON object that has no "result" key.
 * Otherwise the outcome is delivered to the promise's receiver: an ApiResponse when the reply is a
 * JSON object with a "result" code (a business error), a NetworkError with an ApiException holding
 * the HTTP status for any other reply, and a NetworkError with the IOException when the exchange
 * fails.
 */
public final class RequestExecutor implements Runnable {
    public final HttpRequest request;
    public final EventRelay relay;

    public RequestExecutor(HttpRequest request, EventRelay relay) {
        this.request = request;
        this.relay = relay;
    }

    /**
     * Queues the request on the looper, after delay ms when delay is positive, and returns the
     * promise at once.
     */
    public static Promise execute(HttpRequest request, ThreadLooper looper, int delay) {
        EventRelay relay = new EventRelay();
        RequestExecutor task = new RequestExecutor(request, relay);
        if (delay > 0) {
            looper.postDelayed(task, delay);
        } else {
            looper.enqueue(task);
        }
        return relay.queue;
    }

    @Override
    public final void run() {
        Object outcome = send(this.request);
        if (outcome instanceof RawResponse) {
            this.relay.post(outcome);
        } else {
            this.relay.postNow(outcome);
        }
    }

    /**
     * One POST exchange. Returns a RawResponse, an ApiResponse or a NetworkError.
     */
    public static Object send(HttpRequest request) {
        if (request.url == null) {
            return new NetworkError(request.name, new IOException("no server URL for " + request.name));
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) request.url.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            if (request.headers != null) {
                for (Object entry : request.headers.entrySet()) {
                    Map.Entry header = (Map.Entry) entry;
                    connection.setRequestProperty(String.valueOf(header.getKey()), String.valueOf(header.getValue()));
                }
            }
            byte[] body = request.body.toString().getBytes(StandardCharsets.UTF_8);
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream output = connection.getOutputStream();
            try {
                output.write(body);
                output.flush();
            } finally {
                output.close();
            }
            int status = connection.getResponseCode();
            InputStream input = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text = input == null ? "" : readAll(input);
            JSONObject json = null;
            try {
                json = new JSONObject(text);
            } catch (JSONException notJson) {
            }
            if (json != null && json.has("result")) {
                return new ApiResponse(json);
            }
            if (status != HttpURLConnection.HTTP_OK) {
                return new NetworkError(request.name, new ApiException(String.valueOf(status)));
            }
            if (json == null) {
                return new NetworkError(request.name, new IOException("reply is not a JSON object"));
            }
            return new RawResponse(status, text);
        } catch (IOException e) {
            return new NetworkError(request.name, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String readAll(InputStream input) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            input.close();
        }
    }
}
