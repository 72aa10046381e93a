/*
 * Talks to the app's sharing HTTP server over real loopback connections, the way a browser or the
 * receiving app does. Before each test it writes a 40x30 PNG, a 10-byte song and an unshared text
 * file into external storage. It then picks a free port and shares the photo and the song through
 * MediaManager.initialize. Each test sends queries such as ?action=list, download, media with
 * Range, image, verify and upload, and checks status codes, headers, bodies and JSON fields. After
 * each test the server is stopped on the spot and the singleton's server is dropped, so the next
 * test starts fresh. The helpers at the end build requests and read bodies from the input or error
 * stream.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.m15.mimerix.R;
import cn.m15.mimerix.entry.TransferFile;
import cn.m15.mimerix.utils.FileUtils;
import cn.m15.mimerix.utils.TransferFileJson;

/** The sharing server as a browser or the receiving app talks to it: jobs 1-7 of issue 4. */
@RunWith(RobolectricTestRunner.class)
public class SharingServerTest {
    /**
     * This preference gates uploads. Left unset, uploads are allowed, as the first verify answer
     * shows.
     */
    private static final String UPLOAD_PERMISSION = "cn.m15.mimerix.setting_upload_permission";

    private Application app;
    private int port;
    private File photo;
    private File song;
    private File notShared;

    @Before
    public void shareFiles() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        photo = new File(dir, "photo.png");
        try (OutputStream out = new FileOutputStream(photo)) {
            // A real PNG is written, so the thumbnail actions have an image that decodes.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The song's ten bytes are the digits 0 to 9, so every byte's value matches its offset and
        // range answers are easy to read.
        song = write(new File(dir, "song.mp3"), "0123456789");
        notShared = write(new File(dir, "secret.txt"), "not shared");
        // Binding port 0 makes the system pick a free port, and the socket is closed at once so
        // the server can take it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // Only the photo and the song are shared; secret.txt exists on disk but stays out of the
        // list.
        share(TransferFileJson.toJson("Files", Arrays.asList(item(photo, 0), item(song, 2))));
    }

    @After
    public void stopSharing() {
        // the app stops sharing through MediaManager.stopServer(); run its task here and now
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // With the executor replaced, the stop task runs inline. Idling the main looper then
        // delivers its main-thread result, so started is false when checked.
        MediaManager.getInstance().stopServer();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MediaManager.getInstance().started);
        // a new process would start with a new MediaManager, whose server holds the new Application
        MediaManager.getInstance().server = null;
    }

    @Test
    public void pageAndListShowWhatIsShared() throws Exception {
        // The empty query asks for the root page.
        HttpURLConnection page = get("");
        assertEquals(200, page.getResponseCode());
        assertEquals("text/html", page.getContentType());
        assertTrue(body(page).contains("MimeRixWeb"));

        // The list answer has code 0 and version 1.0, and its first group's items follow the order
        // in which they were shared.
        JsonObject list = json(get("?action=list"));
        assertEquals(0, list.getInt("code"));
        assertEquals("1.0", list.getString("ver"));
        JsonArray items = list.getJsonArray("data").getJsonObject(0).getJsonArray("items");
        assertEquals(photo.getAbsolutePath(), items.getJsonObject(0).getString("path"));
        assertEquals("song.mp3", items.getJsonObject(1).getString("name"));

        // An unknown file gets a real 404, but an unknown action gets HTTP 200 with JSON code 2,
        // since json() asserts 200.
        assertEquals(404, get("missing.html").getResponseCode());
        assertEquals(2, json(get("?action=nothing")).getInt("code"));

        // sharing again replaces the list on the running server
        share("[]");
        // Sharing an empty array on the same port answers the list with code 1.
        assertEquals(1, json(get("?action=list")).getInt("code"));
    }

    @Test
    public void downloadSendsASharedFileAndTellsWhoGotIt() throws Exception {
        // The observer is called from the server's thread while this thread reads the list, hence
        // a thread-safe list.
        final List<String> events = new CopyOnWriteArrayList<String>();
        // Progress callbacks are ignored so the expected events stay exactly start and complete.
        ResponseObserver observer = new ResponseObserver() {
            public void onStart(FileResponse response) {
                events.add("start " + response.getRemoteAddr());
            }

            public void onProgress(FileResponse response) {
            }

            public void onComplete(FileResponse response) {
                events.add("complete " + response.getSentBytes());
            }

            public void onError(FileResponse response) {
                events.add("error");
            }
        };
        ResponseListenerManager.getInstance().addListener(observer);
        try {
            HttpURLConnection download = get("?action=download&path=" + Uri.encode(song.getAbsolutePath()));
            assertEquals(200, download.getResponseCode());
            assertEquals("attachment;filename=song.mp3", download.getHeaderField("Content-Disposition"));
            assertEquals("0123456789", body(download));
            // the server tells its observers after the last byte has gone out
            for (int wait = 0; wait < 100 && events.size() < 2; wait++) {
                // This waits up to 100 × 20 ms = 2 s for both events, since they may arrive after
                // the client has read the last byte.
                Thread.sleep(20);
            }
            // The remote address is the loopback client and the sent count equals the 10-byte
            // file.
            assertEquals(Arrays.asList("start 127.0.0.1", "complete 10"), events);
        } finally {
            // The listener manager is a singleton, so the observer is removed even if an assertion
            // fails.
            ResponseListenerManager.getInstance().removeListener(observer);
        }

        // A file that exists but was not shared is refused with 404, as is a download with no path
        // at all.
        assertEquals(404, get("?action=download&path=" + Uri.encode(notShared.getAbsolutePath())).getResponseCode());
        assertEquals(404, get("?action=download").getResponseCode());
    }

    @Test
    public void mediaHonoursRange() throws Exception {
        String media = "?action=media&path=" + Uri.encode(song.getAbsolutePath());
        HttpURLConnection whole = get(media);
        // Without a Range header the whole file comes back with 200, and the content type is taken
        // from the .mp3 name.
        assertEquals(200, whole.getResponseCode());
        assertEquals("audio/mpeg", whole.getContentType());
        assertEquals("0123456789", body(whole));

        HttpURLConnection part = get(media);
        // The request is only sent when the response is first read, so the header can still be
        // added after get().
        part.setRequestProperty("Range", "bytes=2-5");
        assertEquals(206, part.getResponseCode());
        // Both ends are inclusive: bytes 2 to 5 are four bytes, "2345".
        assertEquals("bytes 2-5/10", part.getHeaderField("Content-Range"));
        assertEquals("2345", body(part));

        HttpURLConnection tail = get(media);
        // With no end given, the range runs to the last byte, 9.
        tail.setRequestProperty("Range", "bytes=7-");
        assertEquals(206, tail.getResponseCode());
        assertEquals("789", body(tail));

        HttpURLConnection longer = get(media);
        longer.setRequestProperty("Range", "bytes=7-20");
        assertEquals(206, longer.getResponseCode());
        // An end past the file is clamped to the last byte: 7-20 becomes 7-9.
        assertEquals("bytes 7-9/10", longer.getHeaderField("Content-Range"));
        assertEquals("789", body(longer));

        HttpURLConnection past = get(media);
        past.setRequestProperty("Range", "bytes=10-");
        // A start equal to the length, 10, lies past the last byte and is refused with 416 and
        // this Content-Range.
        assertEquals(416, past.getResponseCode());
        assertEquals("bytes 0-0/10", past.getHeaderField("Content-Range"));

        // An unshared file on the media action gets HTTP 200 with JSON code 1, not a 404.
        assertEquals(1, json(get("?action=media&path=" + Uri.encode(notShared.getAbsolutePath()))).getInt("code"));
    }

    @Test
    public void thumbnailsOfAnImageAndTheAppLogo() throws Exception {
        String path = Uri.encode(photo.getAbsolutePath());
        // Plain image, image2 and image2 as a thumbnail must each return a PNG.
        for (String query : new String[]{"?action=image&path=" + path, "?action=image2&path=" + path,
                "?action=image2&is_thumb=1&path=" + path}) {
            HttpURLConnection image = get(query);
            assertEquals(200, image.getResponseCode());
            assertEquals("image/png", image.getContentType());
            // The first four bytes are the standard PNG signature; ISO-8859-1 maps each byte to
            // exactly one char.
            assertEquals("\u0089PNG", new String(bytes(image), 0, 4, "ISO-8859-1"));
        }

        // The path "icon" returns the app logo resource byte for byte, without re-encoding.
        byte[] logo = bytes(app.getResources().openRawResource(R.drawable.ap_logo));
        assertArrayEquals(logo, bytes(get("?action=image&path=icon")));
        assertArrayEquals(logo, bytes(get("?action=image2&path=icon")));
        // An unshared image is refused with a JSON message rather than an HTTP error.
        assertEquals("File not found!", json(get("?action=image&path=" + Uri.encode(notShared.getAbsolutePath()))).getString("msg"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anImageThatDoesNotDecodeGetsTheDefaultThumbnail() throws Exception {
        // Native graphics mode decodes the real bytes, so this text file truly fails to decode and
        // the server has to fall back to its default PNG thumbnail.
        File broken = write(new File(photo.getParentFile(), "broken.jpg"), "cut short");
        share(TransferFileJson.toJson("Files", Arrays.asList(item(broken, 0))));
        HttpURLConnection image = get("?action=image&path=" + Uri.encode(broken.getAbsolutePath()));
        assertEquals(200, image.getResponseCode());
        assertEquals("\u0089PNG", new String(bytes(image), 0, 4, "ISO-8859-1"));
    }

    @Test
    public void friendInfoAndVerifyFollowTheSettings() throws Exception {
        // commit() writes at once, so the server reads the new name on the next request.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ap_name", "Alice's phone").commit();
        JsonObject friend = json(get("?action=friend_info"));
        assertEquals("Alice's phone", friend.getString("name"));
        assertEquals(0, friend.getInt("code"));

        JsonObject verify = json(get("?action=verify"));
        // By default verify answers 1 and allows upload. Setting the preference to false turns
        // allow_upload to 0 on the next request.
        assertEquals(1, verify.getInt("verify_code"));
        assertEquals(1, verify.getInt("allow_upload"));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(UPLOAD_PERMISSION, false).commit();
        assertEquals(0, json(get("?action=verify")).getInt("allow_upload"));
    }

    @Test
    public void autoDownloadVerifyAnswersWhenNoTransferScreenOpens() throws Exception {
        // nothing here opens TransferActivity for the broadcast
        HttpURLConnection verify = get("?action=verify&auto_download=1");
        // The long read timeout allows for a delayed answer when the auto-download request is
        // made.
        verify.setReadTimeout(20000);
        assertEquals(1, json(verify).getInt("verify_code"));
    }

    @Test
    public void uploadIsSavedRecordedAndAnnounced() throws Exception {
        // The save directory is created first because the upload writes into it.
        File saveDir = new File(FileUtils.getSaveDirectory());
        saveDir.mkdirs();
        // the content holds a CR LF and the start of the boundary, which must not end the part
        String content = "first line\r\n--MimeRixBound\r\r\n-- rest \u00ff";

        // The file keeps its uploaded name, upload_result is its absolute path, and its bytes must
        // equal the UTF-8 content exactly, ÿ's two bytes included.
        JsonObject reply = json(upload("pic.PNG", content, "comment", "from a browser"));
        assertEquals(0, reply.getInt("code"));
        File saved = new File(saveDir, "pic.PNG");
        assertEquals(saved.getAbsolutePath(), reply.getString("upload_result"));
        assertArrayEquals(content.getBytes("UTF-8"), bytes(new java.io.FileInputStream(saved)));

        // a second file of the same name keeps the first
        String second = json(upload("pic.PNG", "again", null, null)).getString("upload_result");
        // The second upload of the same name is saved under a name ending in _pic.PNG, and the
        // first file is left in place.
        assertTrue(new File(second).getName().endsWith("_pic.PNG"));
        assertTrue(saved.exists());

        // Each upload is recorded in the transfer provider. The saved file's row has is_send "0",
        // its name, type 0, its length as a string, and the stock sender name.
        Cursor row = app.getContentResolver().query(Uri.parse("content://cn.m15.provider.Transfer/conversation"),
                new String[]{"is_send", "file_name", "local_path", "file_type", "file_size", "friend"},
                "local_path = ?", new String[]{saved.getAbsolutePath()}, null);
        assertTrue(row.moveToFirst());
        assertEquals("0", row.getString(0));
        assertEquals("pic.PNG", row.getString(1));
        assertEquals(0, row.getInt(3));
        assertEquals(String.valueOf(saved.length()), row.getString(4));
        assertEquals(app.getString(R.string.receive_from_old), row.getString(5));
        row.close();

        int announced = 0;
        // Two uploads were made, so exactly two upload_success broadcasts are expected.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            announced += "cn.m15.mimerix.upload_success".equals(intent.getAction()) ? 1 : 0;
        }
        assertEquals(2, announced);
    }

    @Test
    public void uploadIsRefusedWhenTurnedOff() throws Exception {
        new File(FileUtils.getSaveDirectory()).mkdirs();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(UPLOAD_PERMISSION, false).commit();
        // With uploads turned off the answer is code 2 and nothing is written.
        assertEquals(2, json(upload("refused.txt", "no", null, null)).getInt("code"));
        assertFalse(new File(FileUtils.getSaveDirectory(), "refused.txt").exists());
        // the unread body does not spoil the next request
        assertEquals(0, json(get("?action=friend_info")).getInt("code"));
    }

    @Test
    public void downloadApkSendsTheInstalledApp() throws Exception {
        File apk = write(new File(app.getCacheDir(), "base.apk"), "PK apk bytes");
        // The installed app's sourceDir is pointed at a small file, so download_apk streams those
        // bytes. The download name is built from the package name.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.sourceDir = apk.getAbsolutePath();

        HttpURLConnection download = get("?action=download_apk");
        assertEquals(200, download.getResponseCode());
        assertEquals("application/vnd.android.package-archive", download.getContentType());
        assertEquals("attachment;filename=cn.m15.mimerix.apk", download.getHeaderField("Content-Disposition"));
        assertEquals("PK apk bytes", body(download));
    }

    private void share(String shareJson) throws Exception {
        // Calling initialize again on a running server replaces its list, as the empty share in
        // the page test shows.
        MediaManager.getInstance().initialize(app, port, new JsonArray(shareJson));
    }

    private static TransferFile item(File file, int type) {
        // The size is the file's length as a decimal string, and the type is passed through
        // unchanged.
        TransferFile item = new TransferFile();
        item.name = file.getName();
        item.path = file.getAbsolutePath();
        item.size = String.valueOf(file.length());
        item.type = type;
        return item;
    }

    private static File write(File file, String text) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }

    private HttpURLConnection get(String query) throws IOException {
        // openConnection sends nothing yet, so callers can still set headers, a body or timeouts
        // before the response is read.
        return (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/" + query).openConnection();
    }

    /** A browser's multipart POST: one file and, when given, one more form field. */
    private HttpURLConnection upload(String fileName, String content, String field, String value) throws IOException {
        // The test content holds "--MimeRixBound", a prefix of this boundary, so the server must
        // match the whole delimiter before it ends a part.
        String boundary = "MimeRixBoundary";
        String form = "--" + boundary + "\r\n";
        if (field != null) {
            // The optional field comes first as its own part, closed by a boundary line that opens
            // the file part.
            form += "Content-Disposition: form-data; name=\"" + field + "\"\r\n\r\n" + value + "\r\n--" + boundary + "\r\n";
        }
        form += "Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n" + content + "\r\n--" + boundary + "--\r\n";
        HttpURLConnection post = get("?action=upload");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // The whole form is written as UTF-8; it goes out when the caller first reads the
        // response.
        post.getOutputStream().write(form.getBytes("UTF-8"));
        return post;
    }

    private static JsonObject json(HttpURLConnection connection) throws IOException {
        // Every JSON answer, including refusals, is expected with HTTP 200; the result code is
        // carried in the body.
        assertEquals(200, connection.getResponseCode());
        return JsonUtil.parse(body(connection));
    }

    private static String body(HttpURLConnection connection) throws IOException {
        return new String(bytes(connection), "UTF-8");
    }

    private static byte[] bytes(HttpURLConnection connection) throws IOException {
        // For error statuses getInputStream throws, so the body of a 4xx or 5xx reply is read from
        // the error stream instead.
        return bytes(connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream());
    }

    private static byte[] bytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until read() returns -1 at the end of the stream, appending each chunk of up to
        // 4096 bytes.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
