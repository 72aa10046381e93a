/*
 * Thin wrapper over org.json's JSONArray; JsonObject.put unwraps it through the package-private
 * json field, and getJsonObject gives null for an index that is out of range or holds no object.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;

/** JSON数组 */
public class JsonArray {
    final JSONArray json;

    /** 解析JSON数组文本 */
    public JsonArray(String text) throws JSONException {
        this(new JSONArray(text));
    }

    JsonArray(JSONArray json) {
        this.json = json;
    }

    public int size() {
        return json.length();
    }

    public JsonObject getJsonObject(int index) {
        return json.optJSONObject(index) == null ? null : new JsonObject(json.optJSONObject(index));
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
