package app.trading;

import java.net.URL;
import java.util.HashMap;

public final class HttpRequest {
    public final String name;
    public final URL url;
    /**
     * headers is left null by the constructor. body starts as an empty builder.
     */
    public HashMap headers;
    public JsonBuilder body;
    public int attempts;
    public boolean cancelled;

    public HttpRequest(String name, URL url) {
        this.body = new JsonBuilder();
        this.attempts = 0;
        this.cancelled = false;
        this.name = name;
        this.url = url;
    }
}
