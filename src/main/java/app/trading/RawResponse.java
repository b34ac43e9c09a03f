/*
 * Holds an HTTP status code and body, and parses the body into a JSONObject only when first asked,
 * caching the result.
 */
package app.trading;

import org.json.JSONException;
import org.json.JSONObject;

public final class RawResponse {
    public final int statusCode;
    public final String body;
    public JSONObject json;

    public RawResponse(int statusCode, String body) {
        this.json = null;
        this.statusCode = statusCode;
        this.body = body;
    }

    public final JSONObject parseJson() {
        // If the body is not valid JSON, json stays null, so every later call parses again and
        // returns null again.
        if (this.json == null) {
            try {
                this.json = new JSONObject(this.body);
            } catch (JSONException e) { /* invalid JSON */
            }
        }

        return this.json;
    }
}
