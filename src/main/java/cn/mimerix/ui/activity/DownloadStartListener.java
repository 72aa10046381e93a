/*
 * Intercepts downloads started in the activity's WebView and, instead of downloading there, builds
 * a TransferFile and starts MimeRixService with it. onDownloadStart first filters out unusable
 * links with isApkOrWifiSetting, then derives a file name from the URL-decoded link, maps the MIME
 * type to a numeric file type and sends everything to the service. The packet id, verification
 * code and sender name come from fields on DownloadActivity, so those must be set before a
 * download can begin.
 */
package cn.mimerix.ui.activity;

import android.content.Intent;
import android.webkit.DownloadListener;

import cn.m15.mimerix.AppConstants;
import cn.m15.mimerix.MimeRixService;
import cn.m15.mimerix.entry.TransferFile;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Turns a WebView download into a TransferFile and hands it to MimeRixService instead of
 * downloading in the WebView.
 */
class DownloadStartListener implements DownloadListener {

    final DownloadActivity activity;

    DownloadStartListener(DownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
            String mimetype, long contentLength) {
        // An apk-download link with no path= parameter is dropped here, which is why the path=
        // lookup below can rely on finding a match.
        if (!isApkOrWifiSetting(url)) {
            return;
        }

        // Stays null if UTF-8 decoding throws, in which case the TransferFile is built with a null
        // name.
        String fileName = null;
        try {
            String decodedUrl = URLDecoder.decode(url, "UTF-8");
            if (decodedUrl.contains("action=download_apk")) {
                // The name is taken from after "path=" (5 characters), e.g.
                // "action=download_apk&path=/sdcard/app/demo" gives "demo.apk".
                fileName = baseName(decodedUrl.substring(decodedUrl.indexOf("path=") + 5)) + ".apk";
            } else {
                int index = decodedUrl.indexOf("package_name=");
                if (index != -1) {
                    // "package_name=" is 13 characters, so "package_name=com.example.tool" gives
                    // "com.example.tool.apk"; without that key the last path segment of the whole
                    // URL is used as the name.
                    fileName = baseName(decodedUrl.substring(index + 13)) + ".apk";
                } else {
                    fileName = baseName(decodedUrl);
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // baseName returns "." or ".." when a URL ends in such a segment; those names are rejected
        // so the file cannot resolve to a directory.
        if (".".equals(fileName) || "..".equals(fileName)) {
            return;
        }

        TransferFile file = new TransferFile();
        file.packetId = activity.timestamp;
        file.name = fileName;
        // The activity's verifyCode is appended as an extra query parameter, so the service
        // fetches from the URL with the code attached.
        file.url = url + "&verify_code=" + activity.verifyCode;
        // File type codes: 0 image, 1 video, 2 audio, 3 apk, 4 anything else.
        if (mimetype.startsWith("image/")) {
            file.type = 0;
        } else if (mimetype.startsWith("audio/")) {
            file.type = 2;
        } else if (mimetype.startsWith("video/")) {
            file.type = 1;
        } else if (mimetype.startsWith("application/vnd.android.package-archive")) {
            file.type = 3;
        } else {
            file.type = 4;
        }

        Intent intent = new Intent(activity.getApplicationContext(), MimeRixService.class);
        intent.putExtra("type", 0);
        intent.putExtra(AppConstants.EXTRA_TRANSFER_FILE, file);
        intent.putExtra(AppConstants.EXTRA_PAGE_TITLE, activity.senderName);
        activity.startService(intent);

    }

    /**
     * Keeps what follows the last '/' or '\\'; with neither present both indexes are -1, so the
     * whole string is returned, e.g. "a/b\\c" gives "c" and "name" gives "name".
     */
    private static String baseName(String name) {
        return name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
    }

    // apk download links without a path are ignored
    private boolean isApkOrWifiSetting(String url) {
        try {
            url = URLDecoder.decode(url, "UTF-8");
            // Checks the decoded URL; if decoding throws, the link is treated as acceptable.
            if (url.contains("action=download_apk") && url.indexOf("path=") == -1) {
                return false;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return true;
    }
}
