/*
 * Runs the whole app in an emulated phone and saves screenshots, as a manual start command rather
 * than a test. It copies a host folder into the phone's storage, sets the device ID, and launches
 * whatever activity the manifest names as launcher. It saves a PNG of each of the five pager tabs
 * under target/start. If paths are given, it picks them in the file list, follows the share screen
 * and the service it starts, and saves both screens. Finally it keeps the phone running for the
 * requested number of seconds so the server can be reached from this machine.
 */
package cn.mimerix.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import cn.m15.mimerix.MimeRixService;
import cn.m15.mimerix.R;
import cn.m15.mimerix.entry.FileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.stream.Stream;

/**
 * The README's start command, not part of the test run (its name doesn't end in Test):
 * mvn test -Dtest=StartApp [-Dmimerix.files=DIR] [-Dmimerix.deviceId=ID] [-Dmimerix.share=PATH,...]
 * [-Dmimerix.wait=SECONDS]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // With no mimerix.files property the folder is MimeRix in the user's home directory.
        File files = new File(System.getProperty("mimerix.files", System.getProperty("user.home") + "/MimeRix"));
        // The copy is done before the launcher activity is built, so the file list reads the
        // copied files on its first load.
        copy(files.toPath(), Phone.storage().toPath());
        Phone.setUp(System.getProperty("mimerix.deviceId", "356938035643809"));
        // the share screen's hotspot address points at this machine
        System.setProperty("mimerix.hotspot.server", System.getProperty("mimerix.hotspot.server", "http://127.0.0.1:9000"));

        // the launcher activity, as the manifest names it
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class comes from the launch intent's component, so this needs the manifest to
        // declare a launcher activity. setup() takes it through create, start and resume, so its
        // views are laid out for shoot.
        Activity select = (Activity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // The directory is relative to the working directory; mkdirs does nothing if it already
        // exists.
        File dir = new File("target/start");
        dir.mkdirs();
        ViewPager pager = (ViewPager) select.findViewById(R.id.pager);
        // Tabs 0 to 4 are shown in turn. Passing false jumps straight to the page, so the
        // screenshot catches no half-finished scroll.
        for (int tab = 0; tab < 5; tab++) {
            pager.setCurrentItem(tab, false);
            // The argument is in milliseconds, as the conversion of mimerix.wait further down
            // shows.
            Phone.run(2000);
            System.out.println("MimeRix: tab " + tab + " saved to " + shoot(select, new File(dir, "tab" + tab + ".png")).getAbsolutePath());
        }
        // An empty or unset property skips the whole selection and share step.
        String share = System.getProperty("mimerix.share", "");
        if (!share.isEmpty()) {
            // the user picks those files in the Files tab and taps send; the phone opens the share screen
            for (String name : share.split(",")) {
                // Each path is walked one segment at a time. For example, "DCIM/a.jpg" taps the
                // DCIM row and then the a.jpg row inside it.
                for (String part : name.trim().split("/")) {
                    tapRow(select, part);
                }
                // This climbs back with ".." until the shown path is no longer than the storage
                // root's, so the next name is looked up from the root again.
                while (((TextView) select.findViewById(R.id.current_path)).getText().length() > Phone.storage().getPath().length()) {
                    tapRow(select, "..");
                }
            }
            Phone.run(500);
            System.out.println("MimeRix: selection saved to " + shoot(select, new File(dir, "selected.png")).getAbsolutePath());
            select.findViewById(R.id.selection_clear).performClick();
            // The click is expected to start the share screen; its intent is taken from the
            // application's started-activity queue and is null if nothing was started.
            Intent shareScreen = shadowOf(select).getNextStartedActivity();
            // This is set before the share screen is built, so its animation frames are spaced 16
            // ms apart.
            ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
            Activity guide = Robolectric.buildActivity(TransferGuideActivity.class, shareScreen).setup().get();
            Intent service;
            // This polls for up to 40 s of wall time, in 200 ms steps, for the share screen to
            // start a service.
            long end = System.currentTimeMillis() + 40000;
            while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) == null
                    && System.currentTimeMillis() < end) {
                Phone.run(200);
            }
            if (service != null) {
                // Robolectric does not run a started service by itself, so it is built and given
                // one start command: flags 0, start ID 1.
                Robolectric.buildService(MimeRixService.class, service).create().startCommand(0, 1);
            }
            Phone.run(1000);
            System.out.println("MimeRix: share screen saved to " + shoot(guide, new File(dir, "share.png")).getAbsolutePath());
            System.out.println("MimeRix: " + (service != null ? "sharing on http://127.0.0.1:9000/" : "the share screen started no sharing"));
        }
        // The default of 0 ends the run at once.
        long wait = Long.getLong("mimerix.wait", 0);
        System.out.println("MimeRix: running for " + wait + " s (-Dmimerix.wait)");
        Phone.run(wait * 1000);
    }

    /**
     * Scans the current list for the first row whose FileInfo name equals name exactly and clicks
     * it through a freshly built row view. If nothing matches, it only prints a note, and the
     * directory stays where it was.
     */
    private static void tapRow(Activity select, String name) throws Exception {
        ListView rows = (ListView) select.findViewById(R.id.file_list);
        for (int i = 0; i < rows.getCount(); i++) {
            if (name.equals(((FileInfo) rows.getItemAtPosition(i)).name)) {
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
                Phone.run(100);
                return;
            }
        }
        System.out.println("MimeRix: no " + name + " in " + ((TextView) select.findViewById(R.id.current_path)).getText());
    }

    /**
     * Draws the decor view into an ARGB_8888 bitmap of its laid-out size and writes it as a PNG. A
     * zero width or height makes createBitmap throw, so the activity must already be set up. The
     * file is returned so callers can print its path.
     */
    static File shoot(Activity activity, File png) throws Exception {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    private static void copy(Path from, Path to) throws Exception {
        // A missing folder is not an error: the phone simply starts with empty storage.
        if (!Files.isDirectory(from)) {
            System.out.println("MimeRix: no folder " + from + ", the phone's storage starts empty");
            return;
        }
        // Files.walk visits a directory before its contents, so every target directory exists
        // before a file is copied into it. The root itself relativizes to an empty path and so
        // maps onto the target root.
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                // Resolving the relative path as a string lets the source and target belong to
                // different file systems.
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
