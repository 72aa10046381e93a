/*
 * Lists a folder's image files in the background and shows them in ImageFolderFragment's grid.
 * Each file whose media category is 0 becomes one MatrixCursor row in the column order
 * FileCursorAdapter reads.
 */
package unnamed;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.view.View;

import java.io.File;

/**
 * AsyncTask 扫描指定目录下的图片文件
 *
 */
class FolderScanTask extends AsyncTask {

    final ImageFolderFragment owner;

    FolderScanTask(final ImageFolderFragment owner) {
        super();
        this.owner = owner;
    }

    protected Cursor queryFiles(String... params) {
        // params[0] is a file path; cutting at the last separator gives its folder, e.g.
        // "/sdcard/Pics/a.jpg" scans "/sdcard/Pics".
        File parentFile = new File(params[0].substring(0, params[0].lastIndexOf(File.separator)));
        MatrixCursor cursor = null;
        File[] files = parentFile.listFiles();
        if (files != null && files.length > 0) {
            int i = 0;
            String[] keys = {"_id", "bucket_id", "path", "display_name"};
            cursor = new MatrixCursor(keys);
            for (File file : files) {
                if (!file.isDirectory()
                        && cn.m15.mimerix.utils.FileUtils.getMediaCategory(cn.m15.mimerix.utils.FileUtils.getMimeType(file.getName())) == 0) {
                    // Row ids run 1, 2, 3 over matching files only; skipped entries take no
                    // number.
                    Object[] values = {++i, owner.folderId, file.getAbsolutePath(), file.getName()};
                    cursor.addRow(values);
                }
            }
        }
        return cursor;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return queryFiles((String[]) params);
    }

    @Override
    protected void onPostExecute(Object cursor) {
        showCursor((Cursor) cursor);
    }

    protected void showCursor(final Cursor cursor) {
        super.onPostExecute(cursor);
        // A null cursor, from an empty or unreadable folder, leaves the progress bar and grid as
        // they are.
        if(cursor!=null){
            owner.progressBar.setVisibility(View.GONE);
            owner.adapter.changeCursor(cursor);
            owner.adapter.notifyDataSetChanged();
            owner.gridView.setVisibility(View.VISIBLE);
        }
    }
}
