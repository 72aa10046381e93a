/*
 * Wraps a JSONObject with lenient reads and a chainable put that unwraps JsonObject and JsonArray
 * values to their raw org.json form.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/** JSON对象; 缺少的键读出null或0, 数字和字符串互相转换 */
public class JsonObject {
    final JSONObject json;

    public JsonObject() {
        this(new JSONObject());
    }

    JsonObject(JSONObject json) {
        this.json = json;
    }

    public JsonObject put(String key, Object value) {
        try {
            json.put(key, value instanceof JsonArray ? ((JsonArray) value).json
                    : value instanceof JsonObject ? ((JsonObject) value).json : value);
        } catch (JSONException e) {
            // A rejected value, such as a NaN double, is logged and skipped, and put still returns
            // this.
            e.printStackTrace();
        }
        return this;
    }

    public String getString(String key) {
        Object value = json.opt(key);
        // JSON null also reads as null; numbers come back as text, e.g. 42 as "42".
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }

    public int getInt(String key) {
        // 0 when the key is missing or not convertible; a string "7" reads as 7.
        return json.optInt(key);
    }

    public long getLong(String key) {
        return json.optLong(key);
    }

    public JsonArray getJsonArray(String key) {
        return json.optJSONArray(key) == null ? null : new JsonArray(json.optJSONArray(key));
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
