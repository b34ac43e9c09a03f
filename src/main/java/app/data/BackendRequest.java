package app.data;

import java.net.URL;

/**
 * One request of a TransportBackend: where it goes, the API key sent with it (none when null),
 * and the payload to encode.
 */
public final class BackendRequest {
    public final URL url;
    public final String apiKey;
    public final Object payload;

    public BackendRequest(URL url, String apiKey, Object payload) {
        this.url = url;
        this.apiKey = apiKey;
        this.payload = payload;
    }
}
