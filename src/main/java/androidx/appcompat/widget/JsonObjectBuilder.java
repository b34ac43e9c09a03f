package androidx.appcompat.widget;

import org.json.JSONException;
import org.json.JSONObject;

import app.json.JsonListBuilder;

/**
 * Builds one JSON object of the settings (AppSettings' migration of the old chart settings): q and
 * r put a value under a key, t puts a list built with JsonListBuilder, b is the object being built
 * and a starts the next one. A value JSONObject refuses (e.g. a non-finite number) is left out.
 */
public final class JsonObjectBuilder {
    public Object b;

    public JsonObjectBuilder(JSONObject first) {
        this.b = first;
    }

    /** Starts a new, empty object; the finished one stays with whoever took b. */
    public final void a() {
        this.b = new JSONObject();
    }

    public final void q(int value, String key) {
        try {
            ((JSONObject) this.b).put(key, value);
        } catch (JSONException e) {
        }
    }

    public final void r(Object value, String key) {
        try {
            ((JSONObject) this.b).put(key, value);
        } catch (JSONException e) {
        }
    }

    public final void t(String key, JsonListBuilder list) {
        try {
            ((JSONObject) this.b).put(key, list.array);
        } catch (JSONException e) {
        }
    }
}
