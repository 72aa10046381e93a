/*
 * Answers the "verify" action. It always reports code 0 and verify_code 1, and adds allow_upload
 * from a stored setting that defaults to allowed. When auto_download is "1", it tells the UI that
 * a transfer is starting and waits for the UI to show it.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.m15.mimerix.AppConstants;
import cn.m15.mimerix.MyApplication;

import java.util.Map;

@SuppressWarnings("unchecked")
public class VerifyHandler extends BaseHandler {

    @Override
    public Response handle(Context context, HttpSessionImpl session,Map postParms) {
        final JsonObject rootJson = new JsonObject();
        rootJson.put("code", 0);      // 返回默认code为0
        rootJson.put("verify_code", 1); // 默认直接验证了

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final boolean allowUpload = preferences.getBoolean("cn.m15.mimerix.setting_upload_permission", true); // 上传权限
        rootJson.put("allow_upload", allowUpload ? 1 : 0);  // 允许上传
        // auto download processing
        final Map params = session.getParms();
        final String autoDownload = (String)params.get("auto_download");
        // 请求自动下载时通知界面,并把对方地址传过去
        if (autoDownload != null && autoDownload.equals("1")) {
            final Intent it = new Intent(AppConstants.ACTION_TRANSFER_START);
            // The caller's remote-addr header is sent as the packet id extra.
            it.putExtra(AppConstants.EXTRA_PACKET_ID, (String) session.getHeaders().get("remote-addr"));
            MyApplication.instance.sendBroadcast(it);

            //wait for start activity, 10 seconds at most
            final long deadline = System.currentTimeMillis() + 10000;
            // Polls every 100 ms until the named activity is current or 10 seconds pass, so this
            // request can take up to 10 seconds to answer. An interrupt restores the interrupt
            // flag and stops the wait.
            while (!"cn.mimerix.ui.activity.TransferActivity".equals(MyApplication.instance.currentActivityName)
                    && System.currentTimeMillis() < deadline) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }

        return this.newPlainResponse(rootJson.toString());
    }

}
