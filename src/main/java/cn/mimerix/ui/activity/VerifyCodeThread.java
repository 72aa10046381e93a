/*
 * Background thread that sends a verify GET with auto_download=1 to the ReceiveActivity's
 * serverHost. It reads the reply as UTF-8 JSON and checks the "code" field. A usable verify_code
 * is stored on the activity and the friend-info step starts, so this thread comes first in that
 * chain. verifyCode is written from this thread rather than the UI thread.
 */
package cn.mimerix.ui.activity;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import unnamed.JsonObject;
import unnamed.JsonUtil;

class VerifyCodeThread extends Thread {

    final ReceiveActivity activity;

    VerifyCodeThread(ReceiveActivity receiveActivity)
    {
        this.activity = receiveActivity;
    }

    public void run()
    {
        try
        {
            DefaultHttpClient httpClient = new DefaultHttpClient();

            // The query is appended to serverHost unchanged, so serverHost must be a base the
            // server accepts a bare "?action=…" query on.
            String path = "?action=verify&auto_download=1";
            HttpGet httpGet = new HttpGet(this.activity.serverHost + path);
            HttpResponse httpResponse = httpClient.execute(httpGet);
            HttpEntity httpEntity = httpResponse.getEntity();
            String jsonGroup = EntityUtils.toString(httpEntity, "UTF-8");
            // An empty body leaves verifyCode unchanged. Network and parse errors are only logged.
            if ((jsonGroup != null) && (jsonGroup.length() > 0))
            {
                JsonObject jsonObject = JsonUtil.parse(jsonGroup);
                int code = jsonObject.getInt("code");
                // Only code 0 with a non-empty verify_code stores it and starts the update thread.
                // Every other reply clears verifyCode.
                if (code == 0) {
                    String verifyCode = jsonObject.getString("verify_code");
                    if ((verifyCode != null) && (verifyCode.length() > 0)) {
                        this.activity.verifyCode = verifyCode;
                        // verifyCode is set before startFriendInfoThread is called, so it is
                        // already in place when that step runs.
                        this.activity.startFriendInfoThread();
                    } else {
                        this.activity.verifyCode = null;
                    }
                } else {
                    this.activity.verifyCode = null;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
