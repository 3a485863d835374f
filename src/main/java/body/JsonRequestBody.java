/*
 * Request body that carries JSON text and measures its length in UTF-8 bytes.
 */
package body;

import java.nio.charset.StandardCharsets;

/** A body sent as JSON text. */
public class JsonRequestBody extends RequestBody {
    public final String json;

    public JsonRequestBody(String json) {
        this.json = json;
    }

    @Override
    public int length() {
        // Counts bytes, not chars: "é" gives 2, and a null text gives 0.
        return json == null ? 0 : json.getBytes(StandardCharsets.UTF_8).length;
    }
}
