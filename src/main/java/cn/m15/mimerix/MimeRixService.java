/*
 * Runs as a started, unbound service. Each start intent is dispatched by its MIME type and its int
 * extra "type": downloads are queued in DownloadManager, and sharing is started or stopped through
 * MediaManager. Sharing state lives in MyApplication.appState, which stopSharing clears before it
 * stops the server and then the service. onCreate makes the download folder and starts a
 * NotificationUpdater thread that is handed this service.
 */
package cn.m15.mimerix;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import cn.mimerix.ui.activity.SelectActivity;
import cn.mimerix.ui.activity.VerifyDialogActivity;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.DownloadManager;
import unnamed.JsonArray;
import unnamed.MediaManager;

/**
 * Runs the sharing server and the downloads. The int extra "type" picks the job: 0 downloads one
 * file, 1 a list of files, 2 shares the given content (the server starts on the first share), 3
 * stops sharing. An intent of type "exit_application" stops sharing and closes the app's screens.
 */
public class MimeRixService extends Service {

    /** Open connection confirm dialogs, by the peer's address. */
    public static Map<String, VerifyDialogActivity> verifyDialogs = new ConcurrentHashMap<String, VerifyDialogActivity>();

    int startCount;
    /**
     * Volatile so other threads see writes at once; stopRequested is set by stopSharing and never
     * cleared in this class.
     */
    volatile boolean running;
    volatile boolean stopRequested;
    private int notificationId;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind, so the service only works through start
        // intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // mkdirs returns false when the folder exists or can't be made, and the result is ignored.
        new File(Environment.getExternalStorageDirectory(), AppConstants.DOWNLOAD_DIR).mkdirs();
        new Thread(new NotificationUpdater(this)).start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no job, so nothing is done.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        // The exit request is recognised by the intent's MIME type, not by its action or extras.
        if ("exit_application".equals(intent.getType())) {
            stopSharing();
            Intent exitIntent = new Intent(this, SelectActivity.class);
            exitIntent.setAction("exit_application");
            // NEW_TASK is required to start an activity from a service context. CLEAR_TOP brings
            // SelectActivity to the top and removes the screens above it.
            exitIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(exitIntent);
            return START_NOT_STICKY;
        }
        // A missing extra gives -1, which falls through to default and does nothing.
        switch (intent.getIntExtra("type", -1)) {
            case 0:
                DownloadManager.getInstance().addTask(this,
                        intent.getParcelableExtra(AppConstants.EXTRA_TRANSFER_FILE),
                        intent.getStringExtra(AppConstants.EXTRA_PAGE_TITLE));
                break;
            case 1:
                DownloadManager.getInstance().addTasks(this,
                        intent.getParcelableArrayListExtra(AppConstants.EXTRA_FILE_LIST),
                        intent.getStringExtra(AppConstants.EXTRA_PAGE_TITLE));
                break;
            case 2:
                try {
                    // The content is parsed from JSON before sharing is marked. If parsing or
                    // starting fails, the exception is printed and appState.sharing keeps its old
                    // value.
                    MediaManager.getInstance().initialize(getApplicationContext(), 9000,
                            new JsonArray(intent.getStringExtra(AppConstants.SHARE_CONTENT)));
                    MyApplication.appState.sharing = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                stopSharing();
                break;
            default:
                break;
        }
        // START_NOT_STICKY means the service is not recreated after its process is killed.
        return START_NOT_STICKY;
    }

    /**
     * Sharing is marked off before the server stops, so readers of appState stop treating files as
     * shared right away.
     */
    private void stopSharing() {
        MyApplication.appState.sharing = false;
        MediaManager.getInstance().stopServer();
        stopRequested = true;
        stopSelf();
    }

    /**
     * Pre-increment, so ids start at 1 and each call returns one more than the last.
     */
    int nextNotificationId() {
        return ++notificationId;
    }
}
