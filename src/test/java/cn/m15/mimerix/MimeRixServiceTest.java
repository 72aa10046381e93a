package cn.m15.mimerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import cn.m15.mimerix.database.ConversationColumns;
import cn.m15.mimerix.entry.TransferFile;
import cn.m15.mimerix.utils.TransferFileJson;
import cn.mimerix.ui.activity.SelectActivity;
import unnamed.MediaManager;

/** MimeRixService as the screens drive it: sharing, stopping, downloads and the notification. */
@RunWith(RobolectricTestRunner.class)
public class MimeRixServiceTest {

    private Application app;
    private File first;
    private File second;
    private ServiceController<MimeRixService> service;

    @Before
    public void putFiles() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Background parts of AsyncTasks run at once on the calling thread; their onPostExecute
        // still waits for the main looper, which start() and waitFor() idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Storage is marked mounted before files are written under getExternalStorageDirectory().
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "Documents");
        dir.mkdirs();
        // Two files with different text, so the download test can tell the copies apart.
        first = write(new File(dir, "first.txt"), "first file");
        second = write(new File(dir, "second.txt"), "second file");
    }

    @After
    public void stopSharing() throws Exception {
        if (service != null) {
            start(new Intent().putExtra("type", 3));
        }
        // The singleton keeps its fields between tests, so its server field is cleared by
        // reflection for the next test.
        Field server = MediaManager.class.getDeclaredField("server");
        server.setAccessible(true);
        server.set(MediaManager.getInstance(), null);
    }

    @Test
    public void sharingStartsOnceReplacesTheListAndStops() throws Exception {
        share(first);
        assertTrue(get("?action=list").contains("first.txt"));

        // A second share replaces the list: first.txt must be gone.
        share(second);
        String list = get("?action=list");
        assertTrue(list.contains("second.txt"));
        assertTrue(!list.contains("first.txt"));

        start(new Intent().putExtra("type", 3));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        try {
            // A refused connection shows the port is closed; a successful one fails the test.
            new Socket("127.0.0.1", 9000).close();
            throw new AssertionError("the port is still taken");
        } catch (ConnectException expected) {
            // nothing listens any more
        }
        // Already stopped, so @After need not stop it again.
        service = null;
    }

    @Test
    public void downloadsOfBothKindsLandInTheDownloadFolder() throws Exception {
        share(first, second);
        ArrayList<TransferFile> list = new ArrayList<TransferFile>(Collections.singletonList(remote(first)));
        // Both downloads name the page title "Sender", which received() filters on.
        start(new Intent().putExtra("type", 1).putExtra(AppConstants.EXTRA_FILE_LIST, list)
                .putExtra(AppConstants.EXTRA_PAGE_TITLE, "Sender"));
        start(new Intent().putExtra("type", 0).putExtra(AppConstants.EXTRA_TRANSFER_FILE, remote(second))
                .putExtra(AppConstants.EXTRA_PAGE_TITLE, "Sender"));

        File downloads = new File(Environment.getExternalStorageDirectory(), AppConstants.DOWNLOAD_DIR);
        for (File sent : Arrays.asList(first, second)) {
            final File saved = new File(downloads, sent.getName());
            // Copies are written asynchronously, so the test waits for the full length before
            // comparing text.
            waitFor(() -> saved.length() == sent.length());
            assertEquals(read(sent), read(saved));
        }
        // One received conversation row per downloaded file.
        waitFor(() -> received() == 2);
    }

    @Test
    public void notificationShowsWhileSharingAndItsCloseActionEndsTheApp() throws Exception {
        share(first);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification appears asynchronously.
        waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(2, notification.actions.length);

        // the close action is a service intent of type "exit_application"
        Intent close = shadowOf(notification.actions[1].actionIntent).getSavedIntent();
        // Sent through start() like any other command, to the same service instance.
        start(close);
        Intent exit = shadowOf(app).getNextStartedActivity();
        assertEquals(SelectActivity.class.getName(), exit.getComponent().getClassName());
        assertEquals("exit_application", exit.getAction());
        waitFor(() -> shadowOf(manager).getAllNotifications().isEmpty());
        service = null;
    }

    private void share(File... files) throws Exception {
        ArrayList<TransferFile> items = new ArrayList<TransferFile>();
        for (File file : files) {
            TransferFile item = new TransferFile();
            item.name = file.getName();
            item.path = file.getAbsolutePath();
            // Size as a decimal string, e.g. "10" for the 10 bytes of "first file".
            item.size = String.valueOf(file.length());
            item.type = 4;
            items.add(item);
        }
        start(new Intent().putExtra("type", 2).putExtra(AppConstants.SHARE_CONTENT, TransferFileJson.toJson("Files", items)));
    }

    private void start(Intent intent) {
        intent.setClass(app, MimeRixService.class);
        // The first intent also goes to buildService; later calls reuse the controller.
        if (service == null) {
            service = Robolectric.buildService(MimeRixService.class, intent).create();
        }
        // Each command uses start id 1; idling the main looper then runs anything the service
        // posted.
        service.withIntent(intent).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TransferFile remote(File file) {
        TransferFile item = new TransferFile();
        item.name = file.getName();
        item.type = 4;
        item.packetId = "1";
        // Uri.encode escapes the slashes too, e.g. "/a b" becomes "%2Fa%20b".
        item.url = "http://127.0.0.1:9000/?action=download&path=" + Uri.encode(file.getAbsolutePath());
        return item;
    }

    private int received() {
        // Counts rows with is_send "0" from friend "Sender"; the cursor closes on leaving the try.
        try (Cursor cursor = app.getContentResolver().query(ConversationColumns.CONTENT_URI, null,
                "is_send = ? AND friend = ?", new String[]{"0", "Sender"}, null)) {
            return cursor.getCount();
        }
    }

    private static String get(String query) throws Exception {
        // An error status makes getInputStream throw, which fails the calling test.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:9000/" + query).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 100 times at 50 ms, about 5 s, idling the main looper each round; the final
        // assert reports a timeout.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static File write(File file, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        // Returned so callers can write the file and keep it in one step.
        return file;
    }
}
