/*
 * Parses text into a JsonObject and turns a Map into JSON text; parse logs and swallows a
 * JSONException, so callers must check for null.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/** 项目自己的JSON小工具, 包在org.json外面 */
public class JsonUtil {

    /** 解析一个JSON对象, 不是对象时返回null */
    public static JsonObject parse(String text) {
        try {
            return new JsonObject(new JSONObject(text));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String toJson(Map map) {
        return new JSONObject(map).toString();
    }
}
