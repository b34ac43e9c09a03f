package app.data;

import java.net.URL;

/**
 * The reply to a TransportBackend request: the HTTP status, the URL to send to instead on a
 * redirect (else null), and how long to wait before the next request, in ms.
 */
public final class BackendResponse {
    public final int status;
    public final URL redirect;
    public final long waitMillis;

    public BackendResponse(int status, URL redirect, long waitMillis) {
        this.status = status;
        this.redirect = redirect;
        this.waitMillis = waitMillis;
    }
}
