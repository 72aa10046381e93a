/*
 * Runs one blocking HTTP GET off the main thread and writes the name it parses into
 * DownloadActivity.senderName.
 */
package cn.mimerix.ui.activity;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import unnamed.JsonObject;
import unnamed.JsonUtil;

/**
 * Fetches the sender's name from the download server and stores it as senderName. Any failure is
 * only logged.
 */
class DownloadFriendInfoThread extends Thread {
    final DownloadActivity activity;

    DownloadFriendInfoThread(DownloadActivity downloadactivity)
    {
        super();
        activity = downloadactivity;
    }

    @Override
    public void run()
    {
        try {
            HttpClient httpclient = new DefaultHttpClient();
            // A page address without "/?wifi=" (ReceiveActivity's server host) is used whole.
            int i = activity.downloadUrl.lastIndexOf("/?wifi=");
            // Drops the "/?wifi=" tail, so "base/?wifi=x" becomes "base". A match at index 0 is
            // treated the same as no match.
            String s = i > 0 ? activity.downloadUrl.substring(0, i) : activity.downloadUrl;
            // "?" goes straight after the base, giving "base?action=friend_info".
            Object obj = new HttpGet((new StringBuilder()).append(s).append("?").append("action=friend_info").toString());
            HttpResponse httpresponse = httpclient.execute(((org.apache.http.client.methods.HttpUriRequest) (obj)));
            // The body is decoded as UTF-8; an empty body leaves senderName unchanged.
            obj = EntityUtils.toString(httpresponse.getEntity(), "UTF-8");
            if (obj != null && ((String) (obj)).length() > 0)
            {
                JsonObject jsonobject = JsonUtil.parse(((String) (obj)));
                activity.senderName = jsonobject.getString("name");
            }
        }
        catch (Exception exception)
        {
            // Network, HTTP and parse failures all end here, and senderName keeps its old value.
            exception.printStackTrace();
        }
    }

}
