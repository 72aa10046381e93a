/*
 * Toggles select-all for one folder in the background, then refreshes ImageFolderFragment. Folder
 * ids starting with "miwo" list the fragment's folderPath on disk, other ids query the media
 * store. Whether the id is already in fullImageBuckets decides if each file is selected or
 * deselected.
 */
package unnamed;

import android.database.Cursor;
import android.os.AsyncTask;

import cn.mimerix.ui.activity.SelectActivity;

class SelectionUpdateTask extends AsyncTask {

    final ImageFolderFragment owner;

    SelectionUpdateTask(final ImageFolderFragment owner) {
        this.owner = owner;
    }

    /**
     * 根据文件(夹)ID查找对应所有文件的ID以及各个文件所在的目录，并更新选择状态
     *
     * @param fileIds 文件(夹)的picId组成的allFileIds
     */
    protected Void updateSelection(String... fileIds) {
        String picId = fileIds[0]; // picId of folder
        // Resets this folder's selected count to 0 before any file is selected or deselected.
        BaseTransferFragment.selectedImageCounts.put(picId, 0);
        Cursor cursor;
        if (picId.startsWith("miwo")) {
            cursor = owner.listFolderFiles(owner.folderPath);
        } else {
            cursor = owner.queryFolder(picId);
        }

        if (cursor != null) {
            try {
                // Toggle: if the folder id is already in fullImageBuckets, this run deselects every
                // file; otherwise it selects every file.
                boolean selected = !BaseTransferFragment.fullImageBuckets.contains(picId);
                // Rewinds to before the first row so the loop visits every row, even if the cursor
                // was moved already.
                cursor.moveToPosition(-1);
                if (selected) { // 更新全选状态
                    BaseTransferFragment.fullImageBuckets.add(picId);
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(2);
                        String id = cursor.getString(1);
                        owner.selectImage(path, id);
                    }
                } else {
                    BaseTransferFragment.fullImageBuckets.remove(picId);
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(2);
                        String id = cursor.getString(1);
                        owner.deselectImage(path, id);
                    }
                }
                // The finally block still closes the cursor after this return.
                return null;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return updateSelection((String[]) params);
    }

    @Override
    protected void onPostExecute(Object aVoid) {
        onSelectionDone((Void) aVoid);
    }

    protected void onSelectionDone(Void aVoid) {
        // Runs on the main thread after the background work, enabling the select-all item and
        // redrawing the grid with the new check marks.
        SelectActivity.selectAllItem.setEnabled(true);
        owner.adapter.notifyDataSetChanged();
        owner.updateSelection();
    }
}
