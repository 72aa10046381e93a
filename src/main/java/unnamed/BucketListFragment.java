/*
 * Lists video buckets in a grid and opens the chosen one in a child MediaGridFragment.
 * BucketLoadTask calls queryVideoCursor and then loadBuckets off the UI thread, and afterwards
 * fills the adapter from bucketItems. The first bucket holds every MediaStore video; the others
 * hold one per scanned folder. Each bucket's size goes into the shared videoBucketSizes map under
 * the bucket id, and onItemClick recounts it before opening. videoStackDepth and
 * BaseActivity.shareText are shared with the child fragment and survive recreation through
 * onSaveInstanceState and onCreate.
 */
package unnamed;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import cn.m15.mimerix.AppConstants;
import cn.m15.mimerix.MyApplication;
import cn.m15.mimerix.R;
import cn.mimerix.ui.activity.BaseActivity;
import cn.mimerix.ui.activity.SelectActivity;
import cn.m15.mimerix.utils.FileUtils;
import cn.m15.mimerix.utils.ThumbnailHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class BucketListFragment extends BaseTransferFragment implements
		AdapterView.OnItemClickListener {
	Cursor cursor;
	ProgressBar progressBar;
	BucketListAdapter adapter;
	GridView gridView;
	ImageLoader imageLoader;
	ArrayList bucketItems = new ArrayList();
	private Random random;

	public BucketListFragment() {
		transferType = 1;
	}
	
	/**
	 * Starts from the number of directory entries and subtracts each one whose media category is
	 * not 1. For example, 5 entries with 3 videos gives 5 - 3 + 1... rather 5 minus the 2 others,
	 * so 3. A path that cannot be listed gives 0.
	 */
	private int countPlayableFiles(final String path){
		File file = new File(path);
		File[] files = file.listFiles();
		int count = 0;
		
		if(files != null){
			if((count = files.length) > 0){
				count = files.length;
				for(File f : files){
					if(1 != FileUtils.getMediaCategory(FileUtils
							.getMimeType(f.getName())))
						count --;
				}
			}
		}
		return count;
	}

	/**
	 * Runs on the background thread, so cursor must already hold the query result and random must
	 * exist; onCreateView creates random before it starts the task.
	 */
	public void loadBuckets() {

		int count = cursor.getCount();

		if (count > 0) {
			// The all-videos bucket id is "13" followed by a random int, so it never starts with
			// "miwo" and later code treats it as a MediaStore bucket.
			StringBuilder sb = new StringBuilder();
			sb.append(13);
			sb.append(random.nextInt());
			cursor.moveToFirst();
			String path = cursor.getString(2);

			BucketItem item = new BucketItem(sb.toString(), "Video", path);

			// Index 0 keeps the all-videos bucket ahead of the folder buckets added below.
			bucketItems.add(0, item);
			videoBucketSizes.put(sb.toString(), count);
		}
		cursor.close();

		// One bucket per scanned folder, shown with its first playable file
		if(SelectActivity.scanPaths != null){
			int size = SelectActivity.scanPaths.size();
			if(size > 0){
				for(int i = 0;i < size;i ++) {
					File sddir = new File((String) SelectActivity.scanPaths.get(i));
					if(sddir.exists()){
						File[] listFiles = sddir.listFiles();
						if(listFiles != null && listFiles.length > 0) {
							for (File f : listFiles) {
								if (!f.isDirectory()) {
									if (1 == FileUtils.getMediaCategory(FileUtils
											.getMimeType(f.getName()))) {
										String path = f.getAbsolutePath();
										// The "miwo" prefix marks a folder bucket; the name is the
										// last segment of the scan path, so "/sdcard/Movies"
										// becomes "Movies", and the cover is the folder's first
										// playable file.
										BucketItem item = new BucketItem("miwo"
												+ random.nextInt(),
												((String) SelectActivity.scanPaths.get(i))
												.substring(((String) SelectActivity.scanPaths.get(i)).lastIndexOf(File.separator) + 1), path);
										bucketItems.add(item);
										videoBucketSizes.put(item.id, countPlayableFiles((String) SelectActivity.scanPaths.get(i)));
										// Stops at the first playable file, so each folder adds at
										// most one bucket.
										break;
									}
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_trans_dir, container, false);

		float density = getResources().getDisplayMetrics().density;

		// 140 dp turned into pixels with rounding; at density 2.0 this is 280.5, truncated to 280.
		int size = (int) ((35 * 4) * density + 0.5f);

		imageLoader = ThumbnailHelper.newSizedImageLoader(getActivity(),
				size, size);
		imageLoader.setLoadingImage(R.drawable.icn_overlay_video);

		adapter = new BucketListAdapter(this, getActivity());
		gridView = (GridView) view.findViewById(R.id.dir_grid_view);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		adapter.notifyDataSetChanged();

		progressBar = (ProgressBar) view.findViewById(R.id.loading_progress);

		random = new Random();
		new BucketLoadTask(this).execute();

		return view;
	}

	public Cursor queryVideoCursor() {
		return getActivity().getContentResolver()
				.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
						AppConstants.PROJECTION, "_size > 0", null,"_display_name");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the value that onSaveInstanceState saved.
		if (savedInstanceState != null) {
			// Restores the open-bucket depth, then pops the child back stack once.
			BaseTransferFragment.videoStackDepth = savedInstanceState.getInt("stack1");
			getChildFragmentManager().popBackStack();
			SelectActivity.currentFragment = this;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves only while a bucket is open, so onCreate restores the depth only in that case.
		if(BaseTransferFragment.videoStackDepth != 0){
			outState.putInt("stack1",BaseTransferFragment.videoStackDepth);
			outState.putString("bucketId1", BaseActivity.shareText);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		imageLoader.setExitTasksEarly(false);
		// When nothing is selected anywhere, the shared per-bucket selection state is cleared too,
		// so no bucket stays marked as full.
		if (MyApplication.instance.selectedFiles.isEmpty()) {
			clearSelection();
			BaseTransferFragment.fullVideoBuckets.clear();
			BaseTransferFragment.selectedVideoCounts.clear();
		}
		adapter.notifyDataSetChanged();

	}

	@Override
	public void onPause() {
		super.onPause();
		imageLoader.setPauseWork(false);
		imageLoader.setExitTasksEarly(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		adapter.clear();
		fullVideoBuckets.clear();
	}

	@Override
	public void onItemClick(AdapterView parent, final View view, int position,
			long id) {
		BucketItem item = (BucketItem) bucketItems.get(position);
		
		int fileCount = 0;
		
		// Folder buckets are recounted from the cover file's folder; the all-videos bucket uses
		// the activity's scan count.
		if(item.id.startsWith("miwo")){
			fileCount = countPlayableFiles(item.path.substring(0,item.path.lastIndexOf(File.separator)));
		}else fileCount = SelectActivity.scanCount;
		
		// A zero count keeps the stored size, and a changed count replaces it.
		if(fileCount != 0 && ((Integer) videoBucketSizes.get(item.id)).intValue() != fileCount)
			videoBucketSizes.put(item.id, fileCount);
		
		SelectActivity.selectAllItem.setVisible(true);
		android.support.v4.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		// The bucket id goes into shareText as well, since the child's no-argument constructor
		// reads it from there.
		BaseActivity.shareText = item.id;
		MediaGridFragment dirFragment = new MediaGridFragment(BaseActivity.shareText);
		SelectActivity.currentFragment = dirFragment;
		Bundle bundle = new Bundle();
		// The flag puts the child in folder mode; only folder buckets also get the cover path,
		// from which the child lists the folder.
		bundle.putBoolean("flag", true);
		
		if(item.id.startsWith("miwo"))
			bundle.putString("path", item.path);
		
		dirFragment.setArguments(bundle);
		transaction.add(R.id.fragment_container, dirFragment).addToBackStack(null).commit();
		// Rises with each opened bucket; onSaveInstanceState saves it, and resetSelection checks it.
		BaseTransferFragment.videoStackDepth++;
	}

}
