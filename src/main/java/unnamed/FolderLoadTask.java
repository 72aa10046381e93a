package unnamed;

import cn.m15.mimerix.utils.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Get Common Image Folders Task
 * 
 */
class FolderLoadTask extends AsyncLoadTask {

	final BucketGridFragment owner;

	FolderLoadTask(final BucketGridFragment owner) {
		super();
		this.owner = owner;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return buildFolderList((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		applyFolders((ArrayList) result);
	}

	/**
	 * Appends to both items and the adapter so onItemClick positions match adapter rows. A null
	 * result means no new folders.
	 */
	protected void applyFolders(final ArrayList folders) {
		super.onPostExecute(folders);
		if (folders != null) {
			owner.items.addAll(folders);
			owner.adapter.addAll(folders);
			// notify change during refreshing
			owner.adapter.notifyDataSetChanged();
		}
	}

	/**
	 * build folder list from media directories not yet in the item list
	 * @return ArrayList<BucketItem> result from building
	 */
	protected ArrayList buildFolderList(Void... params) {
		ArrayList folderList = null;
		List<String> paths = StorageUtil.getMediaDirs(owner.getActivity(), true);
		if (paths != null) {
			int itemCount = owner.items.size();
			if (owner.items != null) {
				List<String> tempPaths = new ArrayList<String>();
				for (int i = 0; i < paths.size(); i++) {
					for (int j = 0; j < itemCount; j++) {
						String path = ((BucketItem) owner.items
								.get(j)).path; // image file path of existing allItems
						if (path != null && path.length() > 0) {
							// An existing item's folder is its path up to the last separator,
							// matched case-insensitively.
							String tempStr = path.substring(0, path.lastIndexOf(File.separator));
							if (paths.get(i).equalsIgnoreCase(tempStr)) { //folder exists in item list
								tempPaths.add(paths.get(i)); //get these folders which are same with existing ones
							}
						}
					}
				}
				int listSize = tempPaths.size();
				for (int i = 0; i < listSize; i++) { //remove these folders from all folders
					String tempStr = tempPaths.get(i);
					// tempPaths may hold a folder more than once; contains skips the repeats.
					if(paths.contains(tempStr)){
						paths.remove(tempStr);
					}
				}

				int folderCount = paths.size();
				if (folderCount > 0) {
					// generate new allItems from the remaining folders
					folderList = new ArrayList();
					Random r = new Random();
					for (int i = 0; i < folderCount; i++) {
						File parentFile = new File(paths.get(i));
						File[] files = parentFile.listFiles();
						if(files != null && files.length >0){
							for(File file : files){
								// The first image file found becomes the folder's cover, and break
								// stops the scan. Folders without one produce no item.
								if(!file.isDirectory() && (cn.m15.mimerix.utils.FileUtils.getMediaCategory(cn.m15.mimerix.utils.FileUtils.getMimeType(file.getName())) == 0)){
									String path = file.getAbsolutePath();
									// Ids are "miwo" plus a random int, which marks them as
									// directory items elsewhere.
									int t = r.nextInt();
									String displayName = paths.get(i)
											.substring(paths.get(i).lastIndexOf(File.separator) + 1);
									BucketItem bi = new BucketItem("miwo" + t, displayName, path);
									folderList.add(bi); // add item
									// Stores the file count so BucketAdapter has an imageBucketSizes entry
									// for this id.
									BaseTransferFragment.imageBucketSizes.put(bi.id, owner.countFilesInDirectory(paths.get(i)));
									break;
								}
							}
						}
					}
				}
			}
		}
		return folderList;
	}
}
