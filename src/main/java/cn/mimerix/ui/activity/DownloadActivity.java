/*
 * Hosts a WebView that loads the address from the "download" intent extra, with JavaScript on and
 * the screen kept awake. Navigation, file-chooser and download events go to helper objects built
 * around this activity. The chooser's result comes back through onActivityResult to whichever
 * upload callback is pending. Pausing and the back key both call the page's MimeRixWeb.stopPlay
 * script.
 */
package cn.mimerix.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.m15.mimerix.MyApplication;
import cn.m15.mimerix.R;

public class DownloadActivity extends BaseActivity {
	ValueCallback<Uri> uploadCallback;
	ValueCallback<Uri[]> uploadCallbacks;
	Uri fallbackUri;
	String senderName = "";
	String verifyCode = "";
	String downloadUrl;

	private WebView webView;

	String timestamp;

	@Override
	protected int getLayoutId() {
		return R.layout.download;
	}

	@Override
	protected int getTitleResId() {
		return R.string.download_custom_title;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Only request code 1 is handled. A cancelled chooser, or one that returns no data,
		// delivers fallbackUri. The callback is then cleared so it never receives a second value.
		if (1 != requestCode) {
			return;
		}
		if (null != uploadCallback) {
			Uri result = null == intent || RESULT_OK != resultCode ? fallbackUri
					: intent.getData();
			uploadCallback.onReceiveValue(result);
			uploadCallback = null;
		} else if (null != uploadCallbacks) {
			Uri[] result = null == intent || RESULT_OK != resultCode ? new Uri[] { fallbackUri }
					: new Uri[] { intent.getData() };
			uploadCallbacks.onReceiveValue(result);
			uploadCallbacks = null;
		}
	}

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The flag is added before super.onCreate inflates the layout, and it keeps the screen on
		// while this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		super.onCreate(savedInstanceState);

		webView = (WebView) findViewById(R.id.web_view);
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		// Before 4.2 a page could reach every public method of the bridge, getClass() included
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webView.addJavascriptInterface(new DownloadActivityRef(this), "webview");
		}
		webView.requestFocus();
		webView.clearCache(true);

		downloadUrl = getIntent().getStringExtra("download");
		// The address is also stored on the application instance, and the page is loaded from that
		// copy.
		MyApplication.instance.downloadUrl = downloadUrl;
		webView.loadUrl(MyApplication.instance.downloadUrl);
		webView.setWebViewClient(new PageWebViewClient(this));
		webView.setWebChromeClient(new UploadChromeClient(this));
		webView.setDownloadListener(new DownloadStartListener(this));

		// Captured once at creation, in milliseconds since the epoch.
		timestamp = String.valueOf(System.currentTimeMillis());

		new DownloadFriendInfoThread(this).start();
	}

	@Override
	protected void onPause() {
		webView.loadUrl("javascript:MimeRixWeb.stopPlay()");
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.download_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back only stops playback in the page and is consumed here
				webView.loadUrl("javascript:MimeRixWeb.stopPlay()");
				b = true;
				break;
			default:
				b = false;
		}
		return b;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean b = false;
		switch (item.getItemId()) {
			case R.id.downloadRefresh:
				// Refresh clears verifyCode before reloading the original address. The list item
				// starts a fetch thread but returns false, so that selection is not reported as
				// handled.
				verifyCode = "";
				webView.loadUrl(downloadUrl);
				b = true;
				break;
			case R.id.downloadList:
				new DownloadListFetcher(this).start();
				break;
			default:
				b = super.onOptionsItemSelected(item);
		}
		return b;
	}
}
