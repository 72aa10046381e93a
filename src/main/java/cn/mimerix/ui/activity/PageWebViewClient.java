/*
 * Keeps in-page navigation inside the download WebView, except store links, which are handed to
 * another app.
 */
package cn.mimerix.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class PageWebViewClient extends WebViewClient {

    final DownloadActivity activity;

    PageWebViewClient(DownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A URL with this prefix is opened through an ACTION_VIEW intent, so the system picks a
        // handler outside the WebView.
        if (url.startsWith("https://play.google.com")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        } else {
            view.loadUrl(url);
        }
        // Returning true means the WebView does not load the URL itself; other URLs are loaded
        // explicitly above.
        return true;
    }

    /**
     * Load errors and page start/finish events are handled as no-ops.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
    }
}
