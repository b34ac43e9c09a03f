package app.trading;

import java.net.URL;
import java.util.HashMap;

public final class HttpRequest {
    public final String name;
    public final URL url;
    /**
     * headers is left null by the constructor. params starts as an empty builder.
     */
    public HashMap headers;
    public JsonBuilder params;
    public int attempts;
    public boolean cancelled;

    public HttpRequest(String name, URL url) {
        this.params = new JsonBuilder();
        this.attempts = 0;
        this.cancelled = false;
        this.name = name;
        this.url = url;
    }
}
