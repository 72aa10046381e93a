/*
 * Shows one folder at a time below external storage. showFolder rebuilds the list from listFiles,
 * sorts it with FileInfoComparator and puts a ".." row on top except at the root. onItemClick
 * either opens a folder or toggles a file in MyApplication's shared selection, warning at the
 * 1000-file cap. Check marks read that selection, so redrawing the adapter is all a change needs.
 */
package unnamed;

import android.os.Bundle;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.m15.mimerix.MyApplication;
import cn.m15.mimerix.R;
import cn.m15.mimerix.entry.FileInfo;
import cn.m15.mimerix.entry.FileInfoComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Browses the folders of the external storage, tab 4. Tapping a folder opens it, the ".." row
 * goes up, and tapping a file adds or removes it in the shared selection as type 4.
 */
public class FileBrowserFragment extends BaseTransferFragment implements AdapterView.OnItemClickListener {

	/**
	 * Fixed once; the ".." row is left out only for this exact folder.
	 */
	private final File root = Environment.getExternalStorageDirectory();
	/**
	 * Kept in a field, so a recreated view reopens the last folder for as long as this fragment
	 * instance lives.
	 */
	private File currentDir = root;
	private TextView pathView;
	private ArrayAdapter<FileInfo> adapter;

	public FileBrowserFragment() {
		transferType = 4;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.file_browser_fragment, container, false);
		pathView = (TextView) view.findViewById(R.id.current_path);
		ListView listView = (ListView) view.findViewById(R.id.file_list);
		adapter = new ArrayAdapter<FileInfo>(getActivity(), R.layout.file_item) {
			@Override
			public View getView(int position, View row, ViewGroup parent) {
				// Recycled rows are reused as they are; every view in them is set again below.
				if (row == null) {
					row = LayoutInflater.from(getContext()).inflate(R.layout.file_item, parent, false);
				}
				FileInfo info = getItem(position);
				((ImageView) row.findViewById(R.id.file_icon)).setImageResource(
						info.isDirectory ? R.drawable.file_icon_mac : R.drawable.file_default);
				((TextView) row.findViewById(R.id.file_name)).setText(info.name);
				((TextView) row.findViewById(R.id.file_info)).setText(
						info.isDirectory ? "" : Formatter.formatFileSize(getContext(), info.size));
				// Folders never show a check mark, even if their path is selected.
				row.findViewById(R.id.file_check).setVisibility(
						!info.isDirectory && isSelected(info.path) ? View.VISIBLE : View.GONE);
				return row;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		showFolder(currentDir);
		return view;
	}

	private void showFolder(File dir) {
		currentDir = dir;
		pathView.setText(dir.getAbsolutePath());
		ArrayList<FileInfo> items = new ArrayList<FileInfo>();
		// listFiles gives null when the folder cannot be listed, which leaves only the ".." row.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				FileInfo info = new FileInfo();
				info.name = file.getName();
				info.path = file.getAbsolutePath();
				info.isDirectory = file.isDirectory();
				info.size = file.length();
				info.lastModified = file.lastModified();
				info.type = transferType;
				items.add(info);
			}
		}
		// Sorted before ".." is inserted, so that row always stays first.
		Collections.sort(items, new FileInfoComparator());
		if (!dir.equals(root)) {
			FileInfo up = new FileInfo();
			up.name = "..";
			up.path = dir.getParent();
			up.isDirectory = true;
			items.add(0, up);
		}
		// With the adapter's default settings, clear and addAll each notify the list, so no
		// separate refresh is needed.
		adapter.clear();
		adapter.addAll(items);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		FileInfo info = adapter.getItem(position);
		// The ".." row is a directory too, so going up takes this same path.
		if (info.isDirectory) {
			showFolder(new File(info.path));
			return;
		}
		// Taken before the toggle, so a remove at the cap (1000 down to 999) gives no toast.
		previousFileCount = MyApplication.instance.selectedFiles.size();
		if (isSelected(info.path)) {
			removeFile(info.path);
		} else {
			addFile(transferType, new File(info.path));
		}
		// Still 1000 after an add: the cap refused it.
		if (previousFileCount == 1000 && MyApplication.instance.selectedFiles.size() == 1000) {
			Toast.makeText(getActivity(), getString(R.string.promp_selected_count_reach_highest),
					Toast.LENGTH_SHORT).show();
		}
		adapter.notifyDataSetChanged();
		updateActivityState();
	}

	public void resetSelection() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Selections may change in other tabs in the meantime, so check marks are redrawn.
		adapter.notifyDataSetChanged();
	}
}
