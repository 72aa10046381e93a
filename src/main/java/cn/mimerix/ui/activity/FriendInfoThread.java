/*
 * Background thread that sends a friend_info GET to the ReceiveActivity's serverHost and reads the
 * reply body as UTF-8 JSON. When the body is non-empty, it writes the "name" field onto the
 * activity and starts the activity's transfer thread. These activity fields are written from this
 * thread, not the UI thread. A network or parse failure is only logged, and the transfer thread is
 * then not started.
 */
package cn.mimerix.ui.activity;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import unnamed.JsonObject;
import unnamed.JsonUtil;

class FriendInfoThread extends Thread {

    final ReceiveActivity activity;

    FriendInfoThread(ReceiveActivity receiveActivity)
    {
        this.activity = receiveActivity;
    }

    public void run()
    {
        try
        {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(this.activity.serverHost + "?action=friend_info");
            HttpResponse httpResponse = httpClient.execute(httpGet);
            HttpEntity httpEntity = httpResponse.getEntity();
            String jsonGroup = EntityUtils.toString(httpEntity, "UTF-8");
            if ((jsonGroup != null) && (jsonGroup.length() > 0))
            {
                JsonObject jsonObject = JsonUtil.parse(jsonGroup);
                // The name is stored in senderName before the transfer thread starts.
                this.activity.senderName = jsonObject.getString("name");
                this.activity.startTransferThread();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
