package app.data;

import encoding.Encoding;

/**
 * A backend that sends batches of events over HTTP: a request (BackendRequest: the URL from the
 * settings, an optional API key and the payload) is posted gzip-compressed, encoded with encoder,
 * and the reply is read within readTimeout ms.
 */
public class TransportBackend {
    public final Encoding encoder;
    public final int readTimeout;

    public TransportBackend(Encoding encoder, int readTimeout) {
        this.encoder = encoder;
        this.readTimeout = readTimeout;
    }
}
