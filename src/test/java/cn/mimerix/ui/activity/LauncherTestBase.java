/*
 * Base for launcher tests. Before each test it resets the launcher's static state as a new process
 * would, sets up a phone with storage, media index, device id and Wi-Fi, and writes a few files to
 * storage. The helpers then launch SelectActivity, switch pager pages, wait for lists to lay out,
 * tap rows, select all, open drawer rows and draw frames. They all work through Phone.until, which
 * keeps the main looper and worker threads moving until a condition holds. Subclasses drive the
 * shared activity field these helpers set.
 */
package cn.mimerix.ui.activity;

import static cn.mimerix.ui.activity.Phone.until;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

import cn.m15.mimerix.MyApplication;
import cn.m15.mimerix.R;
import unnamed.BaseTransferFragment;
import unnamed.HotspotManager;

/** A phone with a few files on its storage, and what a user does on the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public abstract class LauncherTestBase {
    /**
     * Set by launch, and read by the helpers that need the running activity.
     */
    SelectActivity activity;
    File camera1;
    File camera2;
    File song;
    File clip;
    File note;

    @Before
    public void phone() throws Exception {
        // a new process: the launcher's static state starts empty
        SelectActivity.scanPaths = null;
        SelectActivity.currentFragment = null;
        BaseTransferFragment.imageStackDepth = BaseTransferFragment.videoStackDepth = 0;
        BaseTransferFragment.clearSelection();
        // Clearing a map's keySet also clears the map, so the bucket-size and selected-count maps
        // are emptied too.
        for (java.util.Collection c : Arrays.asList(BaseTransferFragment.fullImageBuckets, BaseTransferFragment.fullVideoBuckets,
                BaseTransferFragment.imageBucketSizes.keySet(), BaseTransferFragment.selectedImageCounts.keySet(),
                BaseTransferFragment.selectedVideoCounts.keySet(), BaseTransferFragment.videoBucketSizes.keySet())) {
            c.clear();
        }
        // Reflection clears HotspotManager's private static instance, so the next use creates a
        // new one.
        java.lang.reflect.Field hotspot = HotspotManager.class.getDeclaredField("instance");
        hotspot.setAccessible(true);
        hotspot.set(null, null);
        // Must run before the first activity is built.
        Phone.setUp("356938035643809");
        camera1 = Phone.image("DCIM/Camera/a.png");
        camera2 = Phone.image("DCIM/Camera/b.png");
        // By Android convention a .nomedia file marks its folder for media scanners to skip;
        // map.png sits beside it and is not kept in a field.
        Phone.file("Download/.nomedia", "");
        Phone.image("Download/map.png");
        song = Phone.file("Music/song.mp3", "not really music");
        clip = Phone.file("Movies/clip.mp4", "not really a film");
        note = Phone.file("Documents/note.txt", "hello");
    }

    SelectActivity launch() throws Exception {
        activity = Robolectric.buildActivity(SelectActivity.class).setup().get();
        // The launcher stores its select-all menu item in a static field once the menu is created;
        // waiting for it means the first screen is ready.
        until(() -> SelectActivity.selectAllItem != null);
        return activity;
    }

    @SuppressWarnings("unchecked")
    <T extends Fragment> T page(int position) throws Exception {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(position);
        // A condition that is already true just idles the main looper once, running whatever the
        // page switch posted.
        until(() -> true);
        // FragmentPagerAdapter tags its fragments as android:switcher:<pager id>:<position>.
        return (T) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    static AdapterView list(Fragment fragment, int id, int rows) throws Exception {
        AdapterView list = (AdapterView) fragment.getView().findViewById(id);
        // Waits until all rows are laid out as children, since tap reads them with getChildAt.
        until(() -> list.getAdapter() != null && list.getCount() == rows && list.getChildCount() == rows);
        return list;
    }

    static View tap(AdapterView list, int position) throws Exception {
        View row = list.getChildAt(position);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        until(() -> true);
        return row;
    }

    void selectAll() throws Exception {
        // Calls the menu handler directly, then waits until the item is enabled again, which marks
        // the end of the select-all work.
        activity.onOptionsItemSelected(SelectActivity.selectAllItem);
        until(() -> SelectActivity.selectAllItem.isEnabled());
        until(() -> true);
    }

    static boolean selected(File... files) {
        for (File file : files) {
            // The selection map is keyed by absolute path. An empty argument list returns true.
            if (!MyApplication.instance.selectedFiles.containsKey(file.getAbsolutePath())) {
                return false;
            }
        }
        return true;
    }

    String barText() {
        return ((TextView) activity.findViewById(R.id.selection_countDesc)).getText().toString();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static File installApp(String packageName, String label) throws Exception {
        // The apk file holds plain text; it is only needed as a file path for the installed
        // package.
        File apk = Phone.file("apks/" + packageName + ".apk", "an app of " + label);
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // A launcher MAIN intent resolving to <package>.Main makes the installed app show up as
        // launchable.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(main, launcher);
        return apk;
    }

    /** Opens the drawer with the toolbar's button and taps a row. */
    void pick(int row) throws Exception {
        // Clicks every ImageButton in the toolbar; the drawer toggle is one of them.
        for (int i = 0; i < activity.toolbar.getChildCount(); i++) {
            if (activity.toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                activity.toolbar.getChildAt(i).performClick();
            }
        }
        frames();
        assertTrue(activity.drawerOpen);
        ListView rows = (ListView) activity.findViewById(R.id.drawer_list);
        // getChildAt(row) works only once the drawer list has been laid out by the frames above.
        rows.performItemClick(rows.getChildAt(row), row, row);
        frames();
        assertFalse(activity.drawerOpen);
    }

    /** Robolectric draws no frames by itself: draw the screen for a second, as the phone does. */
    void frames() {
        // A 1x1 canvas is enough; drawing only has to advance animations, and 60 frames of 16 ms
        // come to about one second.
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }
}
