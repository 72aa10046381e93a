/*
 * Answers the "friend_info" action with JSON that holds this device's display name and code 0. The
 * name is read from the "ap_name" preference and falls back to Build.MANUFACTURER when unset.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;

/** 手机的设备名称，用户自己设置的 */
public class FriendInfoHandler extends BaseHandler {


    @Override
    public Response handle(Context context, HttpSessionImpl session, Map postParms) {
        final JsonObject jsonObject = new JsonObject();
        // 获取用户自己设置的手机名称
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        final String apName = sp.getString("ap_name", android.os.Build.MANUFACTURER);
        jsonObject.put("name", apName);
        jsonObject.put("code", 0);
        return this.newPlainResponse(jsonObject.toString());
    }

}
