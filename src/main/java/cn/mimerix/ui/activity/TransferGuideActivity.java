/*
 * Screen that shares files with nearby devices over the device's own hotspot or over the current
 * Wi-Fi. readIntentFiles turns the launching intent into shareContent, a JSON list of files. When
 * that list is non-empty, applyModeLayout and startShare run. startShare puts the network into the
 * checked mode and starts a WifiCheckThread while the mode buttons stay disabled behind a progress
 * dialog. setModeEnabled or updateHintState turns the buttons back on, and refreshAddress shows
 * the SSID and access address. Package-private members are left open to the receiver, handler and
 * listener objects built here with this activity.
 */
package cn.mimerix.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.m15.mimerix.AppConstants;
import cn.m15.mimerix.MyApplication;
import cn.m15.mimerix.R;
import cn.m15.mimerix.MimeRixService;
import cn.m15.mimerix.database.ConversationDao;
import cn.m15.mimerix.entry.TransferFile;
import cn.m15.mimerix.ui.view.CircleView;
import cn.m15.mimerix.utils.AppUtils;
import cn.m15.mimerix.utils.FileUtils;
import cn.m15.mimerix.utils.TransferFileJson;
import cn.m15.mimerix.utils.WifiHelper;

import java.io.File;
import java.util.ArrayList;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import unnamed.HotspotManager;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.WriterException;

public class TransferGuideActivity extends BaseActivity implements OnClickListener {

    /**
     * Static, so it is shared by every instance of this screen. onStop resets it to true, and
     * applyModeLayout starts the loading spinner only while it is false.
     */
    static boolean firstShow = true;
    private TextView statusText;
    private ImageView loadingImage;
    /**
     * Created lazily by the first showProgress(…, true) and reused on later calls.
     */
    private ProgressDialog progressDialog;
    /**
     * Set by maybeShowVoteDialog. The mail and store clicks in onClick dismiss it, so those views
     * exist only while it is set.
     */
    private AlertDialog voteDialog;
    /**
     * Created at the end of onCreate but registered only between onResume and onPause.
     */
    private TransferStartReceiver shareStateReceiver;
    private RefreshReceiver serviceStateReceiver;
    private LinearLayout hintLayout;
    private LinearLayout contentLayout;
    private RadioButton wifiModeButton;
    private ToastReceiver uploadSuccessReceiver;
    Context appContext;
    Bitmap qrBitmap;
    ImageView qrView;
    @SuppressLint("HandlerLeak")
    Handler handler = new GuideHandler(this);
    private BroadcastReceiver networkReceiver = new AddressRefreshReceiver(this);
    RadioButton hotspotModeButton;
    TextView hintText;
    /**
     * SSID or hotspot name that refreshAddress shows most recently.
     */
    String wifiName;
    /**
     * JSON of the files to share, or null when nothing resolved. readIntentFiles resets and
     * rebuilds it on each call.
     */
    String shareContent;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share;
    }

    @Override
    protected int getTitleResId() {
        return R.string.share_files;
    }

    /**
     * While MimeRixService is running, back asks for confirmation first. Exiting is left to
     * ResumeClickListener, and cancel only closes the dialog.
     */
    @Override
    public void onBackPressed() {
        if (AppUtils.isServiceRunning(appContext, MimeRixService.class)) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage(R.string.confirm_exit_when_sharing).setPositiveButton(R.string.exit, new ResumeClickListener(this))
            .setNegativeButton(R.string.cancel, null);
            AlertDialog dialog = alert.create();
            dialog.show();
            dialog.setCanceledOnTouchOutside(true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The user chose to exit while sharing: the screen closes as back would.
     */
    void exitScreen() {
        // Calls super directly, so this class's onBackPressed override and its sharing
        // confirmation are skipped.
        super.onBackPressed();
    }

    /**
     * Does nothing once the activity is finishing. Showing reuses an existing dialog. Hiding
     * relies on showProgress having created the dialog earlier.
     */
    void showProgress(Activity activity, boolean isShow) {
        if (!activity.isFinishing()) {
            if (isShow) {
                if (progressDialog != null) {
                    progressDialog.show();
                } else {
                    progressDialog = ProgressDialog.show(this, null, getString(R.string.please_wait));
                }
            } else {
                progressDialog.dismiss();
            }
        }
    }

    @SuppressLint("NewApi")
    public static void addUriFiles(final ArrayList<TransferFile> filesList, int mediaType, final Uri fileUri) {

        if (fileUri != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(MyApplication.instance, fileUri)) {
                String filePath = FileUtils.getPathFromUri(MyApplication.instance, fileUri);
                addFilePath(filesList, filePath, 0);
            } else if (fileUri.toString().startsWith("file")) {
                int fileIndex = fileUri.toString().indexOf("file://");
                if (fileIndex >= 0) {
                    String filePath = Uri.decode(fileUri.toString().substring(fileIndex + 7));
                    addFilePath(filesList, filePath, 0);
                }
            } else if (fileUri.toString().startsWith("content")) {

                String[] projection = null;
                // mediaType selects the columns: 0 images, 1 audio, 2 video and 4 generic files.
                // Column 0 is the path each time. Audio and video also ask for a duration column.
                switch (mediaType) {
                    case 0:
                        projection = new String[] { MediaStore.Images.Media.DATA };
                        break;

                    case 1:
                        projection = new String[] { MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION };
                        break;

                    case 2:
                        projection = new String[] { MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION };
                        break;

                    case 4:
                        projection = new String[] { MediaStore.Files.FileColumns.DATA };
                        break;

                    default:
                        break;
                }

                if (projection != null) {
                    Cursor cursor = MyApplication.instance.getContentResolver().query(fileUri, projection, null, null, null);
                    if (cursor != null) {
                        try {
                            // Only the first row is read. An empty cursor adds nothing, and the
                            // finally block still closes it.
                            if (!cursor.moveToNext()) {
                                return;
                            }
                            String filePath = cursor.getString(0);
                            long duration = 0;
                            // A duration is read only when two columns were projected (audio or
                            // video). Images and files keep 0.
                            if (cursor.getColumnNames().length >= 2) {
                                duration = cursor.getLong(1);
                            }
                            addFilePath(filesList, filePath, duration);
                        } finally {
                            cursor.close();
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends the file at the path if it exists. A missing file shows a toast instead. A null or
     * empty path is dropped without notice.
     */
    private static void addFilePath(ArrayList<TransferFile> filesList, String filePath, long duration) {
        String realPath = filePath;

        if (!TextUtils.isEmpty(realPath)) {
            File file = new File(realPath);

            if (file.exists()) {
                TransferFile sharedFile = new TransferFile();
                sharedFile.name = file.getName();
                // Size is kept as the decimal byte count, e.g. a 2048-byte file gives "2048".
                sharedFile.size = String.valueOf(file.length());
                sharedFile.path = realPath;
                // A duration of 0 formats as "00:00".
                sharedFile.duration = DateUtils.formatElapsedTime(duration);

                filesList.add(sharedFile);
            } else {
                Toast.makeText(MyApplication.instance, realPath + MyApplication.instance.getString(R.string.no_such_file), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sets up the views, picks the starting mode, registers receivers and starts sharing at once
     * when the intent carries files.
     */
    protected void onCreate(Bundle savedInstanceState) {

        // The screen stays on while this window is visible, so peers can connect without the
        // display sleeping.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        // Application context used for the service check, preferences, toasts and Wi-Fi info, so
        // they do not hold the activity.
        appContext = getApplicationContext();

        // Acquired on every create. onDestroy releases it only when it is still held.
        HotspotManager.getInstance(this).multicastLock.acquire();

        hintText = (TextView) findViewById(R.id.text_connect_hint);

        wifiModeButton = (RadioButton) findViewById(R.id.button_wifi_mode);
        wifiModeButton.setOnClickListener(this);
        hotspotModeButton = (RadioButton) findViewById(R.id.button_hotspot_mode);
        hotspotModeButton.setOnClickListener(this);

        qrView = (ImageView) findViewById(R.id.image_qr);
        ((LinearLayout)findViewById(R.id.layout_access_address)).setOnClickListener(this);

        hintLayout = (LinearLayout) findViewById(R.id.layout_transfer_hint);
        contentLayout = (LinearLayout) findViewById(R.id.layout_content);

        loadingImage = (ImageView) findViewById(R.id.image_transfer_loading);
        statusText = (TextView) findViewById(R.id.text_access_hint);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);

        // SHARE_TYPE defaults to 1, which selects hotspot. Any other value asks for Wi-Fi mode but
        // falls back to hotspot when Wi-Fi is not connected.
        int shareType = preferences.getInt("SHARE_TYPE", 1);
        if (shareType == 1) {
            hotspotModeButton.setChecked(true);
        } else {
            if (WifiHelper.isWifiConnected(this)) {
                wifiModeButton.setChecked(true);
            } else {
                hotspotModeButton.setChecked(true);
            }
        }

        // Both mode buttons stay disabled until setModeEnabled(true) or updateHintState(true)
        // turns them on.
        hotspotModeButton.setEnabled(false);
        wifiModeButton.setEnabled(false);

        // The refresh and upload-success receivers are unregistered in onDestroy. The network
        // receiver is unregistered in onStop and registered again in onRestart.
        IntentFilter filter = new IntentFilter(AppConstants.ACTION_REFRESH_IP);
        serviceStateReceiver = new RefreshReceiver(this);
        uploadSuccessReceiver = new ToastReceiver(this);
        registerReceiver(serviceStateReceiver, filter);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(uploadSuccessReceiver, new IntentFilter("cn.m15.mimerix.upload_success"));

        // Must run before the check, since it resets shareContent and refills it from the current
        // intent.
        readIntentFiles();
        if (shareContent != null && shareContent.length() > 0) {
            applyModeLayout();

            showProgress(this, true);
            startShare();
        } else {
            // With nothing to share, the scroll content is hidden, the mode buttons stay off and a
            // toast explains why.
            hotspotModeButton.setEnabled(false);
            wifiModeButton.setEnabled(false);

            ((ScrollView) findViewById(R.id.layout_scroll_content)).setVisibility(View.GONE);

            Toast.makeText(appContext, getString(R.string.no_file_to_share), Toast.LENGTH_SHORT).show();
        }

        // Assigned here so it is non-null when onResume registers it, which always happens after
        // onCreate.
        shareStateReceiver = new TransferStartReceiver(this);
    }


    /**
     * true dismisses the progress dialog and enables both mode buttons. false shows the dialog
     * again and disables them. The hint visibility is passed in separately. showProgress must
     * already have created progressDialog.
     */
    void updateHintState(boolean isSharing, int hintVisibility) {

        if (isSharing) {
            progressDialog.dismiss();
        } else {
            progressDialog.show();
        }

        hintText.setVisibility(hintVisibility);

        wifiModeButton.setEnabled(isSharing);
        hotspotModeButton.setEnabled(isSharing);
    }


    /**
     * Encodes input as a square black-and-white QR bitmap 200dp wide. It returns null for null or
     * empty input and for an encoding failure. Example: at density 2.0 the side is (int)(200 * 2.0
     * + 0.5) = 400 px, so 160,000 pixels are filled.
     */
    Bitmap createQRImage(String input) {
        Bitmap bitmap = null;

        if (input != null && input.length() >= 1) {
            QRCodeWriter writer = new QRCodeWriter();

            try {
                float scale = getResources().getDisplayMetrics().density;
                int size = (int) (200 * scale + 0.5f);

                BitMatrix bitMatrix = writer.encode(input, BarcodeFormat.QR_CODE, size, size);
                int width = size;
                int height = size;

                // Row-major buffer indexed y * width + x. Set modules become opaque black and the
                // rest opaque white.
                int[] pixels = new int[width * height];

                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        if (bitMatrix.get(x, y)) {
                            pixels[y * width + x] = 0xff000000;
                        } else {
                            pixels[y * width + x] = 0xffffffff;
                        }
                    }
                }

                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }


    /**
     * Enabling the buttons hides the connect hint and disabling shows it, so the hint is visible
     * exactly while mode switching is blocked.
     */
    final void setModeEnabled(boolean enabled) {
        int visibility = enabled ? View.GONE : View.VISIBLE;

        hintText.setVisibility(visibility);

        wifiModeButton.setEnabled(enabled);
        hotspotModeButton.setEnabled(enabled);
    }


    /**
     * The counter in preferences is only raised on the first two calls. From the third call on,
     * the vote dialog is shown once if a network is connected, and is_show_vote_dialog then blocks
     * it for good. Example: stored 0 becomes 1, then 1 becomes 2, and at 2 the dialog appears and
     * the count stops changing.
     */
    final void maybeShowVoteDialog() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        int openAppCount = pref.getInt("http://192.168.43.1:9000", 0);
        if (openAppCount >= 2) {
            boolean isShow = pref.getBoolean("is_show_vote_dialog", false);
            if (!isShow && WifiHelper.isAnyNetworkConnected(this)) {
                LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.vote_dialog, (ViewGroup) findViewById(R.id.vote_dialog));
                FrameLayout googlePlayLayout = (FrameLayout) view.findViewById(R.id.layout_google_play);
                googlePlayLayout.setOnClickListener(this);
                Button mailButton = (Button) view.findViewById(R.id.button_mail);
                mailButton.setOnClickListener(this);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                voteDialog = builder.setView(view).show();
                // The flag is written right after showing, so the dialog never returns even if it
                // is dismissed without a choice.
                pref.edit().putBoolean("is_show_vote_dialog", true).apply();
            }
        } else {
            pref.edit().putInt("http://192.168.43.1:9000", ++openAppCount).apply();
        }
    }

    /**
     * Hotspot mode makes the toolbar transparent, drops the top padding and shows the hint layout.
     * Wi-Fi mode hides the hint and the spinner and pads the content below a coloured toolbar.
     * With neither button checked nothing changes.
     */
    private void applyModeLayout() {

        if (hotspotModeButton.isChecked()) {

            toolbar.setBackgroundResource(android.R.color.transparent);
            contentLayout.setPadding(0, 0, 0, 0);

            hintLayout.setVisibility(View.VISIBLE);
            if (!firstShow) {
                loadingImage.setVisibility(View.VISIBLE);

                Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.long_star_rotate);
                loadingImage.startAnimation(loadAnimation);
            }

            statusText.setText(R.string.hotspot_hint);
        } else if (wifiModeButton.isChecked()) {

            loadingImage.setVisibility(View.INVISIBLE);
            loadingImage.clearAnimation();

            toolbar.setBackgroundResource(R.color.bt_header_default);
            hintLayout.setVisibility(View.GONE);
            // Before the first layout pass the toolbar height is 0, so a 56dp fallback is used. At
            // density 3.0 that is (int)(56 * 3.0 + 0.5) = 168 px.
            int padding = toolbar.getHeight();
            if (padding == 0) {
                final float scale = getResources().getDisplayMetrics().density;
                padding = (int) (56 * scale + 0.5f);
            }
            contentLayout.setPadding(0, padding, 0, 0);

            statusText.setText(R.string.wifi_hint);
        }
    }

    /**
     * Stops and hides the spinner and all three circles first, so a repeated call restarts from a
     * clean state. It then runs the scale animation on the spinner. That animation's listener
     * receives the three circles and their three loaded animations.
     */
    final void playCircleAnimation() {

        CircleView circleView1 = (CircleView) findViewById(R.id.animate_small_circle);
        CircleView circleView2 = (CircleView) findViewById(R.id.animate_middle_circle);
        CircleView circleView3 = (CircleView) findViewById(R.id.animate_big_circle);

        loadingImage.clearAnimation();
        loadingImage.setVisibility(View.GONE);

        circleView1.clearAnimation();
        circleView2.clearAnimation();
        circleView3.clearAnimation();

        circleView1.setVisibility(View.GONE);
        circleView2.setVisibility(View.GONE);
        circleView3.setVisibility(View.GONE);

        Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.simple_scale);

        Animation loadAnimation1 = AnimationUtils.loadAnimation(this, R.anim.transparent_to_white_in_short_time);
        Animation loadAnimation2 = AnimationUtils.loadAnimation(this, R.anim.transparent_to_white_in_middle_time);
        Animation loadAnimation3 = AnimationUtils.loadAnimation(this, R.anim.transparent_to_white_in_long_time);

        loadAnimation.setAnimationListener(new AnimationChainListener(this, circleView1, circleView2, circleView3, loadAnimation1, loadAnimation2, loadAnimation3));

        loadingImage.startAnimation(loadAnimation);
    }


    /**
     * Colours the checked mode's button white and the other grey, and switches manager to that
     * mode: ensureHotspot for hotspot, resetAp for Wi-Fi. It then sets the hint and starts a new
     * WifiCheckThread. Each call starts another thread, including repeated mode clicks.
     */
    @SuppressLint("NewApi")
    private void startShare() {

        // Stays empty when neither button is checked, and the check thread still starts.
        String text = "";
        if (hotspotModeButton.isChecked()) {
            text = getResources().getString(R.string.connect_hotspot_hint);
            hotspotModeButton.setTextColor(getResources().getColor(R.color.white));
            wifiModeButton.setTextColor(getResources().getColor(R.color.gray_4d4d4d));
            manager.ensureHotspot();
        } else if (wifiModeButton.isChecked()) {
            text = getResources().getString(R.string.connect_wifi_hint);
            wifiModeButton.setTextColor(getResources().getColor(R.color.white));
            hotspotModeButton.setTextColor(getResources().getColor(R.color.gray_4d4d4d));
            manager.resetAp();
        }

        hintText.setText(text);

        WifiCheckThread wifiCheckThread = new WifiCheckThread(this);
        wifiCheckThread.start();
    }


    final void refreshAddress() {
        String tempName;
        String address;

        if (hotspotModeButton.isChecked()) {
            tempName = manager.getApName();

            address = AppConstants.hotspotServer();
        } else {
            tempName = WifiHelper.getConnectionInfo(appContext).getSSID().replaceAll("\"", "");

            address = "http://" + WifiHelper.intToIpAddress(WifiHelper.getConnectionInfo(appContext).getIpAddress()) + ":"
                    + "9000";
        }

        wifiName = tempName;
        TextView ssidText = (TextView) findViewById(R.id.text_wifi_name);
        ssidText.setText(wifiName);
        TextView addressText = (TextView) findViewById(R.id.text_access_address);
        addressText.setText(address);
    }


    /**
     * Releases the multicast lock only if still held. It then unregisters the two receivers
     * registered in onCreate and nulls them, so a repeated pass skips them.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        WifiManager.MulticastLock multicastLock = HotspotManager.getInstance(this).multicastLock;
        if (multicastLock.isHeld()) {
            multicastLock.release();
        }

        if (serviceStateReceiver != null) {
            unregisterReceiver(serviceStateReceiver);

            serviceStateReceiver = null;
        }

        if (uploadSuccessReceiver != null) {
            unregisterReceiver(uploadSuccessReceiver);
            uploadSuccessReceiver = null;
        }
    }

    /**
     * setIntent comes first because readIntentFiles reads getIntent(). A bring_to_front action
     * only raises the screen and leaves the current share as it is. Unlike onCreate, this path
     * does not call applyModeLayout.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        if (!"bring_to_front".equals(intent.getAction())) {

            readIntentFiles();
            if (shareContent != null && shareContent.length() > 0) {
                showProgress(this, true);
                startShare();
            } else {
                hotspotModeButton.setEnabled(false);
                wifiModeButton.setEnabled(false);

                ((ScrollView) findViewById(R.id.layout_scroll_content)).setVisibility(View.GONE);

                Toast.makeText(appContext, getString(R.string.no_file_to_share), Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Paired with the registration in onResume, so transfer-start broadcasts reach this screen
        // only while it is in the foreground.
        unregisterReceiver(shareStateReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        registerReceiver(shareStateReceiver, new IntentFilter(AppConstants.ACTION_TRANSFER_START));
    }


    /**
     * SEND and SEND_MULTIPLE streams become TransferFile entries. Each entry gets a media category
     * from its name's MIME type, and the list is wrapped in JSON under a generated group name. Any
     * other action takes the transfer_files extra as given. shareContent stays null when no file
     * resolves.
     */
    private void readIntentFiles() {

        shareContent = null;

        Intent intent = getIntent();
        String action = intent.getAction();

        if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) {

            int mediaType = FileUtils.getMediaTypeFromMime(intent.getType());

            ArrayList<TransferFile> filesList = new ArrayList<TransferFile>();

            // From API 16 only ClipData is read. Older versions try EXTRA_STREAM as a single Uri
            // first and as a Uri list otherwise.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    int itemCount = clipData.getItemCount();
                    for (int i = 0; i < itemCount; i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        Uri fileUri = item.getUri();
                        addUriFiles(filesList, mediaType, fileUri);
                    }
                }
            } else {
                Uri fileUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                ArrayList<Uri> fileUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

                if (fileUri != null) {
                    addUriFiles(filesList, mediaType, fileUri);
                } else if (fileUris != null) {
                    for (Uri uri : fileUris) {
                        addUriFiles(filesList, mediaType, uri);
                    }
                }
            }

            String groupName = "";
            for (TransferFile sharedFile : filesList) {
                sharedFile.type = FileUtils.getMediaCategory(FileUtils.getMimeType(sharedFile.name));
            }
            if (filesList.size() > 0) {
                groupName = TransferFileJson.getGroupName(this, 4);
                shareContent = TransferFileJson.toJson(groupName, filesList);
            }

            // Runs for every SEND or SEND_MULTIPLE intent, even when no file resolved and
            // filesList is empty.
            ConversationDao.applyTransferBatch(this, true, filesList, null);
        } else {
            shareContent = intent.getStringExtra("transfer_files");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Back to true, so applyModeLayout skips the spinner until something sets it false again.
        firstShow = true;
        // Registered in onCreate and again in onRestart. unregisterReceiver throws
        // IllegalArgumentException when the receiver is no longer registered.
        try {
            unregisterReceiver(networkReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * One listener serves the two mode buttons, the address layout and the vote dialog's mail and
     * store views, told apart by view id.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == hotspotModeButton.getId() || view.getId() == wifiModeButton.getId()) {
            // A mode click locks both buttons, re-applies the layout and restarts sharing in the
            // mode just checked. The buttons stay locked until setModeEnabled(true) or
            // updateHintState(true) runs.
            setModeEnabled(false);

            applyModeLayout();
            showProgress(this, true);
            startShare();
        } else if (view.getId() == R.id.layout_access_address) {
            TextView tagWifiName = (TextView) findViewById(R.id.tag_wifi_name);
            TextView wifiName = (TextView) findViewById(R.id.text_wifi_name);
            TextView tagAddress = (TextView) findViewById(R.id.tag_access_address);
            TextView accessAddress = (TextView) findViewById(R.id.text_access_address);

            // The four labels and values are joined with CRLF in this order: SSID label, SSID,
            // address label, address.
            String shareText = tagWifiName.getText() + "\r\n" + wifiName.getText() + "\r\n" + tagAddress.getText() + "\r\n" + accessAddress.getText();

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.need_connect_wifi));
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(Intent.createChooser(intent, ""));
        } else if (view.getId() == R.id.button_mail) {
            voteDialog.dismiss();
            Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@mail.example", null));
            // A mail chooser opens only when some app handles mailto. Otherwise a toast asks the
            // user to install one.
            if (mailIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(Intent.createChooser(mailIntent, ""));
            } else {
                Toast.makeText(this, R.string.install_email_app, Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.layout_google_play) {
            voteDialog.dismiss();
            openAppStore(false);
        }
    }
}
