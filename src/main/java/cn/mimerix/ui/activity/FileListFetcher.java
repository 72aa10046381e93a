/*
 * Runs off the UI thread and makes a single GET request for the list, then walks the JSON "data"
 * array, whose entries each hold an "items" array of files. For each item it builds a download
 * URL, stores the item's size in activity.totalSizes under that URL and adds a TransferFile to a
 * new list. The finished list goes to MimeRixService, and the radar animation is started on the UI
 * thread. An empty response, a missing "data" array or any exception stops the run early: no
 * service start and no animation.
 */
package cn.mimerix.ui.activity;

import android.content.Intent;

import cn.m15.mimerix.AppConstants;
import cn.m15.mimerix.MimeRixService;
import cn.m15.mimerix.entry.TransferFile;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import unnamed.JsonArray;
import unnamed.JsonUtil;

/**
 * Background thread that fetches the file list from serverHost, records each file's size under its
 * download URL, then hands the list to MimeRixService.
 */
class FileListFetcher extends Thread {
	final ReceiveActivity activity;
	
	FileListFetcher(ReceiveActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(this.activity.serverHost + "?action=list" +
				"&verify_code=" + this.activity.verifyCode);
		try {
			HttpResponse resp = client.execute(httpGet);
			// The body is decoded as UTF-8 whatever the response headers say.
			String strResp = EntityUtils.toString(resp.getEntity(), "UTF-8");
			if (null != strResp && strResp.length() > 0) {
				ArrayList<TransferFile> tfList = new ArrayList<TransferFile>();
				JsonArray arr = JsonUtil.parse(strResp).getJsonArray("data");
				if (null != arr) {
					for (int i = 0, size = arr.size(); i < size; ++i) {
						JsonArray array = arr.getJsonObject(i).getJsonArray("items");
						for (int j = 0, len = array.size(); j < len; ++j) {
							String path = array.getJsonObject(j).getString("path");
							// The path is URL-encoded so characters such as spaces or '&' stay
							// inside the path parameter.
							String encodePath = URLEncoder.encode(path, "utf-8");
							String url = this.activity.serverHost + "/?action=download" +
								"&verify_code=" + this.activity.verifyCode + 
								"&path=" + encodePath;
							
							String name = array.getJsonObject(j).getString("name");
							int type = array.getJsonObject(j).getInt("type");
							long size1 = array.getJsonObject(j).getLong("size");
							
							// ProgressTimerTask sums these values for the total; items with the
							// same path share one URL key, so the later size replaces the earlier
							// one.
							this.activity.totalSizes.put(url, size1);
							
							TransferFile tf = new TransferFile();
							// Every file in this fetch is tagged with the activity's current
							// sessionId.
							tf.packetId = this.activity.sessionId;
							tf.name = name;
							tf.url = url;
							tf.type = type;
							tfList.add(tf);
						}
					}
					
					// The whole list goes to the service in one intent, with the activity's
					// senderName carried along.
					Intent intent = new Intent(this.activity.getApplicationContext(), MimeRixService.class);
					intent.putExtra("type", 1);
					intent.putParcelableArrayListExtra(AppConstants.EXTRA_FILE_LIST, tfList);
					intent.putExtra(AppConstants.EXTRA_PAGE_TITLE, this.activity.senderName);
					this.activity.startService(intent);
					
					// Reached only when the "data" array was present and the service intent was
					// sent.
					this.activity.runOnUiThread(new FileListFetchDoneRunnable(this));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
