/*
 * Holds app-wide state that services and screens reach through the static instance and appState
 * fields. instance is only assigned in onCreate, so it is null until the Application has been
 * created.
 */
package cn.m15.mimerix;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.LruCache;

import cn.m15.mimerix.entry.TransferFile;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MyApplication extends Application {

    public static MyApplication instance;

    /** Whether the sharing notification is needed; true while files are being shared. */
    public static final AppState appState = new AppState();

    /**
     * The files picked for sending, keyed by path. Worker tasks change it while the screens read
     * it, and the fragments remove entries while they walk its values, so it is a concurrent map.
     */
    public final Map<String, TransferFile> selectedFiles = new ConcurrentHashMap<String, TransferFile>();

    /** Class name of the screen that resumed last. */
    public volatile String currentActivityName;

    /** The sender's page that DownloadActivity shows. */
    public String downloadUrl;

    /** Optional cache of decoded bitmaps for BitmapDecoder; null decodes every time. */
    public LruCache<String, Bitmap> imageCache;

    @Override
    public void onCreate() {
        super.onCreate();
        // The static helpers that reach the app through MyApplication.instance depend on this
        // assignment having run.
        instance = this;
    }

    /**
     * Returns this app's versionName, or "" when the package manager can't find the package.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * A separate holder lets appState stay a final static field while its flag changes. sharing is
     * volatile so that a write from one thread is seen by the others.
     */
    public static class AppState {
        public volatile boolean sharing;

        /**
         * Returns sharing as it currently stands.
         */
        public boolean isNotificationNeeded() {
            return sharing;
        }
    }
}
