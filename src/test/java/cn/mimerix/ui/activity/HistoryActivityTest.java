/*
 * Fills the transfer history database through the same DAO calls that sending and receiving use,
 * then opens the history screen. It checks how rows are grouped and drawn, what tapping opens, how
 * ticked rows are resent as a new batch, and how deleting removes rows and files. The helpers
 * write real files to external storage, insert sent batches or received rows, and poll the main
 * looper until the activity's background loading catches up. The app-wide selection map on
 * MyApplication is shared between the history screen and these tests.
 */
package cn.mimerix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderOperation;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import cn.m15.mimerix.AppConstants;
import cn.m15.mimerix.MyApplication;
import cn.m15.mimerix.R;
import cn.m15.mimerix.database.ConversationColumns;
import cn.m15.mimerix.database.ConversationDao;
import cn.m15.mimerix.database.DatabaseContract;
import cn.m15.mimerix.entry.TransferFile;

/** Issue 7, jobs 1-4: the transfer history lists, opens, resends and deletes. */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    /** A file on the phone's storage, as the row a transfer of it records. Images are real PNGs. */
    private static TransferFile file(String dir, String name, int type) throws Exception {
        // The file sits under the given folder on external storage, and its parent folders are
        // created first.
        File f = new File(new File(Environment.getExternalStorageDirectory(), dir), name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Type 0 gets a real 40x30 PNG so a thumbnail can be decoded; every other type gets
            // 2048 zero bytes.
            if (type == 0) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                out.write(new byte[2048]);
            }
        }
        TransferFile tf = new TransferFile();
        tf.type = type;
        tf.name = name;
        tf.path = f.getPath();
        // Size is kept as a decimal string of the byte length, for example "2048" for a non-image
        // file.
        tf.size = String.valueOf(f.length());
        return tf;
    }

    /** A sent batch as the launcher's send records it. */
    private static void sent(TransferFile... files) {
        // The flag true records the batch as sent, and the files stay in the order given.
        ConversationDao.applyTransferBatch(RuntimeEnvironment.getApplication(), true, Arrays.asList(files), null);
    }

    /** A received file as the download and upload paths record it. */
    private static void received(String friend, TransferFile tf) throws Exception {
        // A received row needs a packet id. It is inserted with time 1000 through a provider
        // batch, as the receive paths do.
        tf.packetId = "1";
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ConversationDao.buildReceiveInsertOperation(friend, tf, 1000L));
        RuntimeEnvironment.getApplication().getContentResolver().applyBatch(DatabaseContract.AUTHORITY, ops);
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        // Polls up to 500 times with a 10 ms sleep, about 5 s, idling the main looper each pass so
        // results posted by workers land. The final assert fails the test if the condition never
        // held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static HistoryActivity open(int rows) throws Exception {
        HistoryActivity a = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // An empty history is ready once the empty view exists; otherwise the adapter must reach
        // the expected row count.
        waitFor(() -> rows == 0 ? a.tipView != null : a.adapter.getCount() == rows);
        return a;
    }

    private static HistoryViewHolder row(HistoryActivity a, int position) {
        ListView list = (ListView) a.findViewById(R.id.conversation_list);
        // Each call inflates a fresh row with no recycled view and returns the holder stored in
        // its tag.
        return (HistoryViewHolder) a.adapter.getView(position, null, list).getTag();
    }

    private static int rowsInDatabase() {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(ConversationColumns.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void listsSentAndReceivedRowsGroupedByTransfer() throws Exception {
        // The received song is inserted first, yet the assertions below expect the sent batch's
        // two rows before it.
        received("Anna", file(AppConstants.SAVE_DIR_NAME, "song.mp3", 2));
        TransferFile photo = file("DCIM", "photo.png", 0);
        sent(photo, file("Download", "notes.txt", 4));

        HistoryActivity a = open(3);

        HistoryViewHolder first = row(a, 0), second = row(a, 1), third = row(a, 2);
        assertEquals("photo.png", first.fileNameView.getText().toString());
        assertEquals(Formatter.formatFileSize(a, Long.parseLong(photo.size)), first.fileSizeView.getText().toString());
        // Thumbnails load in the background, so the test waits until the image row's drawable
        // holds a bitmap.
        waitFor(() -> ((BitmapDrawable) first.thumbnail.getDrawable()).getBitmap() != null);
        assertEquals(View.VISIBLE, first.sendLayout.getVisibility());
        assertEquals(a.getApName(), first.selfNameView.getText().toString());
        assertEquals("notes.txt", second.fileNameView.getText().toString());
        // Only the first row of a batch shows its sender or receiver header; the second row of the
        // same batch hides both.
        assertEquals(View.GONE, second.sendLayout.getVisibility());
        assertEquals(View.GONE, second.receiveLayout.getVisibility());
        // Files that are not images fall back to a drawable chosen by type: type 4 gives
        // file_default and type 2 gives audio_default.
        assertEquals(R.drawable.file_default, shadowOf(second.thumbnail.getDrawable()).getCreatedFromResId());
        assertEquals("song.mp3", third.fileNameView.getText().toString());
        assertEquals(View.VISIBLE, third.receiveLayout.getVisibility());
        assertEquals("Anna", third.friendNameView.getText().toString());
        assertEquals(R.drawable.audio_default, shadowOf(third.thumbnail.getDrawable()).getCreatedFromResId());
        // The empty view is never created while rows exist.
        assertNull(a.tipView);
    }

    @Test
    public void noRowsShowsTheEmptyView() throws Exception {
        HistoryActivity a = open(0);

        assertEquals(View.VISIBLE, a.tipView.getVisibility());
        assertEquals(0, a.adapter.getCount());
    }

    @Test
    public void tappingAReceivedFileAsksToOpenItWithItsMimeType() throws Exception {
        TransferFile song = file(AppConstants.SAVE_DIR_NAME, "song.mp3", 2);
        received("Anna", song);
        HistoryActivity a = open(1);

        row(a, 0).contentLayout.performClick();

        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The MIME type follows the .mp3 extension, and the data URI points at the stored path.
        assertEquals("audio/mpeg", view.getType());
        assertEquals(song.path, view.getData().getPath());
    }

    @Test
    public void aSentApkIsNotOpened() throws Exception {
        // Type 3 marks an apk; it gets apk_default, and tapping it starts no activity at all.
        sent(file("Download", "game.apk", 3));
        HistoryActivity a = open(1);

        HistoryViewHolder apk = row(a, 0);
        assertEquals(R.drawable.apk_default, shadowOf(apk.thumbnail.getDrawable()).getCreatedFromResId());

        apk.contentLayout.performClick();

        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void theAppWideSelectionShowsOnAnEmptyHistoryAndIsSentFromIt() throws Exception {
        TransferFile picked = file("DCIM", "photo.jpg", 0);
        // The selection map is keyed by file path, the same key the send flow reads.
        MyApplication.instance.selectedFiles.put(picked.path, picked);
        HistoryActivity a = open(0);

        assertEquals("1 files", ((TextView) a.findViewById(R.id.count_text)).getText().toString());
        a.findViewById(R.id.item_icon).performClick();

        Intent guide = shadowOf(a).getNextStartedActivity();
        assertTrue(guide.getStringExtra("transfer_files").contains("photo.jpg"));
        // Sending records a new batch, so the empty history gains one row, the empty view hides,
        // and the selection is cleared.
        waitFor(() -> a.adapter.getCount() == 1);
        assertEquals(View.GONE, a.tipView.getVisibility());
        assertTrue(MyApplication.instance.selectedFiles.isEmpty());
    }

    @Test
    public void tickedRowsAreSentAgainAsANewBatchAndClearCleansTheTicks() throws Exception {
        sent(file("DCIM", "photo.jpg", 0), file("Download", "notes.txt", 4));
        HistoryActivity a = open(2);

        row(a, 0).selectBox.performClick();
        row(a, 1).selectBox.performClick();

        TextView count = (TextView) a.findViewById(R.id.count_text);
        // The count text's parent is the selection bar; it appears once any row is ticked.
        assertEquals(View.VISIBLE, ((View) count.getParent()).getVisibility());
        assertEquals("2 files", count.getText().toString());
        assertTrue(row(a, 0).selectBox.isChecked());

        a.findViewById(R.id.item_icon).performClick();

        Intent guide = shadowOf(a).getNextStartedActivity();
        assertEquals(TransferGuideActivity.class.getName(), guide.getComponent().getClassName());
        // The transfer_files extra is a JSON array; two ticked files give two entries.
        JSONArray groups = new JSONArray(guide.getStringExtra("transfer_files"));
        assertEquals(2, groups.length());
        // A resend is stored as a new batch, so 2 old rows plus 2 new rows make 4, and the two
        // batches give two entries in packetPositions.
        waitFor(() -> a.adapter.getCount() == 4);
        assertEquals(2, a.packetPositions.size());
        assertFalse(row(a, 0).selectBox.isChecked());

        row(a, 0).selectBox.performClick();
        assertEquals("1 files", count.getText().toString());
        // The cleaner empties the selection, unticks rows, and hides the bar again.
        a.findViewById(R.id.cleaner).performClick();
        assertTrue(MyApplication.instance.selectedFiles.isEmpty());
        assertFalse(row(a, 0).selectBox.isChecked());
        assertEquals(View.GONE, ((View) count.getParent()).getVisibility());
    }

    @Test
    public void deleteRemovesTickedRowsAndReceivedFilesInTheSaveFolder() throws Exception {
        TransferFile song = file(AppConstants.SAVE_DIR_NAME, "song.mp3", 2);
        TransferFile photo = file("DCIM", "photo.jpg", 0);
        received("Anna", song);
        sent(photo, file("Download", "notes.txt", 4));
        HistoryActivity a = open(3);

        // Rows 0 and 2 are the sent photo and the received song; only the notes row is left after
        // deleting.
        row(a, 0).selectBox.performClick();
        row(a, 2).selectBox.performClick();
        shadowOf(a).clickMenuItem(R.id.action_delete);

        waitFor(() -> a.adapter.getCount() == 1);
        assertEquals(1, rowsInDatabase());
        assertEquals("notes.txt", row(a, 0).fileNameView.getText().toString());
        // The received song in the save folder is deleted from disk, while the sent photo's file
        // in DCIM stays.
        assertFalse(new File(song.path).exists());
        assertTrue(new File(photo.path).exists());
    }
}
