/*
 * Covers the launcher screen tab by tab over files placed on emulated storage. Each test launches
 * SelectActivity, gets a tab's adapter view with an expected row count, taps rows or the
 * select-all item, and checks MyApplication.instance.selectedFiles. That map is shared by every
 * tab and by the selection bar. Setup, navigation and waiting come from LauncherTestBase (launch,
 * page, list, tap, selected, selectAll, barText, pick) and Phone (file, until). pickOneThenAll
 * holds the check that the plain list tabs share. Back presses from album and bucket levels are
 * checked against SelectActivity's static currentFragment and selectAllItem.
 */
package cn.mimerix.ui.activity;

import static cn.mimerix.ui.activity.Phone.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import cn.m15.mimerix.MyApplication;
import cn.m15.mimerix.R;
import cn.m15.mimerix.database.ConversationColumns;
import unnamed.BucketGridFragment;
import unnamed.BucketListFragment;
import unnamed.HotspotManager;
import unnamed.ImageFolderFragment;
import unnamed.MediaGridFragment;

/** The launcher's jobs (issue 3), each as a user does it on files put on the phone's storage. */
public class SelectActivityTest extends LauncherTestBase {

    @Test
    public void startShowsHotspotNameTabsDrawerAndButtons() throws Exception {
        launch();
        assertEquals("MimeRix", activity.toolbar.getTitle().toString());
        // With no stored name, the hotspot name shown is the device manufacturer.
        assertEquals(Build.MANUFACTURER, ((TextView) activity.findViewById(R.id.ap_name)).getText().toString());
        // Child 0 of the tab strip is the row that holds one text view per tab.
        LinearLayout tabs = (LinearLayout) ((android.view.ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        String[] titles = new String[tabs.getChildCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = ((TextView) tabs.getChildAt(i)).getText().toString();
        }
        assertEquals(Arrays.asList("Images", "Videos", "Audio", "Apps", "Files"), Arrays.asList(titles));
        tabs.getChildAt(2).performClick();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        // Six drawer rows, matching the six entries in drawerRowsLeadWhereTheirNamesSay.
        assertEquals(6, ((ListView) activity.findViewById(R.id.drawer_list)).getCount());

        activity.findViewById(R.id.link_net).performClick();
        assertEquals(LinkActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The scan starts for a result with REQUEST_CONNECT_DEVICES, so the decoded code returns
        // to SelectActivity.
        activity.findViewById(R.id.capture_two_dimensional_code).performClick();
        assertEquals(SelectActivity.REQUEST_CONNECT_DEVICES,
                shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void imagesAlbumsOpenSelectSelectAllAndBack() throws Exception {
        launch();
        BucketGridFragment albums = page(0);
        // Two albums, ordered Camera then Download.
        AdapterView grid = list(albums, R.id.root, 2);
        assertEquals("Camera", text(grid.getChildAt(0), R.id.title));
        // Camera holds camera1 and camera2.
        assertEquals("2", text(grid.getChildAt(0), R.id.count));
        assertEquals("Download", text(grid.getChildAt(1), R.id.title));
        assertEquals("1", text(grid.getChildAt(1), R.id.count));

        // Tapping an album opens its images as a child fragment in photo_area, which back removes
        // again.
        tap(grid, 0);
        ImageFolderFragment folder = (ImageFolderFragment) albums.getChildFragmentManager().findFragmentById(R.id.photo_area);
        AdapterView images = list(folder, R.id.folder_grid, 2);
        // A tap toggles: the first selects and shows the check mark, the second clears both.
        View first = tap(images, 0);
        assertTrue(selected(camera1));
        assertEquals(View.VISIBLE, first.findViewById(R.id.chk_mark).getVisibility());
        assertEquals("1 selected", barText());
        tap(images, 0);
        assertFalse(selected(camera1));
        assertEquals(View.GONE, first.findViewById(R.id.chk_mark).getVisibility());

        // Select-all is offered inside an album folder but not at the album level, as the check
        // after back shows.
        assertTrue(SelectActivity.selectAllItem.isVisible());
        selectAll();
        assertTrue(selected(camera1, camera2));
        assertTrue(SelectActivity.selectAllItem.isChecked());

        // The child fragment is popped asynchronously, so the test waits for it to be gone before
        // checking.
        activity.onBackPressed();
        until(() -> albums.getChildFragmentManager().findFragmentById(R.id.photo_area) == null);
        assertTrue(SelectActivity.currentFragment instanceof BucketGridFragment);
        assertFalse(SelectActivity.selectAllItem.isVisible());
    }

    @Test
    public void videosAllVideosSelectAndSelectAll() throws Exception {
        // A second video gives the tab two rows. Row 1 is picked, so the picked file is not simply
        // the first one listed.
        File second = Phone.file("Movies/other.mp4", "another film");
        launch();
        pickOneThenAll(page(1), R.id.grid_view, R.id.video_title, 1, clip, second);
    }

    /** A tab listing files by name: a tap picks one, select-all takes them all, again drops them all. */
    void pickOneThenAll(Fragment tab, int listId, int titleId, int row, File... files) throws Exception {
        // files must be given in list order: files[0] must be the title at row 0.
        AdapterView list = list(tab, listId, files.length);
        assertEquals(files[0].getName(), text(list.getChildAt(0), titleId));
        // Picks files[row] alone, so the selection size must be exactly 1.
        tap(list, row);
        assertTrue(selected(files[row]));
        assertEquals(1, MyApplication.instance.selectedFiles.size());
        selectAll();
        assertTrue(selected(files));
        assertTrue(SelectActivity.selectAllItem.isChecked());
        // Select-all toggles: used while everything is selected, it drops every selection.
        selectAll();
        assertTrue(MyApplication.instance.selectedFiles.isEmpty());
    }

    @Test
    public void videoFolderScanSavesUnindexedFoldersAndShowsThemAsBucketsNextStart() throws Exception {
        // .nomedia keeps the folder out of the media index, so only the folder scan can find
        // reel.mp4.
        Phone.file("Movies/Instagram/.nomedia", "");
        File reel = Phone.file("Movies/Instagram/reel.mp4", "a reel");
        launch();
        // The scan runs in the background and stores the parent folders it found under "pathSet".
        until(() -> activity.getSharedPreferences("scanPath", Context.MODE_PRIVATE).contains("pathSet"));
        assertEquals(new HashSet<String>(Arrays.asList(reel.getParent())),
                activity.getSharedPreferences("scanPath", Context.MODE_PRIVATE).getStringSet("pathSet", null));
        assertTrue(page(1) instanceof MediaGridFragment);

        // the next start: the bucket list, then a bucket's grid; select, select-all, back
        launch();
        BucketListFragment buckets = page(1);
        // The indexed folder comes first ("Video", holding clip) and the scanned folder second.
        AdapterView grid = list(buckets, R.id.dir_grid_view, 2);
        assertEquals("Video", text(grid.getChildAt(0), R.id.title));
        assertEquals("1", text(grid.getChildAt(0), R.id.count));
        assertEquals("Instagram", text(grid.getChildAt(1), R.id.title));
        assertFalse(SelectActivity.selectAllItem.isVisible());
        tap(grid, 1);
        MediaGridFragment folder = (MediaGridFragment) buckets.getChildFragmentManager().findFragmentById(R.id.fragment_container);
        AdapterView reels = list(folder, R.id.grid_view, 1);
        assertTrue(SelectActivity.selectAllItem.isVisible());
        // A second tap clears it again, so the next select-all starts from an empty selection.
        tap(reels, 0);
        assertTrue(selected(reel));
        tap(reels, 0);
        // Select-all covers only the open bucket: reel is selected but clip, in the other bucket,
        // is not.
        selectAll();
        assertTrue(selected(reel));
        assertFalse(selected(clip));

        activity.onBackPressed();
        until(() -> buckets.getChildFragmentManager().findFragmentById(R.id.fragment_container) == null);
        assertTrue(SelectActivity.currentFragment instanceof BucketListFragment);
    }

    @Test
    public void audioListSelectAndSelectAll() throws Exception {
        // song is row 0 and is the one tapped.
        File tune = Phone.file("Music/tune.ogg", "another tune");
        launch();
        pickOneThenAll(page(2), R.id.audio_list, R.id.audio_title, 0, song, tune);
    }

    @Test
    public void appsListLaunchableAppsSelectAndSelectAll() throws Exception {
        File zebra = installApp("org.example.zebra", "Zebra");
        File atlas = installApp("org.example.atlas", "atlas");
        launch();
        Fragment apps = page(3);
        // sorted by label; the app itself (MimeRix) is installed on the phone too
        AdapterView grid = list(apps, R.id.grid, 3);
        assertEquals("atlas", text(grid.getChildAt(0), R.id.name));
        assertEquals("Zebra", text(grid.getChildAt(2), R.id.name));
        // Size is the APK's length formatted for display.
        assertEquals(android.text.format.Formatter.formatFileSize(activity, atlas.length()), text(grid.getChildAt(0), R.id.size));
        assertNotNull(((android.widget.ImageView) grid.getChildAt(0).findViewById(R.id.icon)).getDrawable());
        tap(grid, 2);
        assertTrue(selected(zebra));
        // Selections are keyed by APK path, and an app entry carries its package name.
        assertEquals("org.example.zebra", MyApplication.instance.selectedFiles.get(zebra.getAbsolutePath()).packageName);
        selectAll();
        assertTrue(selected(zebra, atlas));
        // Three entries: both installed apps and the app itself.
        assertEquals(3, MyApplication.instance.selectedFiles.size());
        selectAll();
        assertTrue(MyApplication.instance.selectedFiles.isEmpty());
    }

    @Test
    public void filesBrowseSelectAndGoUp() throws Exception {
        launch();
        Fragment files = page(4);
        // The storage root holds five entries, DCIM first and Documents second.
        AdapterView rows = list(files, R.id.file_list, 5);
        assertEquals("DCIM", text(rows.getChildAt(0), R.id.file_name));
        assertEquals("Documents", text(rows.getChildAt(1), R.id.file_name));
        // Tapping a folder enters it: ".." comes first, then the files.
        tap(rows, 1);
        until(() -> rows.getCount() == 2);
        assertEquals("..", text(rows.getChildAt(0), R.id.file_name));
        assertEquals("note.txt", text(rows.getChildAt(1), R.id.file_name));
        tap(rows, 1);
        assertTrue(selected(note));
        // A plain file is selected with type 4, the Other files type.
        assertEquals(4, MyApplication.instance.selectedFiles.get(note.getAbsolutePath()).type);
        // ".." goes back up to the five-entry root.
        tap(rows, 0);
        until(() -> rows.getCount() == 5);
        assertFalse(SelectActivity.selectAllItem.isVisible());
    }

    @Test
    public void selectionBarClearsEveryTabAndSendsToTheShareScreen() throws Exception {
        launch();
        // One audio file and one file from Documents make two selections across two tabs.
        tap(list(page(2), R.id.audio_list, 1), 0);
        AdapterView files = list(page(4), R.id.file_list, 5);
        tap(files, 1);
        until(() -> files.getCount() == 2);
        tap(files, 1);
        assertEquals("2 selected", barText());
        View bar = (View) activity.findViewById(R.id.selection_countDesc).getParent();
        assertEquals(View.VISIBLE, bar.getVisibility());

        // selection_action empties the selection everywhere and hides the bar, and the check marks
        // on both tabs disappear.
        activity.findViewById(R.id.selection_action).performClick();
        until(() -> true);
        assertTrue(MyApplication.instance.selectedFiles.isEmpty());
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.GONE, files.getChildAt(1).findViewById(R.id.file_check).getVisibility());
        assertEquals(View.GONE, list(page(2), R.id.audio_list, 1).getChildAt(0).findViewById(R.id.audio_check).getVisibility());

        tap(list(page(2), R.id.audio_list, 1), 0);
        // The files tab is still inside Documents, hence two rows.
        tap(list(page(4), R.id.file_list, 2), 1);
        // selection_clear hands the selection to TransferGuideActivity as JSON, records each file
        // as sent, and then empties the selection.
        activity.findViewById(R.id.selection_clear).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(TransferGuideActivity.class.getName(), share.getComponent().getClassName());
        String json = share.getStringExtra("transfer_files");
        // The JSON escapes slashes as "\/", so they are unescaped before looking for the paths.
        json = json.replace("\\/", "/");
        assertTrue(json, json.contains(song.getAbsolutePath()) && json.contains(note.getAbsolutePath()));
        // Ordered by path: .../Documents/note.txt sorts before .../Music/..., so note's row comes
        // first. is_send "1" marks a sent file.
        try (Cursor rows = activity.getContentResolver().query(ConversationColumns.CONTENT_URI,
                new String[]{"local_path", "is_send"}, null, null, "local_path")) {
            assertEquals(2, rows.getCount());
            rows.moveToFirst();
            assertEquals(note.getAbsolutePath(), rows.getString(0));
            assertEquals("1", rows.getString(1));
        }
        assertTrue(MyApplication.instance.selectedFiles.isEmpty());
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void hotspotNameDialogStoresTheTrimmedName() throws Exception {
        launch();
        activity.findViewById(R.id.ap_name).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = (EditText) dialog.findViewById(R.id.ap_name_editview);
        assertEquals(Build.MANUFACTURER, name.getText().toString());
        // The surrounding spaces must be trimmed away before the name is stored and shown.
        name.setText("  Mia  ");
        ((android.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        until(() -> true);
        assertFalse(dialog.isShowing());
        assertEquals("Mia", ((TextView) activity.findViewById(R.id.ap_name)).getText().toString());
        assertEquals("Mia", PreferenceManager.getDefaultSharedPreferences(activity).getString("ap_name", null));
        // the hotspot is named after it and the device id's last three characters
        assertEquals("_ZeroLauncher_Mia809", HotspotManager.getInstance(activity).getApName());
    }

    @Test
    public void drawerRowsLeadWhereTheirNamesSay() throws Exception {
        // rows 2 (update check) and 3 (feedback) are DrawerRowsTest's
        launch();
        // Rows 2 and 3 have no screen here; the loop visits only 0, 1, 4 and 5.
        Class<?>[] screens = {HistoryActivity.class, InviteActivity.class, null, null, SettingActivity.class, AboutActivity.class};
        for (int row : new int[]{0, 1, 4, 5}) {
            pick(row);
            assertEquals(screens[row].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

}
