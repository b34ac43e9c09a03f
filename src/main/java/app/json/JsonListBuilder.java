package app.json;

import java.util.HashMap;

import org.json.JSONArray;

import androidx.appcompat.widget.JsonObjectBuilder;

/**
 * One class for two lists, the kind tells which:
 * 15 builds a JSON array (AppSettings): add appends an object built with JsonObjectBuilder (or a plain value),
 * reset starts a new array once the finished one has been put somewhere;
 * 16 counts items (OrderBook's open orders per symbol): add counts one more, OrderDbTask takes one
 * away through counts, refresh forgets them all.
 */
public final class JsonListBuilder {
    /** The one builder that every JsonRegistry shares (made by SwitchDispatcher, kind 0). */
    public static JsonListBuilder instance;
    public final int kind;
    public Object array;
    public final HashMap counts = new HashMap();

    public JsonListBuilder(int kind) {
        this(kind, new JSONArray());
    }

    public JsonListBuilder(int kind, JSONArray array) {
        this.kind = kind;
        this.array = array;
    }

    public final void add(Object item) {
        if (this.kind == 16) {
            Integer count = (Integer) this.counts.get(item);
            this.counts.put(item, count == null ? 1 : count + 1);
            return;
        }
        ((JSONArray) this.array).put(item instanceof JsonObjectBuilder ? ((JsonObjectBuilder) item).b : item);
    }

    public final void reset() {
        this.array = new JSONArray();
    }

    public final void refresh() {
        this.counts.clear();
    }

    public final boolean isEmpty() {
        return ((JSONArray) this.array).length() == 0;
    }
}
