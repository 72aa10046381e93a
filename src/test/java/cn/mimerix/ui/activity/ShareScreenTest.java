/*
 * Drives the share screen TransferGuideActivity, the MimeRixService it starts and the progress
 * screen TransferActivity against a live local HTTP server at SERVER. The app gets that address
 * from the mimerix.hotspot.server system property set in setUp. A test opens the screen with an
 * intent; deliverServiceIntent hands the recorded service start to one ServiceController, and open
 * waits until the QR image is drawn. The helpers then query the server over plain HTTP and decode
 * the QR bitmap with ZXing. Main-looper work runs only when a test idles it, so waitFor idles
 * while server threads proceed. setUp resets statics, and stopSharing stops the service so that
 * port 9000 is free for the next test.
 */
package cn.mimerix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.providers.media.MediaIndexProvider;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import cn.m15.mimerix.AppConstants;
import cn.m15.mimerix.MimeRixService;
import cn.m15.mimerix.MyApplication;
import cn.m15.mimerix.R;
import cn.m15.mimerix.entry.TransferFile;
import cn.m15.mimerix.utils.TransferFileJson;
import cn.m15.mimerix.utils.WifiHelper;
import unnamed.BaseTransferFragment;
import unnamed.HotspotManager;
import unnamed.JsonArray;
import unnamed.JsonUtil;
import unnamed.MediaManager;

/** The share screen and the sender's progress screen: jobs 1-6 of issue 5. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareScreenTest {
    /**
     * The base URL the app uses in hotspot mode. The tests also call it directly, and the Wi-Fi
     * addresses they expect use the same port 9000.
     */
    private static final String SERVER = "http://127.0.0.1:9000";

    private Application app;
    private File photo;
    private File song;
    /**
     * Created by the first deliverServiceIntent or by a test itself; kept so that later start
     * intents reach the same instance and stopSharing can stop it.
     */
    private ServiceController<MimeRixService> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Read by the app when it chooses the hotspot-mode address; cleared again in stopSharing.
        System.setProperty("mimerix.hotspot.server", SERVER);
        // as in a new process: no HotspotManager yet (it keeps the first context) and a first show
        ReflectionHelpers.setStaticField(HotspotManager.class, "instance", null);
        // firstShow is static, so it is set back to true to give each test a first showing.
        TransferGuideActivity.firstShow = true;
        // The expected hotspot name ends in 809, the last three digits of this device id.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        // The photo holds 3 bytes and the song 10; the progress percentages checked later are
        // derived from these sizes.
        photo = write(new File(dir, "photo.png"), "png");
        song = write(new File(dir, "song.mp3"), "0123456789");
    }

    @After
    public void stopSharing() {
        // Runs AsyncTasks inline so that the stop work finishes inside this method.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        if (service != null) {
            // A start command with type 3 is how this cleanup tells the service to stop sharing;
            // it is skipped when no service was built.
            service.withIntent(new Intent().putExtra("type", 3)).startCommand(0, 99);
        }
        // Runs whatever the stop posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // MediaManager is a singleton, so its server field is cleared to keep the server from
        // carrying into the next test.
        ReflectionHelpers.setField(MediaManager.getInstance(), "server", null);
        System.clearProperty("mimerix.hotspot.server");
    }

    @Test
    public void anotherAppSharesFilesInHotspotMode() throws Exception {
        // Registers MediaIndexProvider under the media authority so that MediaStore content Uris
        // resolve to file paths.
        Robolectric.setupContentProvider(MediaIndexProvider.class, "media");
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*");
        // One file Uri and one media content Uri, to cover both ways a sender can pass a stream.
        send.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                new ArrayList<Uri>(Arrays.asList(Uri.fromFile(photo), mediaUri(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song))));
        // Copies EXTRA_STREAM into ClipData, as the framework does for a real send.
        send.migrateExtraStreamToClipData(app);

        TransferGuideActivity screen = open(send);

        String name = text(screen, R.id.text_wifi_name);
        // No Wi-Fi is joined, so the screen shares in hotspot mode. The name is the prefix, then
        // Build.MANUFACTURER, then the last three digits of the device id.
        assertEquals("_ZeroLauncher_" + Build.MANUFACTURER + "809", name);
        assertEquals(SERVER, text(screen, R.id.text_access_address));
        assertEquals(SERVER + "/?wifi=" + name, qrText(screen));
        // The server lists both files in the order sent, with the content Uri resolved to its
        // path.
        assertEquals(Arrays.asList(photo.getAbsolutePath(), song.getAbsolutePath()), sharedPaths());
    }

    @Test
    public void aMissingFileOrNothingIsNotShared() throws Exception {
        Robolectric.setupContentProvider(MediaIndexProvider.class, "media");
        // The file is indexed by the media provider and then deleted, so its content Uri still
        // resolves but the file is gone.
        File gone = write(new File(photo.getParentFile(), "gone.png"), "gone");
        Uri goneFromIndex = mediaUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gone);
        assertTrue(gone.delete());
        // Registers NoPathProvider under the nopath authority for the third case.
        Robolectric.setupContentProvider(NoPathProvider.class, "nopath");
        // Four cases: a file Uri to the deleted file, the stale media Uri, a provider with no
        // path, and no stream at all.
        for (Uri stream : new Uri[]{Uri.fromFile(gone), goneFromIndex, Uri.parse("content://nopath/1"), null}) {
            Intent send = new Intent(Intent.ACTION_SEND).setType("image/png");
            if (stream != null) {
                send.putExtra(Intent.EXTRA_STREAM, stream);
                send.migrateExtraStreamToClipData(app);
            }
            // Toasts are reset so that each case is judged only on its own.
            ShadowToast.reset();
            TransferGuideActivity screen = Robolectric.buildActivity(TransferGuideActivity.class, send).setup().get();

            // Only a file Uri names the missing file in a toast. Every case ends with
            // no_file_to_share, the content hidden and no service started.
            if (stream != null && "file".equals(stream.getScheme())) {
                assertTrue(ShadowToast.showedToast(gone.getAbsolutePath() + app.getString(R.string.no_such_file)));
            }
            assertTrue(ShadowToast.showedToast(app.getString(R.string.no_file_to_share)));
            assertEquals(View.GONE, screen.findViewById(R.id.layout_scroll_content).getVisibility());
            assertNull(shadowOf(app).getNextStartedService());
        }
    }

    @Test
    public void aMediaFileWithPlusAndPercentInItsNameIsShared() throws Exception {
        Robolectric.setupContentProvider(MediaIndexProvider.class, "media");
        // The + and % in the name would change under URL-style decoding (to a space or an escape),
        // and the resolved path must come back exactly as written.
        File odd = write(new File(photo.getParentFile(), "1+1 is 100%.png"), "png");
        ArrayList<TransferFile> files = new ArrayList<TransferFile>();

        TransferGuideActivity.addUriFiles(files, 0, mediaUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, odd));

        assertEquals(odd.getAbsolutePath(), files.get(0).path);
    }

    @Test
    public void theScreenLeftAndReturnedToStillFollowsTheWifi() throws Exception {
        joinWifi();
        ActivityController<TransferGuideActivity> guide = Robolectric.buildActivity(TransferGuideActivity.class, selection()).setup();
        deliverServiceIntent();
        // Leaves the screen and returns to it, so the Wi-Fi change below tests a screen that has
        // been through pause and stop.
        guide.pause().stop().restart().resume();

        // Moves the device to another network and IP, then announces the change with the
        // connectivity broadcast.
        WifiInfo moved = ShadowWifiInfo.newInstance();
        shadowOf(moved).setSSID("OtherNet");
        shadowOf(moved).setInetAddress(InetAddress.getByName("192.168.1.40"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(moved);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("OtherNet", text(guide.get(), R.id.text_wifi_name));
        // The address follows the new IP and keeps port 9000.
        assertEquals("http://192.168.1.40:9000", text(guide.get(), R.id.text_access_address));
    }

    @Test
    public void theLauncherSelectionIsSharedOverWifi() throws Exception {
        joinWifi();
        // Puts two files with types 0 and 2 straight into the shared launcher selection.
        MyApplication.instance.selectedFiles.put(photo.getAbsolutePath(), item(photo, 0));
        MyApplication.instance.selectedFiles.put(song.getAbsolutePath(), item(song, 2));
        // Any activity serves as the context for sendFiles, which starts the share screen from it.
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        BaseTransferFragment.sendFiles(launcher);

        TransferGuideActivity screen = open(shadowOf(launcher).getNextStartedActivity());

        assertEquals("HomeNet", text(screen, R.id.text_wifi_name));
        assertEquals("http://192.168.1.23:9000", text(screen, R.id.text_access_address));
        assertEquals("http://192.168.1.23:9000/?wifi=HomeNet", qrText(screen));
        List<String> paths = sharedPaths();
        // Sorted, so the check does not depend on the order the selection map yields.
        Collections.sort(paths);
        assertEquals(Arrays.asList(photo.getAbsolutePath(), song.getAbsolutePath()), paths);
    }

    @Test
    public void modeButtonsSwitchFromWifiToHotspot() throws Exception {
        joinWifi();
        TransferGuideActivity screen = open(selection());
        // In Wi-Fi mode the transfer hint is hidden, and the Wi-Fi hint and address are shown.
        assertEquals(View.GONE, screen.findViewById(R.id.layout_transfer_hint).getVisibility());
        assertEquals(app.getString(R.string.wifi_hint), text(screen, R.id.text_access_hint));
        assertEquals("http://192.168.1.23:9000", text(screen, R.id.text_access_address));

        screen.findViewById(R.id.button_hotspot_mode).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_transfer_hint).getVisibility());
        assertEquals(app.getString(R.string.hotspot_hint), text(screen, R.id.text_access_hint));
        // The Wi-Fi button is disabled while the hotspot starts up.
        assertFalse(screen.findViewById(R.id.button_wifi_mode).isEnabled());
        // HotspotManager starts the hotspot through WifiHelper, which turns Wi-Fi off first
        assertFalse(WifiHelper.isWifiEnabled(app));
        // Waits until the address becomes SERVER and the Wi-Fi button is enabled again, which
        // marks the hotspot as ready.
        waitFor(() -> SERVER.equals(text(screen, R.id.text_access_address)) && screen.findViewById(R.id.button_wifi_mode).isEnabled());
        assertEquals(SERVER + "/?wifi=" + text(screen, R.id.text_wifi_name), qrText(screen));
    }

    @Test
    public void tappingTheAddressSharesItAsText() throws Exception {
        joinWifi();
        TransferGuideActivity screen = open(selection());

        screen.findViewById(R.id.layout_access_address).performClick();

        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text is the Wi-Fi name label and value, then the address label and value,
        // each joined by CRLF.
        assertEquals(app.getString(R.string.wifi_name) + "\r\nHomeNet\r\n" + app.getString(R.string.access_address)
                + "\r\nhttp://192.168.1.23:9000", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backWhileSharingAsksAndExitStopsTheServer() throws Exception {
        joinWifi();
        TransferGuideActivity screen = open(selection());
        // Reports MimeRixService as running, so that the screen sees an active share when back is
        // pressed.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, MimeRixService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(running));

        screen.onBackPressed();
        // Back only asks; the screen stays open until the answer.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.confirm_exit_when_sharing), shadowOf(dialog).getMessage().toString());
        assertFalse(screen.isFinishing());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        // The stop intent the screen started is delivered, and the service must then stop itself.
        deliverServiceIntent();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // The port must end up refusing connections. This is polled because the server shuts down
        // on its own thread.
        waitFor(() -> {
            try (Socket socket = new Socket("127.0.0.1", 9000)) {
                return false;
            } catch (Exception refused) {
                return true;
            }
        });
    }

    @Test
    public void aReceiverDownloadsAndTheProgressReaches100() throws Exception {
        joinWifi();
        ActivityController<TransferGuideActivity> guide = Robolectric.buildActivity(TransferGuideActivity.class, selection()).setup();
        deliverServiceIntent();
        final String[] verify = new String[1];
        // The receiver's verify request runs on its own thread so that the main looper can keep
        // being idled while it waits.
        Thread receiver = new Thread(() -> verify[0] = get("?action=verify&auto_download=1"));
        receiver.start();

        // The guide screen opens the progress screen once a receiver verifies; the packet id extra
        // carries the receiver's address, 127.0.0.1.
        waitFor(() -> shadowOf(guide.get()).peekNextStartedActivity() != null);
        Intent progressIntent = shadowOf(guide.get()).getNextStartedActivity();
        assertEquals(TransferActivity.class.getName(), progressIntent.getComponent().getClassName());
        assertEquals("127.0.0.1", progressIntent.getStringExtra(AppConstants.EXTRA_PACKET_ID));
        // The guide is paused, as it would be when covered by the progress screen.
        guide.pause();
        ActivityController<TransferActivity> controller = Robolectric.buildActivity(TransferActivity.class, progressIntent).setup();
        TransferActivity progress = controller.get();
        // Waits up to 5 s for the verify reply; a verify_code of 1 is expected.
        receiver.join(5000);
        assertEquals(1, JsonUtil.parse(verify[0]).getInt("verify_code"));
        assertEquals("0%", progress.progressText.getText().toString());

        get("?action=download&path=" + Uri.encode(photo.getAbsolutePath()));
        // After the photo, 3 of 13 bytes have gone, so 300/13 gives about 23.1, shown as 23%. The
        // photo's group empties while the song's stays.
        waitFor(() -> "23%".equals(progress.progressText.getText().toString()) && progress.typeZeroFiles.isEmpty());
        assertEquals(1, progress.typeTwoFiles.size());

        get("?action=download&path=" + Uri.encode(song.getAbsolutePath()));
        // Once the song is served, the progress reaches 100%, the file list is shown and the
        // animation is hidden.
        waitFor(() -> "100%".equals(progress.progressText.getText().toString()) && progress.typeTwoFiles.isEmpty());
        assertEquals(View.VISIBLE, progress.contentFrame.getVisibility());
        assertEquals(View.GONE, progress.animationContainer.getVisibility());
        controller.pause().stop().destroy();
    }

    @Test
    public void aBrokenOffDownloadStillLeavesTheListAndEndsTheTransfer() throws Exception {
        File movie = new File(photo.getParentFile(), "movie.mp4");
        // A 32 MiB file (32 << 20 = 33554432 bytes), large enough for the download to still be
        // running when the receiver hangs up.
        try (RandomAccessFile big = new RandomAccessFile(movie, "rw")) {
            big.setLength(32 << 20);
        }
        // Starts the service directly with type 2 and the share JSON, without the guide screen.
        service = Robolectric.buildService(MimeRixService.class, new Intent().putExtra("type", 2).putExtra(AppConstants.SHARE_CONTENT,
                TransferFileJson.toJson("Files", Arrays.asList(item(photo, 0), item(movie, 1))))).create().startCommand(0, 1);
        ActivityController<TransferActivity> controller = Robolectric.buildActivity(TransferActivity.class,
                new Intent(app, TransferActivity.class).putExtra(AppConstants.EXTRA_PACKET_ID, "127.0.0.1")).setup();
        TransferActivity progress = controller.get();
        // coming back expands the two groups and no others
        controller.pause().resume();
        // Group 2 must stay collapsed.
        assertFalse(((ExpandableListView) progress.findViewById(R.id.transfer_list)).isGroupExpanded(2));

        // the receiver hangs up after the first bytes of the movie
        HttpURLConnection broken = (HttpURLConnection) new URL(SERVER + "/?action=download&path=" + Uri.encode(movie.getAbsolutePath())).openConnection();
        // Reads one kilobyte of the movie and then disconnects.
        broken.getInputStream().read(new byte[1024]);
        broken.disconnect();
        // The broken download still clears the movie's group, while the photo stays pending.
        waitFor(() -> progress.typeOneFiles.isEmpty());
        assertEquals(1, progress.typeZeroFiles.size());

        get("?action=download&path=" + Uri.encode(photo.getAbsolutePath()));
        // The photo download alone then brings the transfer to 100%.
        waitFor(() -> "100%".equals(progress.progressText.getText().toString()) && progress.typeZeroFiles.isEmpty());
        controller.pause().stop().destroy();
    }

    @Test
    public void aSharedAppThatIsNoArchiveIsStillListed() throws Exception {
        // An empty file named .apk and given type 3 in the share list.
        File empty = write(new File(photo.getParentFile(), "broken.apk"), "");
        service = Robolectric.buildService(MimeRixService.class, new Intent().putExtra("type", 2).putExtra(AppConstants.SHARE_CONTENT,
                TransferFileJson.toJson("Files", Arrays.asList(item(photo, 0), item(empty, 3))))).create().startCommand(0, 1);
        TransferActivity progress = Robolectric.buildActivity(TransferActivity.class,
                new Intent(app, TransferActivity.class).putExtra(AppConstants.EXTRA_PACKET_ID, "127.0.0.1")).setup().get();

        get("?action=download&path=" + Uri.encode(photo.getAbsolutePath()));
        waitFor(() -> "100%".equals(progress.progressText.getText().toString()));
        // The row still shows the file name once the transfer completes.
        assertEquals("broken.apk", text(progress, R.id.file_title));
    }

    /** A provider that has no file path for what it shares, as many apps do. */
    public static class NoPathProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Answers every query with a single row of nulls in the requested columns, so any path
         * column it is asked for comes back null.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[projection.length]);
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Starts the screen, hands the share to the service and waits for the QR code. */
    private TransferGuideActivity open(Intent intent) throws Exception {
        // Built without waiting, and the service start is then delivered by hand.
        final TransferGuideActivity screen = Robolectric.buildActivity(TransferGuideActivity.class, intent).setup().get();
        deliverServiceIntent();
        waitFor(() -> ((ImageView) screen.findViewById(R.id.image_qr)).getDrawable() != null);
        return screen;
    }

    /** What the system does with the intent a screen started for MimeRixService. */
    private void deliverServiceIntent() throws Exception {
        // Polled, since the start may only be recorded after posted work runs.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent intent = shadowOf(app).getNextStartedService();
        // The first start builds and creates the service; later starts go to that same instance,
        // as the system would do.
        if (service == null) {
            service = Robolectric.buildService(MimeRixService.class, intent).create();
        }
        service.withIntent(intent).startCommand(0, 1);
    }

    private Intent selection() {
        // Two files with types 0 and 2, grouped as JSON under transfer_files, as the launcher
        // sends them.
        List<TransferFile> files = Arrays.asList(item(photo, 0), item(song, 2));
        return new Intent(app, TransferGuideActivity.class)
                .putExtra("transfer_files", TransferFileJson.toGroupedJson(app, files));
    }

    /** This device on the Wi-Fi "HomeNet" as 192.168.1.23, sharing over Wi-Fi. */
    private void joinWifi() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.23"));
        shadowOf(info).setMacAddress("02:00:00:12:34:56");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // A connected TYPE_WIFI network, so that connectivity checks see Wi-Fi up alongside the
        // connection info.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // commit() writes synchronously, so the screen reads SHARE_TYPE 0 at once.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("SHARE_TYPE", 0).commit();
    }

    private Uri mediaUri(Uri table, File file) {
        // Finds the row _id by its _data path and fails if the provider did not index the file.
        Cursor row = app.getContentResolver().query(table, new String[]{"_id"}, "_data = ?", new String[]{file.getAbsolutePath()}, null);
        assertTrue(row.moveToFirst());
        Uri uri = ContentUris.withAppendedId(table, row.getLong(0));
        row.close();
        return uri;
    }

    private static String qrText(TransferGuideActivity screen) throws Exception {
        // Decodes the drawn QR bitmap with ZXing, so the tests check what a scanner would read.
        Bitmap qr = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.image_qr)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    private static List<String> sharedPaths() {
        List<String> paths = new ArrayList<String>();
        // The list reply holds data as an array of groups, each with items that carry a path;
        // paths are collected group by group in that order.
        JsonArray groups = JsonUtil.parse(get("?action=list")).getJsonArray("data");
        for (int group = 0; group < groups.size(); group++) {
            JsonArray items = groups.getJsonObject(group).getJsonArray("items");
            for (int i = 0; i < items.size(); i++) {
                paths.add(items.getJsonObject(i).getString("path"));
            }
        }
        return paths;
    }

    private static String get(String query) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + "/" + query).openConnection();
            // The \A delimiter makes the whole body one token; an empty body has no token, so the
            // result is an empty string.
            try (InputStream in = connection.getInputStream(); Scanner all = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                return all.hasNext() ? all.next() : "";
            }
        } catch (Exception e) {
            // Any network or HTTP failure becomes an AssertionError, so callers and lambdas need
            // no checked exceptions.
            throw new AssertionError(e);
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds; the app's worker threads go on meanwhile. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds of a 20 ms sleep followed by an idle, about 10 s in all; the final call
        // then asserts the condition.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /** The file as the share screen reads it from a Uri, with its type. */
    private static TransferFile item(File file, int type) {
        ArrayList<TransferFile> files = new ArrayList<TransferFile>();
        // Reads the file through the screen's own Uri reader with type 4, then replaces the type
        // with the one given.
        TransferGuideActivity.addUriFiles(files, 4, Uri.fromFile(file));
        files.get(0).type = type;
        return files.get(0);
    }

    private static File write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }
}
