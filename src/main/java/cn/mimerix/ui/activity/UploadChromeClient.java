/*
 * Handles file-upload requests from the download page's WebView by opening a chooser that combines
 * every installed camera app with a generic document picker. Both the newer onShowFileChooser path
 * and the older openFileChooser overloads store their callback on DownloadActivity, then call
 * launchImageChooser. The activity must deliver the chosen Uri through the stored callback when
 * request code 1 returns, using fallbackUri when a camera app wrote the photo to that file.
 */
package cn.mimerix.ui.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.m15.mimerix.AppConstants;
import cn.m15.mimerix.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadChromeClient extends WebChromeClient {

    final DownloadActivity activity;

    public UploadChromeClient(DownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
            WebChromeClient.FileChooserParams fileChooserParams) {
        // A still-pending callback is answered with null first, so the page is not left waiting on
        // an abandoned request.
        if (activity.uploadCallbacks != null) {
            activity.uploadCallbacks.onReceiveValue(null);
        }
        activity.uploadCallbacks = filePathCallback;
        launchImageChooser();
        return true;
    }

    /**
     * Single-Uri form used by the older openFileChooser overloads; it keeps its callback in a
     * separate field from the Uri[] one.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        if (activity.uploadCallback != null) {
            activity.uploadCallback.onReceiveValue(null);
        }
        activity.uploadCallback = uploadMsg;
        launchImageChooser();
    }

    /**
     * The accept type and capture hints are ignored; every variant opens the same chooser.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        openFileChooser(uploadMsg);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        openFileChooser(uploadMsg);
    }

    private void launchImageChooser() {
        List<Intent> launchIntents = new ArrayList<Intent>();

        // add camera intent
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Photos go to the app's folder on external storage, created on first use.
        File cacheDir = new File(Environment.getExternalStorageDirectory(), AppConstants.APP_DIR);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // The current time in milliseconds makes each photo name unique, e.g. 1700000000000.jpg.
        String photoPath = cacheDir.getAbsolutePath() + File.separator + System.currentTimeMillis()
                + ".jpg";
        // Stored on the activity because camera apps return no data when EXTRA_OUTPUT is set, so
        // the result handler must know where the photo was written.
        activity.fallbackUri = Uri.fromFile(new File(photoPath));

        List<ResolveInfo> listCam = activity.getPackageManager().queryIntentActivities(
                cameraIntent, 0);
        // One explicit intent per camera activity, so each appears as its own entry in the
        // chooser.
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent i = new Intent(cameraIntent);
            i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            i.setPackage(packageName);
            // Each camera writes its photo to fallbackUri.
            i.putExtra(MediaStore.EXTRA_OUTPUT, activity.fallbackUri);
            launchIntents.add(i);
        }

        // Any openable file of any type can be picked.
        Intent documentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        documentIntent.addCategory(Intent.CATEGORY_OPENABLE);
        documentIntent.setType("*/*");
        Intent chooserIntent = Intent.createChooser(documentIntent, activity.getString(R.string.about_lbl_upload));
        // The camera intents are listed as extra initial entries alongside the document picker.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, launchIntents.toArray(new Parcelable[0]));

        // Request code 1 is what the activity must match to route the result to the stored
        // callback.
        activity.startActivityForResult(chooserIntent, 1);
    }
}
