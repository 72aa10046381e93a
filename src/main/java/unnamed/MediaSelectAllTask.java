/*
 * Select-all for MediaGridFragment as an AsyncTask: onPreExecute fixes the checkbox state,
 * doInBackground walks the adapter's cursor or removes the type's files, and onPostExecute
 * refreshes the grid and the activity. The loop reads owner.adapter's cursor and changes the
 * selection from the background thread.
 */
package unnamed;

import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import cn.m15.mimerix.MyApplication;
import cn.m15.mimerix.R;
import cn.mimerix.ui.activity.SelectActivity;

import java.io.File;

/**
 * Select-all for the grid outside folder mode. Checked adds every listed file that exists and is
 * not yet selected; unchecked removes all files of this type.
 */
class MediaSelectAllTask extends AsyncTask<Void, Void, Void> {
	final MediaGridFragment owner;
	/**
	 * Stays false when selectAllItem is null, so such a run removes this type's files.
	 */
	boolean selectAllChecked = false;
	
	MediaSelectAllTask(final MediaGridFragment owner){
		this.owner = owner;
	}
	protected Void selectAllInBackground(Void... params) {
		if (selectAllChecked) {
			// The count is read once, and column 2 of each row is taken as the path.
			int count = owner.adapter.getCount();
			Cursor cursor = owner.adapter.getCursor();
			for (int i = 0; i < count; ++i) {
				cursor.moveToPosition(i);
				String path = cursor.getString(2);
				// Paths that are already selected, and files that no longer exist, are skipped
				// without notice.
				if (BaseTransferFragment.isSelected(path)) {
					continue;
				}

				File file = null;
				// A null or empty path makes no File and is skipped like a missing file.
				if (!TextUtils.isEmpty(path))
					file = new File(path);
				if (file == null || !file.exists()) {
					continue;
				}

				BaseTransferFragment.addFile(owner.transferType, file);
			}
		} else {
			owner.removeFilesOfType(owner.transferType);
		}
		return null;
	}
	
	protected void onSelectAllDone(Void param) {
		// UI updates are skipped once the activity is gone or finishing.
		if (owner.getActivity() != null
				&& !owner.getActivity().isFinishing()) {
			// Redraw so check marks follow the new selection.
			owner.adapter.notifyDataSetChanged();
			owner.updateActivityState();
			if(SelectActivity.selectAllItem != null)
			SelectActivity.selectAllItem.setEnabled(true);
			((SelectActivity) owner.getActivity()).updateCheckState(
					BaseTransferFragment.countForType(1),BaseTransferFragment.videoBucketSize);
			// Toast when the selection stands at exactly 1000.
			if (MyApplication.instance.selectedFiles.size() == 1000)
				Toast.makeText(owner.getActivity(), owner.getString(R.string.promp_selected_count_reach_highest),
						Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		// The work lives in named methods; the AsyncTask callbacks only forward to them.
		return selectAllInBackground(params);
	}
	
	@Override
	protected void onPostExecute(Void result) {
		onSelectAllDone(result);
	}
	@Override
	protected void onPreExecute() {
		// The checkbox is read here on the UI thread before the background step, and the result is
		// fixed for the whole run. The item stays disabled until onSelectAllDone.
		if(SelectActivity.selectAllItem != null){
			SelectActivity.selectAllItem.setEnabled(false);
			selectAllChecked = SelectActivity.selectAllItem.isChecked();
		}
	}
	
}
