package encoding;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import encoders.EncodingFailure;

/**
 * A named encoding of event payloads. encode writes a payload as JSON: a JSON object or array as
 * it is, a Map or Collection converted to one.
 */
public final class Encoding {
    public final String name;

    public Encoding(String name) {
        this.name = name;
    }

    /** Writes the payload and flushes the writer, which the caller may not flush itself. */
    public void encode(Object payload, Writer writer) throws EncodingFailure, IOException {
        String json;
        if (payload instanceof JSONObject || payload instanceof JSONArray) {
            json = payload.toString();
        } else if (payload instanceof Map) {
            json = new JSONObject((Map) payload).toString();
        } else if (payload instanceof Collection) {
            json = new JSONArray((Collection) payload).toString();
        } else {
            throw new EncodingFailure("Cannot encode " + (payload == null ? "null" : payload.getClass().getName()) + " as " + name);
        }
        writer.write(json);
        writer.flush();
    }
}
