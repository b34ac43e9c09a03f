package json;

import java.util.Set;

import app.json.JsonListBuilder;

/**
 * The registry built by SwitchDispatcher's default kind: the registered converters (JsonConverter
 * set) and the one builder shared by every registry.
 */
public final class JsonRegistry {
    public final Set converters;
    public final JsonListBuilder shared;

    public JsonRegistry(Set converters, JsonListBuilder shared) {
        this.converters = converters;
        this.shared = shared;
    }
}
