/*
 * Shows the videos of one bucket in a grid and lets the user select them, alone or all at once.
 * The "flag" argument chooses folder mode. A "miwo" bucket is then listed from its folder by
 * VideoFolderScanTask; any other bucket goes through a MediaStore query, which MediaQueryHandler
 * runs under the transferType token. Selections change the static maps of BaseTransferFragment:
 * selectedVideoCounts per bucket, and fullVideoBuckets, which updateSelection fills by comparing
 * counts with videoBucketSizes. BucketToggleTask and MediaSelectAllTask call back into
 * addToSelection, removeFromSelection and updateSelection.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.m15.mimerix.AppConstants;
import cn.m15.mimerix.MyApplication;
import cn.m15.mimerix.R;
import cn.mimerix.ui.activity.BaseActivity;
import cn.mimerix.ui.activity.SelectActivity;
import cn.m15.mimerix.utils.FileUtils;
import cn.m15.mimerix.utils.ThumbnailHelper;

import java.io.File;
import java.util.Set;

@SuppressLint({"NewApi", "ValidFragment"})
public class MediaGridFragment extends BaseTransferFragment implements
		AdapterView.OnItemClickListener {

	MediaCursorAdapter adapter;
	private MediaQueryHandler queryHandler;
	ImageLoader imageLoader;
	protected Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
	private boolean folderMode = false;
	private String bucketId;
	String bucketPath;

	// Takes the bucket id from shareText, which BucketListFragment sets before it opens this
	// fragment.
	public MediaGridFragment() {
		transferType = 1;
		bucketId = BaseActivity.shareText;
	}

	public MediaGridFragment(final String bucketId) {
		transferType = 1;
		this.bucketId = bucketId;
	}
	GridView gridView;
	ProgressBar progressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_trans_media, container,
				false);

		// The placeholder is 324 by 100 dp; at density 2.0 that is 648 by 200 pixels.
		int widthDp = 108 * 3;
		int heightDp = 100;
		int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				widthDp, getResources().getDisplayMetrics());
		int hi = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				heightDp, getResources().getDisplayMetrics());
		imageLoader = ThumbnailHelper.newImageLoader(w);

		progressBar = (ProgressBar) view.findViewById(R.id.loading_progress);

		adapter = new MediaCursorAdapter(this, getActivity());
		gridView = (GridView) view.findViewById(R.id.grid_view);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);

		queryHandler = new MediaQueryHandler(this, getActivity()
				.getContentResolver());
		Drawable d = getResources().getDrawable(R.drawable.icn_overlay_video);

		// Overlay icon drawn centered on a bitmap that is shown while thumbnails load
		Bitmap bitmap = Bitmap.createBitmap(w,hi,
				d.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		// The intrinsic size is scaled as dp again before centering. At density 2.0, a
		// 48-pixel-wide icon becomes 96, so x = 324 - 48 = 276.
		int iconWidth = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, d.getIntrinsicWidth(), getResources()
						.getDisplayMetrics());
		int iconHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, d.getIntrinsicHeight(), getResources()
						.getDisplayMetrics());
		int x = w / 2 - iconWidth / 2;
		int y = hi / 2 - iconHeight / 2;
		d.setBounds(x, y, x + iconWidth, y + iconHeight);
		d.draw(canvas);

		// Arguments must be set before this runs; BucketListFragment always passes a bundle with
		// "flag".
		folderMode = getArguments().getBoolean("flag");
		imageLoader.setLoadingImage(bitmap);

		// Replaces the audio default before any query here uses contentUri.
		contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

		if (folderMode) {
			if (bucketId.startsWith("miwo")) {
				bucketPath = getArguments().getString("path");
				loadBucketFiles(bucketPath);
			} else {
				queryVideos();
			}

			// The menu checkbox starts checked only when this bucket is already fully selected.
			if (getActivity() != null)
				((SelectActivity) getActivity())
						.setSelectAllChecked(fullVideoBuckets.contains(BaseActivity.shareText));
		} else {
			queryVideos();
		}

		return view;
	}

	public void queryVideos() {
		progressBar.setVisibility(View.VISIBLE);
		gridView.setVisibility(View.GONE);
		// The token matches onQueryComplete's check, and the rows arrive asynchronously through
		// the handler.
		queryHandler.startQuery(transferType, null, contentUri,
				AppConstants.PROJECTION, "_size > 0 ", null, "_display_name");
	}

	public void loadBucketFiles(final String path) {
		progressBar.setVisibility(View.VISIBLE);
		gridView.setVisibility(View.GONE);
		// With a null or empty path no task starts, and the progress bar stays shown.
		if (path != null && path.length() > 0)
			new VideoFolderScanTask(this)
					.execute(path);
	}

	private void applySelectAll() {
		new MediaSelectAllTask(this).execute();
	}

	private void resetCounts() {
		// Zeroes every count but keeps its key.
		for (String key : (Set<String>) selectedVideoCounts.keySet()) {
			selectedVideoCounts.put(key, 0);
		}
	}

	// Lists the playable files of the folder that contains the given path
	public Cursor listFolderCursor(String path) {
		// Takes a file path and lists the folder that holds it. Only files of media category 1
		// become rows, with ids counting up from 1. Each duration comes from a prepared
		// MediaPlayer, so this blocks and belongs off the UI thread. It returns null for an empty
		// path or a folder that can't be listed or is empty, and an empty cursor when no file is
		// playable.
		if (path != null && path.length() > 0) {
			File bucket = new File(path.substring(0,
					path.lastIndexOf(File.separator)));

			File[] files = bucket.listFiles();
			if (files != null && files.length > 0) {

				String[] columns = { "_id",
						"display_name",
						"path",
						"duration" };

				MatrixCursor mc = new MatrixCursor(columns);

				int i = 1;

				for (File f : files) {
					if (!f.isDirectory()) {
						if (1 == FileUtils.getMediaCategory(FileUtils
								.getMimeType(f.getName())))
							mc.addRow(new Object[] { i++, f.getName(),
									f.getAbsolutePath(),
									getDuration(f.getAbsolutePath()) });
					}
				}

				return mc;
			}
		}
		return null;
	}
	
	// Returns every row of contentUri whose size is above zero, sorted by display name.
	public Cursor queryMediaCursor(String bucketId){
		return getActivity().getContentResolver()
				.query(contentUri, AppConstants.PROJECTION,
						"_size > 0", null, "_display_name");
	}

	// Returns -1 when the source can't be prepared or reports a negative length. The player is
	// always released.
	long getDuration(final String path){
		long duration = -1;
		MediaPlayer mp = new MediaPlayer();

		try {
			mp.setDataSource(path);
			mp.prepare();

			if((duration = mp.getDuration()) < 0)
				duration = -1;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mp.release();
		}
		return duration;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		MediaViewHolder holder = (MediaViewHolder) view.getTag();
		Cursor cursor = adapter.getCursor();
		cursor.moveToPosition(position);
		String path = cursor.getString(2);
		File file = null;

		if (!TextUtils.isEmpty(path))
			file = new File(path);
		// A missing file shows a toast and is rescanned so the media index can update. The click
		// stops there.
		if (file == null || !file.exists()) {
			Toast.makeText(getActivity(), R.string.error_file_not_found, Toast.LENGTH_SHORT).show();
			if (file != null)
				MediaScannerConnection.scanFile(getActivity(),
						new String[] { file.getAbsolutePath() }, null, null);
			return;
		}

		boolean willRemove = isSelected(path);
		previousFileCount = MyApplication.instance.selectedFiles.size();

		if (!willRemove)
			addFile(transferType, file);
		else
			removeFile(path);

		// If the count is 1000 both before and after, the add did not take, so the pressed icon
		// and the limit toast appear instead of the plain check mark.
		if (previousFileCount == 1000
				&& MyApplication.instance.selectedFiles.size() == 1000) {
			holder.checkIcon.setImageResource(R.drawable.icon_drop_checked_pressed);
			Toast.makeText(getActivity(), getString(R.string.promp_selected_count_reach_highest),
					Toast.LENGTH_SHORT).show();
		} else
			holder.checkIcon.setVisibility(willRemove ? View.GONE
					: View.VISIBLE);

		// In folder mode videoBucketSize is this bucket's size, so only this bucket's picks count.
		int picked = folderMode ? 0 : countForType(1);
		// The loop walks the adapter's cursor from row 0 and stops when moveToPosition fails past
		// the last row.
		for (int i = 0; folderMode && cursor.moveToPosition(i); i++)
			if (isSelected(cursor.getString(2)))
				picked++;
		((SelectActivity) getActivity()).updateCheckState(
				picked,BaseTransferFragment.videoBucketSize);
		updateActivityState();
	}

	// The bucket count in selectedVideoCounts rises only if the path ends up selected after addFile.
	public void addToSelection(final String path,final String bucketId) {
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			addFile(transferType, file);
		}

		if(isSelected(path)){
			Integer count = (Integer) selectedVideoCounts.get(bucketId);
			if(count != null)
				selectedVideoCounts.put(bucketId,count + 1);
			else 
				selectedVideoCounts.put(bucketId,  1);
		}
	}

	// The count floors at zero: 3 becomes 2, while a missing or zero count becomes 0.
	public void removeFromSelection(final String path,final String bucketId) {
		removeFile(path);
		Integer count = (Integer) selectedVideoCounts.get(bucketId);
		if(count != null && count > 0)
			selectedVideoCounts.put(bucketId, count - 1);
		else 
			selectedVideoCounts.put(bucketId, 0);
	}

	@Override
	public void startSelectAll() {
		super.startSelectAll();
		if (folderMode) {
			// Stays disabled until finishToggle enables it again, so a second toggle can't start
			// while one runs.
			SelectActivity.selectAllItem.setEnabled(false);
			new BucketToggleTask(this).execute(bucketId);
		} else {
			applySelectAll();
		}
	}

	// A bucket goes into fullVideoBuckets when its selected count in selectedVideoCounts equals its size in
	// videoBucketSizes. The menu checkbox follows that mark.
	public void updateSelection() {

		for(String s : (Set<String>) selectedVideoCounts.keySet()){

			Integer size = (Integer) videoBucketSizes.get(s);
			Integer selected = (Integer) selectedVideoCounts.get(s);

			if(size != null && size.intValue() == selected.intValue()){
				fullVideoBuckets.add(s);
			}else fullVideoBuckets.remove(s);
			// Runs for each key, so the menu checkbox follows whether this fragment's bucket is
			// full.
			SelectActivity.selectAllItem.setChecked(fullVideoBuckets.contains(bucketId));
			SelectActivity.selectAllItem.setIcon(fullVideoBuckets.contains(bucketId)
					?R.drawable.ic_checkbox_pressed:R.drawable.ic_checkbox);
		}
		// Warns when the selection is at the 1000-file limit.
		if (MyApplication.instance.selectedFiles.size() == 1000)
			Toast.makeText(getActivity(), getString(R.string.promp_selected_count_reach_highest),
					Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onHiddenChanged(final boolean isFront) {
		super.onHiddenChanged(isFront);
		// When isFront is false, the fragment is shown again, so the checkbox is synced: by bucket
		// in folder mode, otherwise by the total of type 1 against videoBucketSize.
		if(folderMode && !isFront)updateSelection();
		else if(!isFront)((SelectActivity) getActivity()).updateCheckState(
				countForType(1),BaseTransferFragment.videoBucketSize);
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels a pending query with the same token; changing the cursor to null also closes the
		// old one.
		queryHandler.cancelOperation(transferType);
		adapter.changeCursor(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		imageLoader.setExitTasksEarly(false);
		// An empty global selection clears every count, as in BucketListFragment.onResume.
		if (MyApplication.instance.selectedFiles.isEmpty()) {
			clearSelection();
			resetCounts();
			fullVideoBuckets.clear();
			selectedVideoCounts.clear();
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
		imageLoader.setPauseWork(false);
		imageLoader.setExitTasksEarly(true);
	}

	// Outside folder mode, the box is unchecked before applySelectAll. MediaSelectAllTask reads it
	// unchecked, so it removes every file of this type.
	public void resetSelection() {
		if (folderMode) {
			// Folder mode clears the shared bucket state; the checkbox is unchecked only while a
			// bucket is open, meaning the depth is nonzero.
			fullVideoBuckets.clear();
			selectedVideoCounts.clear();
			if(BaseTransferFragment.videoStackDepth != 0){
					((SelectActivity) getActivity()).setSelectAllChecked(false);
			}
		} else {
			((SelectActivity) getActivity()).setSelectAllChecked(false);
			applySelectAll();
		}
		adapter.notifyDataSetChanged();
	}
}
