/*
 * Runs the receiving side end to end in one process, with the same process acting as the sender.
 * shareFiles writes five files to emulated external storage, serves them through MediaManager on a
 * free loopback port and sets the sender address property to that URL. LinkActivity is steered by
 * faked Wi-Fi scans and connections (wifi, join) until it opens ReceiveActivity, and
 * ReceiveActivity or DownloadActivity then download through MimeRixService. Robolectric only
 * records started services and the choreographer is paused, so nothing moves unless waitFor or
 * nextScreen runs. Results are checked against the bytes in the download directory and the
 * received rows in the history provider. stopSharing shuts the server down so the next test can
 * bind a new one.
 */
package cn.mimerix.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.providers.media.MediaIndexProvider;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zbar.lib.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import cn.m15.mimerix.AppConstants;
import cn.m15.mimerix.MimeRixService;
import cn.m15.mimerix.MyApplication;
import cn.m15.mimerix.R;
import cn.m15.mimerix.entry.TransferFile;
import cn.m15.mimerix.utils.TransferFileJson;
import unnamed.HotspotManager;
import unnamed.JsonArray;
import unnamed.MediaManager;

/**
 * Receiving (issue 6). The sender is the app itself, sharing five files on 127.0.0.1 (a free port, named by the
 * hotspot setting); this side finds it, downloads through MimeRixService and shows what came.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ReceivingTest {
    /**
     * SSIDs shaped like the hotspot names the app builds (compare the getApName check in
     * SelectActivityTest). The scan tests expect these to be picked out as senders, while
     * "HomeWifi" never is.
     */
    private static final String ALICE = "_ZeroLauncher_Alice123";
    private static final String BOB = "_ZeroLauncher_Bob456";

    private Application app;
    private WifiManager wifi;
    private ServiceController<MimeRixService> service;
    /**
     * The sender's base URL. A scan join must hand ReceiveActivity exactly this string, while a
     * join from QR text hands it this plus "/".
     */
    private String server;
    /**
     * Download directory where received files land. Assertions look here by file name, and for the
     * shared app by "MimeRix.apk".
     */
    private File saved;
    /**
     * The sender's originals, compared byte for byte with what is received. Some tests change them
     * before receiving: notes is deleted and apk is truncated.
     */
    private File photo;
    private File clip;
    private File song;
    private File apk;
    private File notes;

    @Before
    public void shareFiles() throws Exception {
        app = RuntimeEnvironment.getApplication();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // one HotspotManager per process: a new one for this test's Application
        ReflectionHelpers.setStaticField(HotspotManager.class, "instance", null);
        // the screens animate for ever; frames run only as waitFor moves the clock
        ShadowChoreographer.setPaused(true);
        // Reports external storage as mounted, so storage checks in the app let it read and write
        // under the emulated directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The sender name comes from this stored name: the history rows read "... Alice" and
        // DownloadActivity.senderName becomes "Alice".
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ap_name", "Alice").commit();

        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        photo = png(new File(dir, "photo.png"), 40, 30);
        clip = write(new File(dir, "clip.mp4"), "clip bytes");
        song = write(new File(dir, "song.mp3"), "0123456789");
        notes = write(new File(dir, "notes.txt"), "some notes");
        // an installed app as the app shares it: its label and its APK (this app's own package file)
        apk = new File(dir, "base.apk");
        // Copies this app's own package file, so the shared app is a real archive;
        // aReceivedAppThatIsNoArchiveIsStillListed overwrites it.
        Files.copy(new File(app.getApplicationInfo().sourceDir).toPath(), apk.toPath());
        // Type 3 with a label as name: the receiver saves it as the label plus ".apk" and records
        // the label, not "base.apk".
        TransferFile shared = item(apk, 3);
        shared.name = "MimeRix";
        saved = new File(Environment.getExternalStorageDirectory(), AppConstants.DOWNLOAD_DIR);

        // Port 0 lets the OS pick a free port. The socket is closed at once, so the port is free
        // again for MediaManager to bind.
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        server = "http://127.0.0.1:" + port;
        // Cleared in stopSharing. A scan join must produce exactly this value as server_host,
        // which shows the app takes the sender address from here and not from the Wi-Fi network.
        System.setProperty("mimerix.hotspot.server", server);
        // Types 0 to 4 become the Images, Videos, Music, Apps and Other files groups on the
        // receive screen, one file each. The list is grouped into JSON before MediaManager serves
        // it.
        MediaManager.getInstance().initialize(app, port, new JsonArray(TransferFileJson.toGroupedJson(app,
                Arrays.asList(item(photo, 0), item(clip, 1), item(song, 2), shared, item(notes, 4)))));
        // Only created: its commands run when waitFor replays recorded service starts or
        // stopSharing sends type 3.
        service = Robolectric.buildService(MimeRixService.class).create();
    }

    @After
    public void stopSharing() {
        // System properties outlive the test in the same JVM, so both are cleared whether or not
        // the test set them.
        System.clearProperty("mimerix.hotspot.server");
        System.clearProperty(CaptureActivity.PICTURE_PROPERTY);
        // the app stops sharing with MimeRixService type 3, whose server stops on an AsyncTask: run it here and now
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        service.withIntent(new Intent().putExtra("type", 3)).startCommand(0, 0);
        // Runs whatever the stop command posted to the main looper before checking that sharing
        // ended.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MediaManager.getInstance().started);
        // MediaManager is a singleton shared across tests; clearing its server field lets the next
        // shareFiles initialize a new one on a new port.
        ReflectionHelpers.setField(MediaManager.getInstance(), "server", null);
    }

    @Test
    public void scanFindsTheOneSenderJoinsItAndOpensReceive() throws Exception {
        // Already on ALICE's network, with one non-sender network also in range. Exactly one
        // sender is found, so no grid is shown and the next screen opens directly.
        wifi(ALICE, "HomeWifi", ALICE);
        LinkActivity link = Robolectric.buildActivity(LinkActivity.class).setup().get();

        Intent receive = nextScreen(link);
        assertEquals(ReceiveActivity.class.getName(), receive.getComponent().getClassName());
        assertEquals(server, receive.getStringExtra("server_host"));
        // WifiConfiguration keeps SSIDs wrapped in double quotes, hence the quoted form.
        assertEquals("\"" + ALICE + "\"", joinedNetwork());
        assertTrue(link.isFinishing());
    }

    @Test
    public void noSenderCodeFallsBackToTheScanAndSeveralSendersAreOfferedInTheGrid() throws Exception {
        // Two senders in range, so a scan result cannot pick one and the grid offers both.
        wifi(BOB, ALICE, BOB);
        // "result" carries scanned QR text. Text without the server-and-wifi form is ignored and
        // the scan runs instead.
        LinkActivity link = Robolectric.buildActivity(LinkActivity.class,
                new Intent().putExtra("result", "not a sender's code")).setup().get();
        final GridView grid = (GridView) link.findViewById(R.id.device_grid_view);
        waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getChildCount() == 2);
        // Grid rows follow scan order: ALICE is row 0 and BOB is row 1.
        assertEquals(BOB, ((TextView) grid.getChildAt(1).findViewById(R.id.string_line_text)).getText().toString());

        // Picking a row hides the grid and joins that sender.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(server, nextScreen(link).getStringExtra("server_host"));
        assertEquals("\"" + BOB + "\"", joinedNetwork());
    }

    @Test
    public void noSenderInRangeOffersAScanOfTheSendersQrCode() throws Exception {
        // Not joined to anything and no sender in range, so the scan times out.
        wifi(null, "HomeWifi");
        LinkActivity link = Robolectric.buildActivity(LinkActivity.class).setup().get();
        // the scan gives up after 10 s
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.server_connect_fail_message), shadowOf(retry).getMessage().toString());

        // The dialog's positive button opens the QR scanner.
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent scan = nextScreen(link);
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        // a picture with no code changes nothing
        System.setProperty(CaptureActivity.PICTURE_PROPERTY, png(new File(app.getCacheDir(), "blank.png"), 200, 200).getPath());
        // The blank 200x200 PNG decodes to nothing, so no screen opens and LinkActivity stays.
        scanAndReturn(link, scan);
        // One extra second of looper time gives any delayed start the chance to appear before
        // asserting there is none.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(link).getNextStartedActivity());
        assertFalse(link.isFinishing());

        // the sender's own QR code, as its share screen shows it, once the sender is in range
        wifi(ALICE, "HomeWifi", ALICE);
        // The scanner decodes the picture named by this property. This one carries the text a
        // sender's QR code holds.
        System.setProperty(CaptureActivity.PICTURE_PROPERTY, qrPicture(server + "/?wifi=" + ALICE).getPath());
        scanAndReturn(link, scan);
        Intent receive = nextScreen(link);
        assertEquals(ReceiveActivity.class.getName(), receive.getComponent().getClassName());
        assertEquals(server + "/", receive.getStringExtra("server_host"));
        assertEquals("\"" + ALICE + "\"", joinedNetwork());
    }

    @Test
    public void aSenderNamedInQuotesIsJoinedWithoutWaitingOutTheTimeout() throws Exception {
        // Already on ALICE. With the name given in quotes, connectWifi must still match the
        // unquoted SSID.
        wifi(ALICE, ALICE);
        long start = System.currentTimeMillis();
        assertTrue(HotspotManager.getInstance(app).connectWifi("\"" + ALICE + "\""));
        // 10000 ms is the scan timeout seen in noSenderInRangeOffersAScanOfTheSendersQrCode. A
        // call that waited that long fails here.
        assertTrue(System.currentTimeMillis() - start < 10000);
    }

    /**
     * Runs the scanner through its lifecycle so it decodes the picture at PICTURE_PROPERTY. Its
     * result code and data are then delivered to the requesting activity as the result of the scan
     * intent.
     */
    private static void scanAndReturn(Activity from, Intent scan) {
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // The request code is matched from the scan intent, so scan must be the intent that from
        // actually started.
        shadowOf(from).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    @Test
    public void qrTextGoesStraightToThatSender() throws Exception {
        // Joined to BOB with ALICE also in range. The QR names BOB, so there is no grid and BOB is
        // chosen even though two senders are visible.
        wifi(BOB, ALICE, BOB);
        LinkActivity link = Robolectric.buildActivity(LinkActivity.class,
                new Intent().putExtra("result", server + "/?wifi=" + BOB)).setup().get();

        assertEquals(server + "/", nextScreen(link).getStringExtra("server_host"));
        assertEquals("\"" + BOB + "\"", joinedNetwork());
    }

    @Test
    public void aSenderOutOfRangeIsJoinedFromTheWifiSettings() throws Exception {
        // The sender named in the QR is not in range and nothing is joined, so joining fails and
        // the system Wi-Fi picker opens.
        wifi(null, "HomeWifi");
        LinkActivity link = Robolectric.buildActivity(LinkActivity.class,
                new Intent().putExtra("result", server + "/?wifi=" + ALICE)).setup().get();
        assertEquals(WifiManager.ACTION_PICK_WIFI_NETWORK, nextScreen(link).getAction());
        // the toast is posted to the main thread just before the settings open
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Could not join " + ALICE, ShadowToast.getTextOfLatestToast());

        // the user joins it there
        join(ALICE);
        // After the user joins in the settings, a connectivity broadcast lets LinkActivity carry
        // on and open ReceiveActivity with the QR's server + "/".
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(server + "/", nextScreen(link).getStringExtra("server_host"));
    }

    @Test
    public void receiveSavesEverySharedFileShowsItInItsGroupAndRecordsIt() throws Exception {
        // openReceive also sets the activity name that the receive flow waits for.
        ReceiveActivity receive = openReceive();
        // tipText appearing marks the end of the whole download; the percentage must read 100% by
        // then.
        waitFor(() -> receive.tipText.getVisibility() == View.VISIBLE);
        assertEquals("100%", receive.percentText.getText().toString());
        assertEquals(View.VISIBLE, receive.backButton.getVisibility());
        for (File sent : new File[]{photo, clip, song, notes}) {
            assertArrayEquals(sent.getName(), bytes(sent), bytes(new File(saved, sent.getName())));
        }
        // Saved under the label given in shareFiles plus ".apk", not under the sender's file name
        // base.apk.
        File received = new File(saved, "MimeRix.apk");
        assertArrayEquals(bytes(apk), bytes(received));

        // the installer is asked for a received app as soon as it is saved, and again when it is tapped
        Intent install = nextScreen(receive);
        assertEquals(Uri.fromFile(received), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // History is written as each file is recorded and may lag behind the files on disk, so
        // this waits for all five rows.
        waitFor(() -> history().size() == 5);
        assertEquals(new HashSet<>(Arrays.asList("photo.png Alice", "clip.mp4 Alice", "song.mp3 Alice", "MimeRix Alice",
                "notes.txt Alice")), history());

        View list = receive.findViewById(R.id.transfer_list);
        waitFor(() -> texts(list, R.id.tvParentTip).size() == 5);
        // Each header reads the group's name with its file count in parentheses.
        assertEquals(new HashSet<>(Arrays.asList("Images (1)", "Videos (1)", "Music (1)", "Apps (1)", "Other files (1)")),
                texts(list, R.id.tvParentTip));
        // Each type uses its own row layout: music shows tvOtherName, other files tvErrorName and
        // apps tvAppName, so each set holds one name.
        assertEquals(new HashSet<>(Arrays.asList("song.mp3")), texts(list, R.id.tvOtherName));
        assertEquals(new HashSet<>(Arrays.asList("notes.txt")), texts(list, R.id.tvErrorName));
        assertEquals(new HashSet<>(Arrays.asList("MimeRix")), texts(list, R.id.tvAppName));
        // each refresh expands the five groups and no others
        assertFalse(((ExpandableListView) list).isGroupExpanded(5));

        // Tapping the image row opens the preview with only that saved path, not every received
        // image.
        list.findViewById(R.id.ivRadarImage).performClick();
        Intent preview = nextScreen(receive);
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(Arrays.asList(new File(saved, "photo.png").getPath()), preview.getStringArrayListExtra("pathList"));
        // The video row opens a chooser wrapping a view intent on the saved clip's file URI.
        list.findViewById(R.id.ivRadarDocument).performClick();
        Intent open = nextScreen(receive);
        assertEquals(Intent.ACTION_CHOOSER, open.getAction());
        assertEquals(Uri.fromFile(new File(saved, "clip.mp4")), ((Intent) open.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
        // Tapping the app row asks the installer again, with the same URI and MIME type as the
        // automatic request.
        list.findViewById(R.id.ivAppIcon).performClick();
        Intent tapped = nextScreen(receive);
        assertEquals(install.getData(), tapped.getData());
        assertEquals(install.getType(), tapped.getType());

        // The downloading button opens DownloadActivity, passing the server URL in the "download"
        // extra.
        receive.findViewById(R.id.downloading_button).performClick();
        assertEquals(server, nextScreen(receive).getStringExtra("download"));
    }

    @Test
    public void aReceivedAppThatIsNoArchiveIsStillListed() throws Exception {
        // Truncates the sender's APK into plain text after shareFiles has already recorded its
        // size.
        write(apk, "cut short");
        ReceiveActivity receive = openReceive();
        View list = receive.findViewById(R.id.transfer_list);
        // The app row must still appear by its label even though the saved file cannot be read as
        // an archive.
        waitFor(() -> texts(list, R.id.tvAppName).contains("MimeRix"));
    }

    @Test
    public void aFileGoneFromTheSenderFailsAndTheProgressStillEnds() throws Exception {
        // Removed after it was listed, so the sender cannot serve it and that one download fails.
        assertTrue(notes.delete());
        ReceiveActivity receive = openReceive();
        waitFor(() -> receive.tipText.getVisibility() == View.VISIBLE);
        // The failure must not stop the run: the tip still shows, and the other four files are
        // recorded.
        waitFor(() -> history().size() == 4);
        assertFalse(new File(saved, "notes.txt").exists());
        assertFalse(history().contains("notes.txt Alice"));
        // groupTypes holds the type of each shown group; type 4 (Other files) is absent because
        // its only file failed.
        assertFalse(receive.groupTypes.contains(4));
    }

    @Test
    public void downloadPageHandsLinksAndTheWholeListToTheService() throws Exception {
        // opened with the server host, as ReceiveActivity's download button does
        DownloadActivity page = Robolectric.buildActivity(DownloadActivity.class,
                new Intent().putExtra("download", server)).setup().get();
        // The page loads the server URL given in "download".
        WebView web = (WebView) page.findViewById(R.id.web_view);
        assertEquals(server, shadowOf(web).getLastLoadedUrl());
        // senderName fills in asynchronously from the sender, so this waits for it.
        waitFor(() -> "Alice".equals(page.senderName));

        // the page's link to the shared app, as the WebView reports its download
        shadowOf(web).getDownloadListener().onDownloadStart(server + "/?action=download&path=" + Uri.encode(apk.getPath()),
                "Mozilla/5.0", "attachment;filename=base.apk", "application/vnd.android.package-archive", apk.length());
        // Saved under the filename from the Content-Disposition header, and complete once the
        // lengths match.
        waitFor(() -> new File(saved, "base.apk").length() == apk.length());

        // The download-list menu item fetches every shared file through the service: five rows
        // plus base.apk make six history rows.
        shadowOf(page).clickMenuItem(R.id.downloadList);
        waitFor(() -> history().size() == 6);
        for (File sent : new File[]{photo, clip, song, notes}) {
            assertArrayEquals(sent.getName(), bytes(sent), bytes(new File(saved, sent.getName())));
        }
        assertArrayEquals(bytes(apk), bytes(new File(saved, "MimeRix.apk")));
        assertTrue(history().contains("base.apk Alice"));

        // Back does not leave the page; it calls the page's stopPlay script through a javascript:
        // URL.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("javascript:MimeRixWeb.stopPlay()", shadowOf(web).getLastLoadedUrl());
        // Refresh reloads the server root.
        shadowOf(page).clickMenuItem(R.id.downloadRefresh);
        assertEquals(server, shadowOf(web).getLastLoadedUrl());

        // a file input on the page offers the chooser and gets back what was picked
        final Uri[][] picked = new Uri[1][];
        // The callback keeps the picked URIs in an array cell, since a lambda can only capture
        // effectively final locals.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> picked[0] = uris, null);
        Intent chooser = nextScreen(page);
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // A RESULT_OK with one data URI reaches the page's callback as a one-element array.
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
        assertArrayEquals(new Uri[]{Uri.fromFile(song)}, picked[0]);
    }

    @Test
    public void launcherQrJoinsTheSenderAndOpensItsPage() throws Exception {
        // The same QR text a sender shows. Here it goes from the launcher's scan button to
        // DownloadActivity without being trimmed.
        String qr = server + "/?wifi=" + ALICE;
        System.setProperty(CaptureActivity.PICTURE_PROPERTY, qrPicture(qr).getPath());
        wifi(ALICE, ALICE);
        // Registers MediaIndexProvider under the "media" authority, so SelectActivity's queries to
        // that authority resolve during setup.
        Robolectric.setupContentProvider(MediaIndexProvider.class, "media");
        // this phone's own hotspot would be _ZeroLauncher_Alice789, not the sender's
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643789");
        SelectActivity select = Robolectric.buildActivity(SelectActivity.class).setup().get();

        select.findViewById(R.id.capture_two_dimensional_code).performClick();
        Intent scan = shadowOf(select).getNextStartedActivity();
        scanAndReturn(select, scan);
        // Before joining, the launcher asks for confirmation in a dialog that shows the decoded
        // text.
        AlertDialog connect = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(qr, shadowOf(connect).getMessage().toString());

        connect.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent open = nextScreen(select);
        // Unlike LinkActivity, the launcher passes the whole QR text, query included, as the page
        // URL.
        assertEquals(qr, open.getStringExtra("download"));
        assertEquals("\"" + ALICE + "\"", joinedNetwork());
        DownloadActivity page = Robolectric.buildActivity(DownloadActivity.class, open).setup().get();
        assertEquals(qr, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        waitFor(() -> "Alice".equals(page.senderName));
    }

    @Test
    public void previewShowsTheChosenImageAndSwipesToTheOthers() throws Exception {
        // Two widths tell the images apart in shownWidth: a.png is 40 wide and b.png is 20 wide.
        File first = png(new File(saved, "a.png"), 40, 30);
        File second = png(new File(saved, "b.png"), 20, 10);
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, new Intent()
                .putStringArrayListExtra("pathList", new ArrayList<>(Arrays.asList(first.getPath(), second.getPath())))
                .putExtra("currIndex", 1)).setup().get();
        // currIndex 1 opens the second path first.
        assertEquals(20, shownWidth(preview));

        // A 200 px move to the right goes to the previous image.
        swipe(preview, 100, 300);
        assertEquals(40, shownWidth(preview));
        // the first image has no previous one, and a short move is no swipe
        swipe(preview, 100, 300);
        // Repeating the previous swipe at index 0 has nowhere to go, and a 50 px move to the left
        // is too short, so currentIndex stays 0.
        swipe(preview, 300, 250);
        assertEquals(0, preview.currentIndex);
        // A 200 px move to the left goes to the next image.
        swipe(preview, 300, 100);
        assertEquals(20, shownWidth(preview));
    }

    @Test
    public void previewLeftAndReturnedToStillHoldsItsImage() throws Exception {
        File image = png(new File(saved, "a.png"), 40, 30);
        ActivityController<ImagePreviewActivity> preview = Robolectric.buildActivity(ImagePreviewActivity.class,
                new Intent().putStringArrayListExtra("pathList", new ArrayList<>(Arrays.asList(image.getPath())))).setup();

        // Runs a full leave-and-return cycle; the bitmap shown afterwards must not have been
        // recycled on stop.
        preview.pause().stop().restart().resume();
        ImageView shown = (ImageView) preview.get().imageSwitcher.getCurrentView();
        // A recycled bitmap would still be attached here but could no longer be drawn.
        assertFalse(((BitmapDrawable) shown.getDrawable()).getBitmap().isRecycled());
    }

    /**
     * Opens ReceiveActivity against this test's server, as LinkActivity would after a join.
     */
    private ReceiveActivity openReceive() {
        ReceiveActivity receive = Robolectric.buildActivity(ReceiveActivity.class,
                new Intent().putExtra("server_host", server)).setup().get();
        // verify with auto_download=1 waits for the sender's TransferActivity to come up; sender and receiver
        // share one process here, so say what that screen's onResume would
        MyApplication.instance.currentActivityName = "cn.mimerix.ui.activity.TransferActivity";
        return receive;
    }

    /** Runs the main looper, and started services in MimeRixService as the system would, until done holds. */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each round adds 50 ms of looper time, so the 600-round cap allows 30 s of app time. The
        // 10 s scan timeout takes about 200 rounds.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 600);
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null) {
                service.withIntent(started).startCommand(0, i);
            }
            // Advancing the looper clock also runs the paused choreographer's frames and any
            // delayed posts that are due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Real time for the background threads that move bytes over the loopback socket; the
            // looper clock does not advance them.
            Thread.sleep(20);
        }
    }

    /**
     * Each call takes the next recorded start from the shadow's queue, so consecutive calls return
     * consecutive screens.
     */
    private Intent nextScreen(Activity from) throws InterruptedException {
        final Intent[] next = new Intent[1];
        // The array cell lets the lambda hand back the intent it took off the queue.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The phone's Wi-Fi: these networks in range, and joined to one of them (or none). */
    private void wifi(String joined, String... inRange) throws IOException {
        List<ScanResult> results = new ArrayList<>();
        for (String ssid : inRange) {
            // The last BSSID digit is the list index, so BSSIDs are distinct for up to ten
            // networks. Strong signal on 2412 MHz (channel 1).
            results.add(ShadowScanResult.newInstance(ssid, "02:00:00:00:00:0" + results.size(), "[ESS]", -40, 2412));
        }
        shadowOf(wifi).setScanResults(results);
        // Passing null changes only the scan list; any earlier connection stays as it was.
        if (joined != null) {
            join(joined);
        }
    }

    private void join(String ssid) throws IOException {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.43.2"));
        shadowOf(wifi).setConnectionInfo(info);
        // Both managers are set, so a check through WifiManager or ConnectivityManager sees the
        // Wi-Fi connected.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The network the app last asked Wi-Fi to join. */
    private String joinedNetwork() {
        // first is the network id that was last enabled. A test that never joined anything would
        // fail here with a NullPointerException.
        return shadowOf(wifi).getWifiConfiguration(shadowOf(wifi).getLastEnabledNetwork().first).SSID;
    }

    /** Received files in the history provider, as "name friend". */
    private Set<String> history() {
        Set<String> rows = new HashSet<>();
        // is_send = 0 keeps received rows only. Rows with the same name and friend collapse into
        // one set entry.
        try (Cursor cursor = app.getContentResolver().query(Uri.parse("content://cn.m15.provider.Transfer/conversation"),
                new String[]{"file_name", "friend"}, "is_send = ?", new String[]{"0"}, null)) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0) + " " + cursor.getString(1));
            }
        }
        return rows;
    }

    /**
     * Collects the texts of every view with this id under view, counting only views that are
     * actually shown.
     */
    private static Set<String> texts(View view, int id) {
        Set<String> found = new HashSet<>();
        // isShown is false for views inside collapsed groups or hidden parents, so those are left
        // out.
        if (view.getId() == id && view.isShown()) {
            found.add(((TextView) view).getText().toString());
        }
        // The loop condition also guards the cast, so leaf views end the recursion.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(texts(((ViewGroup) view).getChildAt(i), id));
        }
        return found;
    }

    /**
     * Reads the width of the bitmap in the switcher's current view; the preview tests use it to
     * tell which image is showing.
     */
    private static int shownWidth(ImagePreviewActivity preview) {
        return ((BitmapDrawable) ((ImageView) preview.imageSwitcher.getCurrentView()).getDrawable()).getBitmap().getWidth();
    }

    private static void swipe(ImagePreviewActivity preview, float fromX, float toX) {
        // DOWN at 0 ms and UP at 10 ms on the same y, so only the horizontal distance decides the
        // gesture.
        preview.imageSwitcher.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        preview.imageSwitcher.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    private File qrPicture(String text) throws Exception {
        // A 200x200 module matrix. Set modules become black pixels and unset ones white, so the
        // scanner can decode the picture.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        // Always the same cache file; a second call overwrites the first picture.
        return png(bitmap, new File(app.getCacheDir(), "qr.png"));
    }

    /**
     * Builds a share entry for a file, as the sender side would list it.
     */
    private static TransferFile item(File file, int type) {
        TransferFile item = new TransferFile();
        item.name = file.getName();
        item.path = file.getAbsolutePath();
        // The length at the moment of the call, as a decimal string; later changes to the file are
        // not reflected.
        item.size = String.valueOf(file.length());
        item.type = type;
        return item;
    }

    private static File png(File file, int width, int height) throws IOException {
        return png(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888), file);
    }

    /**
     * Creates parent folders first, since DCIM and the download directory may not exist yet.
     */
    private static File png(Bitmap bitmap, File file) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        // Files.write creates or truncates the file, which is how
        // aReceivedAppThatIsNoArchiveIsStillListed overwrites the copied APK.
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    private static byte[] bytes(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }
}
