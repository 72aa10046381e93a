/*
 * Fetches the sender's shared-file list over HTTP and hands it to MimeRixService as TransferFile
 * entries. run() derives a base URL from activity.downloadUrl, requests the list action with
 * verifyCode, walks the JSON data groups and their items, builds one download URL per item, then
 * starts the service with type 1, the list, and senderName as the page title. It reads
 * downloadUrl, verifyCode, timestamp and senderName from the activity, so these must be set before
 * start().
 */
package cn.mimerix.ui.activity;

import android.content.Intent;

import cn.m15.mimerix.AppConstants;
import cn.m15.mimerix.MimeRixService;
import cn.m15.mimerix.entry.TransferFile;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import unnamed.JsonArray;
import unnamed.JsonUtil;

/**
 * Background thread that asks the sharing server for its file list and passes the entries to
 * MimeRixService. It runs off the UI thread because the HTTP request blocks.
 */
class DownloadListFetcher extends Thread {
	final DownloadActivity activity;

	DownloadListFetcher(DownloadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		HttpClient httpclient = new DefaultHttpClient();
		int i = activity.downloadUrl.lastIndexOf("/?wifi=");
		String baseUrl = activity.downloadUrl;
		if (i > 0) {
			baseUrl = activity.downloadUrl.substring(0, i);
		}

		HttpGet httpget = new HttpGet(baseUrl + "?action=list&verify_code="
				+ activity.verifyCode);

		try {
			HttpResponse response = httpclient.execute(httpget);

			HttpEntity entity = response.getEntity();
			String dataTxt = EntityUtils.toString(entity, "UTF-8");
			// A null or empty body starts no service; control falls through to finally.
			if (dataTxt != null && dataTxt.length() > 0) {
				ArrayList<TransferFile> shareFiles = new ArrayList<TransferFile>();

				JsonArray groups = JsonUtil.parse(dataTxt).getJsonArray("data");
				// Without a data array nothing is sent to the service, though finally still runs.
				if (groups == null) {
					return;
				}

				for (int j = 0; j < groups.size(); ++j) {
					JsonArray items = groups.getJsonObject(j).getJsonArray("items");
					for (int k = 0; k < items.size(); ++k) {
						// The path is URL-encoded so that spaces or & in it cannot break the query
						// string of the download URL.
						String currentPath = URLEncoder.encode(items.getJsonObject(k).getString(
								"path"), "utf-8");
						String downloadpath = baseUrl
								+ "/?action=download&verify_code="
								+ activity.verifyCode + "&path="
								+ currentPath + "&is_webview=1";
						String displayName = items.getJsonObject(k).getString("name");
						int fileType = items.getJsonObject(k).getInt("type");

						TransferFile zeroFile = new TransferFile();
						// Every entry gets the activity's timestamp as packetId, which ties all
						// files from this fetch together.
						zeroFile.packetId = activity.timestamp;
						zeroFile.name = displayName;
						zeroFile.url = downloadpath;
						zeroFile.type = fileType;

						shareFiles.add(zeroFile);
					}
				}

				Intent intent = new Intent(activity.getApplicationContext(),
						MimeRixService.class);
				intent.putExtra("type", 1);
				intent.putParcelableArrayListExtra(AppConstants.EXTRA_FILE_LIST, shareFiles);
				intent.putExtra(AppConstants.EXTRA_PAGE_TITLE, activity.senderName);
				activity.startService(intent);
				return;
			}
		} catch (Exception e) {
			// Any failure in the request, JSON parsing or encoding is only printed, and no service
			// start happens.
			e.printStackTrace();
		} finally {
			// Runs on every exit path, including both early returns, so the client's connections
			// are always released.
			httpclient.getConnectionManager().shutdown();
		}
	}
}
