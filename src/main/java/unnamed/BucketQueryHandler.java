/*
 * Receives the asynchronous MediaStore bucket query started by BucketGridFragment.queryBuckets and
 * turns each row into a BucketItem in the owner's items list. Rows hold bucket id, display name
 * and one file path, and a bucket whose path lies under a camera directory moves to the front. It
 * then stores each bucket's image count in imageBucketSizes, hands the items to the adapter and
 * starts FolderLoadTask to append more folders.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;

import cn.m15.mimerix.utils.StorageUtil;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("HandlerLeak")
class BucketQueryHandler extends AsyncQueryHandler {

	final BucketGridFragment owner;
	private String[] cameraDirs;

	public BucketQueryHandler(final BucketGridFragment owner,
			ContentResolver cr) {
		super(cr);
		this.owner = owner;
		cameraDirs = StorageUtil.getCameraPaths(owner.getActivity()
				.getApplicationContext());
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		// Results are dropped when the activity is gone or finishing, or when the token no longer
		// matches the owner's transferType.
		if (owner.getActivity()!= null && !owner.getActivity().isFinishing()
				&& token == owner.transferType) {
			if (cursor != null) {
				try {
					owner.items.clear();
					int i = 0;
					while (cursor.moveToNext()) {
						String bucketId = cursor.getString(0);
						String bucketName = cursor.getString(1);
						String path = cursor.getString(2);
						// A bucket without a display name takes the last path segment instead,
						// e.g. "/sdcard/Pics/a.jpg" gives "a.jpg".
						if (TextUtils.isEmpty(bucketName)
								&& !TextUtils.isEmpty(path)) {
							bucketName = "";
							int slashIndex;
							slashIndex = path.lastIndexOf(File.separator);
							if (slashIndex >= 0) {
								bucketName = path.substring(slashIndex + 1);
							}
						}
						if (cameraDirs != null && cameraDirs.length > 0) {
							// i becomes 1 after the first camera match, so only one bucket moves
							// to position 0, and every later row is appended in query order.
							if (i != 0) {
								owner.items
										.add(new BucketItem(bucketId, bucketName, path));
							} else {
								boolean existing = false;
								for (String dir : cameraDirs) {
									if (path.startsWith(dir)) {
										owner.items
												.add(0, new BucketItem(bucketId,
														bucketName, path));
										existing = true;
										i++;
										break;
									}
								}
								if (!existing) {
									owner.items
											.add(new BucketItem(bucketId, bucketName,
													path));
								}
							}
						} else {
							owner.items.add(new BucketItem(bucketId, bucketName, path));
						}
					}
					// 获取每个相册的图片数量
					for (BucketItem item : (ArrayList<BucketItem>) owner.items) {
						int count = owner.countImagesInBucket(item.id);
						BaseTransferFragment.imageBucketSizes.put(item.id, count);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs even if a row throws, so items built so far still reach the adapter and
					// folder loading still starts.
					owner.adapter.addAll(owner.items);
					cursor.close();
					owner.loadFolders(); // load folders
				}
			}
			owner.progressBar.setVisibility(View.GONE);
			owner.adapter.notifyDataSetChanged();
			owner.gridView.setVisibility(View.VISIBLE);
		}
	}
}
