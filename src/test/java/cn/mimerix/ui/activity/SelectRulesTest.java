/*
 * Checks the selection rules of the launcher's picker screen. Each test calls launch() or builds
 * SelectActivity itself, moves between tabs with page(n), waits for an adapter view with list(...)
 * and taps rows with tap(...). It then checks the shared map MyApplication.instance.selectedFiles,
 * the static selectAllItem and currentFragment on SelectActivity, and the latest toast. The map
 * and those statics are shared by every screen, so the assertions read them directly rather than
 * through the views. The video-tab tests wait for the scanPath preference before relaunching, so
 * that the tabs they use are built after the first scan has stored its paths.
 */
package cn.mimerix.ui.activity;

import static cn.mimerix.ui.activity.Phone.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.m15.mimerix.MyApplication;
import cn.m15.mimerix.R;
import cn.m15.mimerix.entry.TransferFile;
import cn.m15.mimerix.utils.StorageUtil;
import unnamed.BaseTransferFragment;
import unnamed.BucketGridFragment;
import unnamed.BucketListFragment;
import unnamed.ImageFolderFragment;

/** The rules, branches and error paths the launcher's jobs rest on. */
public class SelectRulesTest extends LauncherTestBase {

    @Test
    public void noTabSelectsPastAThousandFiles() throws Exception {
        // The installed app is kept so that the apps tab has a row to try once the cap is reached.
        File app = installApp("org.example.atlas", "atlas");
        launch();
        // Fills the shared selection with exactly 1000 entries keyed by made-up paths, so every
        // later tap is one past the cap; no real file backs these entries.
        for (int i = 0; i < 1000; i++) {
            TransferFile file = new TransferFile();
            file.path = "/picked/" + i;
            MyApplication.instance.selectedFiles.put(file.path, file);
        }
        BucketGridFragment albums = page(0);
        // Opens the first album, then taps its first photo; the tap must be refused, so the check
        // mark stays GONE and the cap toast is shown.
        tap(list(albums, R.id.root, 2), 0);
        View image = tap(list(albums.getChildFragmentManager().findFragmentById(R.id.photo_area), R.id.folder_grid, 2), 0);
        assertFalse(selected(camera1));
        assertEquals(View.GONE, image.findViewById(R.id.chk_mark).getVisibility());
        assertEquals(activity.getString(R.string.promp_selected_count_reach_highest), ShadowToast.getTextOfLatestToast());

        // The audio tab refuses its first song too; no toast is checked here.
        tap(list(page(2), R.id.audio_list, 1), 0);
        assertFalse(selected(song));
        // The toast is reset so the next check proves that the apps tab shows its own
        // max_file_count message, not the one left from the album.
        ShadowToast.reset();
        View row = tap(list(page(3), R.id.grid, 2), 0);
        assertFalse(selected(app));
        assertEquals(activity.getString(R.string.max_file_count), ShadowToast.getTextOfLatestToast());
        // getCreatedFromResId tells which resource the check drawable came from; it must still be
        // the unchecked icon.
        assertEquals(R.drawable.btn_shortcut_uncheck, shadowOf(((ImageView) row.findViewById(R.id.select_check)).getDrawable()).getCreatedFromResId());
        // The bar still reads 1000, so none of the three refused taps changed the map.
        assertEquals("1000 selected", barText());
    }

    @Test
    public void selectAllTickFollowsTheTabShown() throws Exception {
        installApp("org.example.atlas", "atlas");
        launch();
        // Waits until the apps grid has listed its rows, so select-all has something to tick.
        list(page(3), R.id.grid, 2);
        selectAll();
        assertTrue(SelectActivity.selectAllItem.isChecked());
        // The tick is one static menu item shared by all tabs and recomputed on each switch: it is
        // off on the audio tab, where nothing is picked, and on again back on the apps tab.
        page(2);
        assertFalse(SelectActivity.selectAllItem.isChecked());
        page(3);
        assertTrue(SelectActivity.selectAllItem.isChecked());
        // Select-all on the apps tab must not reach into the audio tab.
        assertFalse(selected(song));

        // inside an open album, after a trip to another tab, select-all still works on that album
        BucketGridFragment albums = page(0);
        tap(list(albums, R.id.root, 2), 0);
        list(albums.getChildFragmentManager().findFragmentById(R.id.photo_area), R.id.folder_grid, 2);
        // Tab 4 hides the menu item altogether; returning to tab 0 must bring back the open album,
        // not the album list.
        page(4);
        assertFalse(SelectActivity.selectAllItem.isVisible());
        page(0);
        assertTrue(SelectActivity.currentFragment instanceof ImageFolderFragment);
        assertFalse(SelectActivity.selectAllItem.isChecked());
        selectAll();
        assertTrue(selected(camera1, camera2));
        assertTrue(SelectActivity.selectAllItem.isChecked());
        // The count includes the earlier apps-tab picks as well as the album's photos, so the
        // album's select-all added to the map rather than replacing it.
        assertEquals(4, MyApplication.instance.selectedFiles.size());
    }

    @Test
    public void backClosesTheDrawerLeavesTheAlbumThenExitsOnASecondPress() throws Exception {
        launch();
        // Opens the first album and picks a photo, so there is one album level to back out of.
        tap(list(page(0), R.id.root, 2), 0);
        tap(list(((BucketGridFragment) page(0)).getChildFragmentManager().findFragmentById(R.id.photo_area), R.id.folder_grid, 2), 0);
        // frames() lets the drawer settle before and after back is pressed.
        activity.drawerLayout.openDrawer(Gravity.START);
        frames();
        // The first back only closes the drawer; the album stays current.
        activity.onBackPressed();
        frames();
        assertFalse(activity.drawerOpen);
        assertTrue(SelectActivity.currentFragment instanceof ImageFolderFragment);

        // The second back leaves the album. It is polled because the fragment swap is posted, and
        // imageStackDepth must return to 0.
        activity.onBackPressed();
        until(() -> SelectActivity.currentFragment instanceof BucketGridFragment);
        assertEquals(0, BaseTransferFragment.imageStackDepth);
        // At the top level the third back only warns with press_back. The fourth finishes the
        // activity, which also empties the shared selection and sends the stopapp broadcast as the
        // first one recorded.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.press_back), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(MyApplication.instance.selectedFiles.isEmpty());
        assertEquals("cn.m15.mimerix.stopapp", shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void sendingNothingOnlyToasts() throws Exception {
        launch();
        AdapterView rows = list(page(2), R.id.audio_list, 1);
        // The same song tapped twice is selected and then deselected, so the send button sees an
        // empty selection.
        tap(rows, 0);
        tap(rows, 0);
        activity.findViewById(R.id.selection_countDesc).performClick();
        assertEquals(activity.getString(R.string.no_selection), ShadowToast.getTextOfLatestToast());
        // No activity starts: with nothing selected, the share screen is never opened.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptyHotspotNameIsRefusedAndTheDialogStaysOpenUntilCancel() throws Exception {
        launch();
        activity.findViewById(R.id.ap_name).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ap_name_editview)).setText("   ");
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // A condition that already holds, used only to let posted work run before the assertions.
        until(() -> true);
        assertEquals(activity.getString(R.string.input_empty_ssid), ShadowToast.getTextOfLatestToast());
        // The dialog is still attached and nothing was saved; the label keeps its default,
        // Build.MANUFACTURER.
        assertTrue(dialog.getWindow().getDecorView().isAttachedToWindow());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("ap_name"));
        assertEquals(Build.MANUFACTURER, ((android.widget.TextView) activity.findViewById(R.id.ap_name)).getText().toString());

        // Cancel is the only way out here; afterwards the dialog is detached.
        dialog.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        until(() -> true);
        assertFalse(dialog.getWindow().getDecorView().isAttachedToWindow());
    }

    @Test
    public void aScreenRecreatedAfterTheFirstScanKeepsItsVideoTab() throws Exception {
        // The folder carries a .nomedia marker, which by Android convention keeps it out of media
        // scanning.
        Phone.file("Movies/Instagram/.nomedia", "");
        Phone.file("Movies/Instagram/reel.mp4", "a reel");
        ActivityController<SelectActivity> controller = Robolectric.buildActivity(SelectActivity.class).setup();
        activity = controller.get();
        // Waits until the first scan has written pathSet to the scanPath preferences; recreating
        // before that would not cover a screen built after the scan.
        until(() -> activity.getSharedPreferences("scanPath", Context.MODE_PRIVATE).contains("pathSet"));
        controller.recreate();
        activity = controller.get();
        // Waits for the recreated activity's menu before its tabs are used.
        until(() -> SelectActivity.selectAllItem != null);
        // The video tab of the new screen still lists the single clip, and tapping it selects it.
        AdapterView grid = list(page(1), R.id.grid_view, 1);
        tap(grid, 0);
        assertTrue(selected(clip));
    }

    @Test
    public void aVideoBucketIsTickedOnlyWhenAllOfItsOwnVideosArePicked() throws Exception {
        // The first bucket holds one video. It is picked inside the bucket, then left with back,
        // and the wait ensures the child fragment is gone.
        BucketListFragment buckets = videoTabWithAFolderOfTwoReels();
        AdapterView grid = list(buckets, R.id.dir_grid_view, 2);
        tap(grid, 0);
        tap(list(buckets.getChildFragmentManager().findFragmentById(R.id.fragment_container), R.id.grid_view, 1), 0);
        activity.onBackPressed();
        until(() -> buckets.getChildFragmentManager().findFragmentById(R.id.fragment_container) == null);
        // The second bucket holds the two reels. Picking one of them leaves the tick off and
        // picking both turns it on, so videos chosen in the other bucket never count toward this
        // one.
        tap(grid, 1);
        AdapterView reels = list(buckets.getChildFragmentManager().findFragmentById(R.id.fragment_container), R.id.grid_view, 2);
        tap(reels, 0);
        assertFalse(SelectActivity.selectAllItem.isChecked());
        tap(reels, 1);
        assertTrue(SelectActivity.selectAllItem.isChecked());
    }

    @Test
    public void theDefaultCameraFolderIsListedOnceWhetherAVolumeHoldsItOrNot() {
        Context context = RuntimeEnvironment.getApplication();
        // The default camera folder under primary external storage, built the same way the
        // expected path must look.
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        String camera = new File(dcim, "Camera").getAbsolutePath();
        StorageManager storage = context.getSystemService(StorageManager.class);
        // A mounted volume at /storage/card: its DCIM/Camera must be listed, while the default
        // camera path appears exactly once.
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("card", new File("/storage/card"), "card",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
        List<String> paths = Arrays.asList(StorageUtil.getCameraPaths(context));
        assertTrue(paths.contains("/storage/card/DCIM/Camera"));
        assertEquals(1, Collections.frequency(paths, camera));
        // A volume whose root is the parent of DCIM, that is, the primary storage itself; the
        // default path must still not be listed twice.
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary", dcim.getParentFile(), "primary",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
        assertEquals(1, Collections.frequency(Arrays.asList(StorageUtil.getCameraPaths(context)), camera));
    }

    @Test
    public void aBucketsSelectAllCountsAVideoPickedBeforeOnlyOnce() throws Exception {
        BucketListFragment buckets = videoTabWithAFolderOfTwoReels();
        // Opens the two-reel bucket and picks its first reel by hand before select-all.
        tap(list(buckets, R.id.dir_grid_view, 2), 1);
        tap(list(buckets.getChildFragmentManager().findFragmentById(R.id.fragment_container), R.id.grid_view, 2), 0);
        selectAll();
        // Select-all adds only the second reel: 2 entries in the map and 2 counted for type 1, not
        // 3.
        assertEquals(2, MyApplication.instance.selectedFiles.size());
        assertEquals(2, BaseTransferFragment.countForType(1));
    }

    /** The videos tab once it shows a scanned folder of two reels. */
    private BucketListFragment videoTabWithAFolderOfTwoReels() throws Exception {
        Phone.file("Movies/Instagram/.nomedia", "");
        Phone.file("Movies/Instagram/reel.mp4", "a reel");
        Phone.file("Movies/Instagram/reel2.mp4", "another reel");
        launch();
        // Launched twice: the first run scans and stores pathSet, and the second builds its tabs
        // after that, so page(1) lists the folder.
        until(() -> activity.getSharedPreferences("scanPath", Context.MODE_PRIVATE).contains("pathSet"));
        launch();
        BucketListFragment buckets = page(1);
        return buckets;
    }
}
