package unnamed;

import android.database.Cursor;
import android.os.AsyncTask;

import cn.mimerix.ui.activity.SelectActivity;

// Selects or deselects every file of a bucket
class BucketToggleTask extends AsyncTask<String, Void, Void> {

	final MediaGridFragment owner;

	BucketToggleTask(final MediaGridFragment owner) {
		this.owner = owner;
	}

	/**
	 * The direction depends on whether the bucket id is in fullVideoBuckets: absent means mark it and
	 * add every file, present means unmark it and remove every file. The count is reset to 0 first
	 * and rebuilt by addToSelection.
	 */
	protected Void toggleBucket(String... params) {
		String s = params[0];
		BaseTransferFragment.selectedVideoCounts.put(s, 0);
		Cursor cursor = null;
		if (s.startsWith("miwo"))
			cursor = owner.listFolderCursor(owner.bucketPath);
		else
			cursor = owner.queryMediaCursor(s);
		if (cursor == null) {
			return null;
		}
		try {
			if (!BaseTransferFragment.fullVideoBuckets.contains(s)) {
				BaseTransferFragment.fullVideoBuckets.add(s);
				while (cursor.moveToNext()) {
					String path = cursor.getString(2);
					owner.addToSelection(path, s);
				}
				// The finally block still closes the cursor on this return.
				return null;
			}
			BaseTransferFragment.fullVideoBuckets.remove(s);
			while (cursor.moveToNext()) {
				String path = cursor.getString(2);
				owner.removeFromSelection(path, s);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}

		return null;
	}

	protected void finishToggle(Void object) {

		// Runs on the UI thread and re-enables the item disabled in startSelectAll.
		SelectActivity.selectAllItem.setEnabled(true);
		owner.adapter.notifyDataSetChanged();
		owner.updateActivityState();
		owner.updateSelection();

	}

	@Override
	protected Void doInBackground(String... params) {
		return toggleBucket(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		finishToggle(result);

	}
}
