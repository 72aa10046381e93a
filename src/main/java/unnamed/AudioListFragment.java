/*
 * Lists the media store's audio files through a CursorAdapter filled by a background
 * AsyncQueryHandler query, and toggles them in the selection kept by MyApplication. Clicks and
 * select-all both end in refresh. Cursor columns are read by index: 1 is the title, 2 is the file
 * path that serves as the selection key, and 3 is a duration that is divided by 1000 before
 * display.
 */
package unnamed;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.m15.mimerix.AppConstants;
import cn.m15.mimerix.MyApplication;
import cn.m15.mimerix.R;
import cn.mimerix.ui.activity.SelectActivity;

import java.io.File;

/**
 * Audio files of the media store, tab 2. Tapping a row adds or removes the file in the shared
 * selection; select-all follows the menu checkbox. audioCount holds the number of rows.
 */
public class AudioListFragment extends BaseTransferFragment implements AdapterView.OnItemClickListener {

	private CursorAdapter adapter;
	private ListView listView;
	private ProgressBar progressBar;
	private AsyncQueryHandler queryHandler;

	/**
	 * 2 is both this tab's selection type and the token the query is started and cancelled with.
	 */
	public AudioListFragment() {
		transferType = 2;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.audio_list_fragment, container, false);
		progressBar = (ProgressBar) view.findViewById(R.id.audio_progress);
		listView = (ListView) view.findViewById(R.id.audio_list);
		// Created without a cursor, so the list stays empty until onQueryComplete swaps one in.
		adapter = new CursorAdapter(getActivity(), null, false) {
			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				return LayoutInflater.from(context).inflate(R.layout.audio_item, parent, false);
			}

			// Example: a column-3 value of 185000 becomes 185 and is shown by formatElapsedTime as
			// 03:05.
			@Override
			public void bindView(View row, Context context, Cursor cursor) {
				((TextView) row.findViewById(R.id.audio_title)).setText(cursor.getString(1));
				((TextView) row.findViewById(R.id.audio_duration)).setText(
						DateUtils.formatElapsedTime(cursor.getLong(3) / 1000));
				// The check mark reads the shared selection by path, so notifyDataSetChanged alone
				// updates it after any add or remove.
				row.findViewById(R.id.audio_check).setVisibility(
						isSelected(cursor.getString(2)) ? View.VISIBLE : View.GONE);
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		queryHandler = new AsyncQueryHandler(getActivity().getContentResolver()) {
			@Override
			protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
				// A null cursor counts as zero rows; changeCursor closes the cursor it replaces.
				audioCount = cursor == null ? 0 : cursor.getCount();
				progressBar.setVisibility(View.GONE);
				adapter.changeCursor(cursor);
				listView.setVisibility(View.VISIBLE);
			}
		};
		progressBar.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		queryHandler.startQuery(transferType, null, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				AppConstants.PROJECTION, "_size > 0", null, "_display_name");
		return view;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Cursor cursor = adapter.getCursor();
		cursor.moveToPosition(position);
		String path = cursor.getString(2);
		// Taken before the toggle, so a remove at the cap (1000 down to 999) shows no toast.
		previousFileCount = MyApplication.instance.selectedFiles.size();
		if (isSelected(path)) {
			removeFile(path);
		} else {
			addFile(transferType, new File(path));
		}
		// Still 1000 after an add: the cap refused it.
		if (previousFileCount == 1000 && MyApplication.instance.selectedFiles.size() == 1000) {
			Toast.makeText(getActivity(), getString(R.string.promp_selected_count_reach_highest),
					Toast.LENGTH_SHORT).show();
		}
		refresh();
	}

	/** Checked: every audio file is added; unchecked: every audio file is removed. */
	@Override
	public void startSelectAll() {
		super.startSelectAll();
		Cursor cursor = adapter.getCursor();
		if (SelectActivity.selectAllItem.isChecked()) {
			if (cursor != null) {
				// Rewinds to before the first row, since binding and clicks move the cursor to
				// other positions.
				cursor.moveToPosition(-1);
				while (cursor.moveToNext()) {
					if (!isSelected(cursor.getString(2))) {
						addFile(transferType, new File(cursor.getString(2)));
					}
				}
			}
			// Shows whenever the selection is exactly 1000 after the loop, even if this loop added
			// nothing.
			if (MyApplication.instance.selectedFiles.size() == 1000) {
				Toast.makeText(getActivity(), getString(R.string.promp_selected_count_reach_highest),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			removeFilesOfType(transferType);
		}
		refresh();
	}

	/** Unchecks select-all and the rows; the files themselves are cleared by the caller. */
	public void clearChecked() {
		((SelectActivity) getActivity()).setSelectAllChecked(false);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Common end of every selection change here: it redraws the rows, lets the base class update
	 * activity state, then passes this tab's selected count and row count to SelectActivity.
	 */
	private void refresh() {
		adapter.notifyDataSetChanged();
		updateActivityState();
		((SelectActivity) getActivity()).updateCheckState(countForType(transferType), audioCount);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Selections may change in other tabs in the meantime, so rows are rebound on return.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels a query under this token that has not started yet; clearing the adapter's cursor
		// closes the current one.
		queryHandler.cancelOperation(transferType);
		adapter.changeCursor(null);
	}
}
