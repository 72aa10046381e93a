/*
 * Sets up the test device's side: a mounted primary storage volume, the media index provider, a
 * device id and a connected Wi-Fi with SSID HomeWifi on the loopback address. It also writes image
 * or text files under external storage. until and run let real time pass for worker threads while
 * advancing the main looper, so asynchronous app work completes between assertions. setUp must run
 * before the first activity is built.
 */
package cn.mimerix.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.telephony.TelephonyManager;

import com.android.providers.media.MediaIndexProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What a phone gives the app (its storage volume and media index, a device id, Wi-Fi), and time. */
public final class Phone {
    /**
     * Only static helpers; no instances.
     */
    private Phone() {
    }

    public static File storage() {
        return Environment.getExternalStorageDirectory();
    }

    /** Call before the app's first screen starts. */
    public static void setUp(String deviceId) {
        Context app = RuntimeEnvironment.getApplication();
        storage().mkdirs();
        // The volume is primary, emulated and mounted, so storage queries find the same folder the
        // file helpers write to.
        shadowOf((StorageManager) app.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(
                new StorageVolumeBuilder("primary", storage(), "Internal storage", Process.myUserHandle(),
                        Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The media index provider is registered under the authority "media".
        Robolectric.setupContentProvider(MediaIndexProvider.class, "media");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(deviceId);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is enabled and reports a connection to HomeWifi with the loopback address as its
        // IP.
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeWifi");
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(wifi).setConnectionInfo(info);
    }

    public static File image(String path) throws IOException {
        File file = new File(storage(), path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // Writes an 8x8 PNG so image decoding succeeds.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    public static File file(String path, String text) throws IOException {
        File file = new File(storage(), path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // Text is written as UTF-8 bytes; empty text gives a zero-length file.
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }

    /** Lets the main thread and the app's workers run until the condition holds (at most 30 s). */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        // Idling once first lets a condition that only needs pending main-thread work pass without
        // any sleep.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            // Fails with this message once 30 s of wall time have passed.
            assertTrue("still waiting after 30 s", System.currentTimeMillis() < end);
            step();
        }
    }

    /** Lets the main thread and the app's workers run for that long. */
    public static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Unlike until, this always runs the full time, with no condition to stop early.
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    private static void step() throws InterruptedException {
        // The real sleep gives background threads time to run; idleFor then moves the main
        // looper's clock 20 ms and runs whatever became due.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }
}
