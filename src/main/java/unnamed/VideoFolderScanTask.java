/*
 * Builds a MatrixCursor of the files next to a given file and hands it to the owner's grid.
 * doInBackground lists the parent folder of path[0] and keeps files whose MIME type is in media
 * category 1. onPostExecute installs the cursor and shows the grid.
 */
package unnamed;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.view.View;

import cn.mimerix.ui.activity.SelectActivity;
import cn.m15.mimerix.utils.FileUtils;

import java.io.File;

/**
 * Reads the folder listing in the background, then shows it. The rows match those built by
 * listFolderCursor.
 */
class VideoFolderScanTask extends AsyncTask<String, Void, Cursor> {
	final MediaGridFragment owner;

	VideoFolderScanTask(final MediaGridFragment owner) {
		this.owner = owner;
	}

	/**
	 * Each row prepares a MediaPlayer, so this runs in doInBackground. Returns null when the
	 * folder is empty or unreadable.
	 */
	protected Cursor buildCursor(String... path) {
		// path[0] must contain a separator: "/sdcard/Movies/a.mp4" gives "/sdcard/Movies"; with
		// none, lastIndexOf is -1 and substring throws.
		File bucket = new File(path[0].substring(0,
				path[0].lastIndexOf(File.separator)));

		MatrixCursor mc = null;
		File[] files = bucket.listFiles();
		if (files != null && files.length > 0) {

			String[] columns = { "_id",
					"display_name",
					"path",
					"duration" };

			mc = new MatrixCursor(columns);

			// Counts only added rows, so ids run 1..n without gaps.
			int i = 1;

			// Subfolders are skipped, not searched; rows follow the listFiles order.
			for (File f : files) {
				if (!f.isDirectory()) {
					if (1 == FileUtils.getMediaCategory(FileUtils
							.getMimeType(f.getName())))
						mc.addRow(new Object[] { i++, f.getName(),
								f.getAbsolutePath(),
								owner.getDuration(f.getAbsolutePath()) });
				}
			}
		}
		// A folder with files but none matching gives an empty, non-null cursor.
		return mc;
	}

	protected void showResult(Cursor cursor) {
		super.onPostExecute(cursor);
		// An empty result hides the select-all item and keeps the previous cursor; videoBucketSize
		// changes only when rows were found.
		if (cursor != null && cursor.getCount() > 0) {
			owner.adapter.changeCursor(cursor);
			BaseTransferFragment.videoBucketSize = cursor.getCount();
		}
		else 
			SelectActivity.selectAllItem.setVisible(false);
		// The progress bar is hidden and the grid shown in both cases.
		owner.progressBar.setVisibility(View.GONE);
		owner.gridView.setVisibility(View.VISIBLE);
	}

	@Override
	protected Cursor doInBackground(String... arg0) {
		return buildCursor(arg0);
	}

	@Override
	protected void onPostExecute(Cursor result) {
		showResult(result);
	}
}
