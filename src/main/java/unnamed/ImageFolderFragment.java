/*
 * Shows the images of one album in a grid and keeps the selection and its per-album bookkeeping in
 * step with taps. onCreateView starts either an async media-store query or a FolderScanTask for
 * disk folders, with the grid hidden behind the progress bar. A tap goes through selectImage or
 * deselectImage, which adjust selectedImageCounts. It then goes through updateSelection, which
 * compares that count with imageBucketSizes to set the fullImageBuckets mark and the select-all
 * box. Those maps and MyApplication.instance.selectedFiles come from outside this class.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.m15.mimerix.MyApplication;
import cn.m15.mimerix.R;
import cn.m15.mimerix.utils.ThumbnailHelper;
import cn.mimerix.ui.activity.BaseActivity;
import cn.mimerix.ui.activity.SelectActivity;

import java.io.File;

/**
 * Image grid of one album, pushed over the album grid of tab 0. Tapping an image adds or removes
 * it in the shared selection; select-all toggles the whole album. Albums whose id starts with
 * "miwo" are folders found on disk and are listed from the folder of the "path" argument.
 */
@SuppressLint({"NewApi", "ValidFragment"})
public class ImageFolderFragment extends BaseTransferFragment implements
		AdapterView.OnItemClickListener {

	// Column order matters: onItemClick reads the path from index 2, which is DATA here.
	private static final String[] PROJECTION = {MediaStore.Images.Media._ID,
			MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.DISPLAY_NAME};

	// Album key: a media-store BUCKET_ID, or an id starting with "miwo" for a disk folder; it is
	// also the key into the selection maps.
	String folderId;
	// Set only for "miwo" albums, from the "path" argument.
	String folderPath;
	FileCursorAdapter adapter;
	GridView gridView;
	ProgressBar progressBar;
	ImageLoader thumbnailLoader;
	private FileQueryHandler queryHandler;

	public ImageFolderFragment() {
		// The no-arg constructor takes the album id from BaseActivity.shareUrl as it stands at
		// construction time.
		transferType = 0;
		folderId = BaseActivity.shareUrl;
	}

	public ImageFolderFragment(final String bucketId) {
		transferType = 0;
		folderId = bucketId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.image_folder_fragment, container, false);
		// 120 dp in pixels for the thumbnail size, e.g. 240 on a screen with density 2.0.
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120,
				getResources().getDisplayMetrics());
		thumbnailLoader = ThumbnailHelper.newImageLoader(size);
		thumbnailLoader.setLoadingImage(R.drawable.blank);
		progressBar = (ProgressBar) view.findViewById(R.id.folder_progress);
		gridView = (GridView) view.findViewById(R.id.folder_grid);
		adapter = new FileCursorAdapter(this, getActivity());
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		queryHandler = new FileQueryHandler(this, getActivity().getContentResolver());

		progressBar.setVisibility(View.VISIBLE);
		gridView.setVisibility(View.GONE);
		// A "miwo" album needs a "path" argument; with no arguments getArguments() is null and
		// this line throws.
		if (folderId.startsWith("miwo")) {
			folderPath = getArguments().getString("path");
			new FolderScanTask(this).execute(new String[]{folderPath});
		} else {
			// The token transferType is the one onDestroy cancels; the album id is bound to the
			// "?" and rows are sorted by display name.
			queryHandler.startQuery(transferType, null, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					PROJECTION, MediaStore.Images.Media.BUCKET_ID + " = ?", new String[]{folderId},
					MediaStore.Images.Media.DISPLAY_NAME);
		}
		((SelectActivity) getActivity()).setSelectAllChecked(fullImageBuckets.contains(folderId));
		return view;
	}

	void setViewVisible(View view, boolean visible) {
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/** The images of a disk folder, read now. */
	Cursor listFolderFiles(String path) {
		// Runs the scan on the calling thread, unlike the execute() call in onCreateView.
		return new FolderScanTask(this).queryFiles(path);
	}

	/** The images of a media-store album, read now. */
	Cursor queryFolder(String bucketId) {
		// Synchronous query with the same filter and order as the async one in onCreateView.
		return getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				PROJECTION, MediaStore.Images.Media.BUCKET_ID + " = ?", new String[]{bucketId},
				MediaStore.Images.Media.DISPLAY_NAME);
	}

	/** Selects the image if it isn't yet and counts it in the album's selectedImageCounts entry. */
	void selectImage(String path, String bucketId) {
		// The second isSelected check counts the image only if addFile really selected it, so an
		// add refused at the cap leaves the count alone.
		if (!isSelected(path)) {
			addFile(transferType, new File(path));
		}
		if (isSelected(path)) {
			Integer count = (Integer) selectedImageCounts.get(bucketId);
			selectedImageCounts.put(bucketId, count == null ? 1 : count + 1);
		}
	}

	void deselectImage(String path, String bucketId) {
		removeFile(path);
		Integer count = (Integer) selectedImageCounts.get(bucketId);
		// A missing or zero count becomes 0 instead of going negative.
		selectedImageCounts.put(bucketId, count != null && count > 0 ? count - 1 : 0);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		FileViewHolder holder = (FileViewHolder) view.getTag();
		Cursor cursor = adapter.getCursor();
		cursor.moveToPosition(position);
		// Column 2 of the adapter's cursor is taken as the file path.
		String path = cursor.getString(2);
		boolean willRemove = isSelected(path);
		// Taken before the change so the cap check below can compare sizes. Example: 999 before an
		// add gives 1000 after, so the check mark is shown; 1000 before a removal gives 999, also
		// shown.
		previousFileCount = MyApplication.instance.selectedFiles.size();

		if (willRemove) {
			deselectImage(path, folderId);
		} else {
			selectImage(path, folderId);
		}
		// Still 1000 after an add: the cap refused it.
		if (previousFileCount == 1000 && MyApplication.instance.selectedFiles.size() == 1000) {
			Toast.makeText(getActivity(), getString(R.string.promp_selected_count_reach_highest),
					Toast.LENGTH_SHORT).show();
		} else {
			setViewVisible(holder.checkMark, !willRemove);
		}
		updateSelection();
		updateActivityState();
	}

	@Override
	public void startSelectAll() {
		super.startSelectAll();
		// Re-enabled by SelectionUpdateTask when it is done.
		SelectActivity.selectAllItem.setEnabled(false);
		new SelectionUpdateTask(this).execute(new String[]{folderId});
	}

	/**
	 * The album is marked in fullImageBuckets when all of its images are selected; the select-all
	 * box follows the mark.
	 */
	void updateSelection() {
		Integer size = (Integer) imageBucketSizes.get(folderId);
		Integer selected = (Integer) selectedImageCounts.get(folderId);
		// intValue() compares the numbers; == on two Integer objects compares references and fails
		// above 127, e.g. two separately boxed 200s.
		if (size != null && selected != null && size.intValue() == selected.intValue()) {
			fullImageBuckets.add(folderId);
		} else {
			fullImageBuckets.remove(folderId);
		}
		((SelectActivity) getActivity()).setSelectAllChecked(fullImageBuckets.contains(folderId));
		// Shown on every call while exactly 1000 files are selected.
		if (MyApplication.instance.selectedFiles.size() == 1000) {
			Toast.makeText(getActivity(), getString(R.string.promp_selected_count_reach_highest),
					Toast.LENGTH_SHORT).show();
		}
	}

	public void resetSelection() {
		// Clears only the album bookkeeping; the redraw lets check marks follow whatever
		// isSelected now reports.
		fullImageBuckets.clear();
		selectedImageCounts.clear();
		((SelectActivity) getActivity()).setSelectAllChecked(false);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Lets load tasks deliver bitmaps again after onPause blocked them; the redraw asks for
		// thumbnails of the visible cells.
		thumbnailLoader.setExitTasksEarly(false);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unpausing before the exit flag is set wakes any task waiting in pause, so it sees the
		// flag and returns without decoding.
		thumbnailLoader.setPauseWork(false);
		thumbnailLoader.setExitTasksEarly(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Same token as startQuery, so a query still pending is cancelled.
		queryHandler.cancelOperation(transferType);
		// changeCursor closes the old cursor.
		adapter.changeCursor(null);
	}
}
