/*
 * Finds storage volume roots and media folders on the device. getStoragePaths supplies the list of
 * mounted roots, and pickStoragePath, getMediaDirs and getCameraPaths all build on it.
 * getMediaDirs joins the predefined relative folders to the first root and keeps a folder only if
 * one of its direct children has the requested media category; collectDirs, hasMatchingFiles and
 * containsMatchingFile do that check in turn. filterNestedDirs can then drop the parents of
 * another list's entries. The only shared state is the two constant folder arrays.
 */
package cn.m15.mimerix.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StorageUtil {
	/**
	 * Returns the first entry of storagePaths that matches the non-removable primary volume. If
	 * none matches and primary storage is unmounted or removable, it returns the first entry that
	 * differs from the primary external directory. Otherwise it returns that directory. Example:
	 * with {"/storage/emulated/0","/storage/sdcard1"} and a fixed primary volume at the first
	 * path, the result is the first path. storagePaths must be non-null, because the for-each loop
	 * dereferences it.
	 */
	public static String pickStoragePath(Context context, String[] storagePaths) {
		String internalStoragePath = Environment.getExternalStorageDirectory()
				.getPath();
		String finalPath = internalStoragePath;
		String externalStorage = null;

		// internal storage
		for (String item : storagePaths) {
			if (isInternalStoragePath(context, item)) {
				externalStorage = item;
				break;
			}
		}

		if (externalStorage == null) {
			if (!isExternalStorageAvailable()
					|| Environment.isExternalStorageRemovable()) {
				externalStorage = null;
				for (String item : storagePaths) {
					// The comparison is an exact string match, so the same folder written with a
					// trailing separator counts as different.
					if (!internalStoragePath.equals(item)) {
						externalStorage = item;
						break;
					}
				}
				// Can become null when storagePaths is empty or when every entry equals the
				// primary external directory.
				finalPath = externalStorage;
			}
		} else {
			finalPath = externalStorage;
		}

		Log.d("storage",
				"compute >>> " + finalPath + ","
						+ Environment.isExternalStorageRemovable());

		return finalPath;
	}
    
	public static boolean isExternalStorageAvailable(){
		String state = Environment.getExternalStorageState();
		// Read-only mounts count as available too.
		if(Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)){
			return true;
		}else{
			return false;
		}
	}

    // The primary volume API of StorageManager is hidden, so it is reached via reflection.
    public static boolean isInternalStoragePath(Context context, String path) {
        // Returns true only when path exactly equals the primary volume's path and that volume is
        // not removable. Any reflection failure, such as a missing method or a null volume, is
        // logged and gives false.
        boolean ret = false;
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        
        try {
            Method methodPrimaryVolume = StorageManager.class.getMethod("getPrimaryVolume");
            methodPrimaryVolume.setAccessible(true);
            Object volume = methodPrimaryVolume.invoke(sm);
            
            boolean removable = (boolean) volume.getClass().getMethod("isRemovable").invoke(volume);
            String volumePath =  (String) volume.getClass().getMethod("getPath").invoke(volume);
            // The description is read only so it can be logged.
            String desc = (String) volume.getClass().getMethod("toString").invoke(volume);

            Log.d("storage", "desc >>> " + desc);
            ret = path != null && path.equals(volumePath) && !removable;
        } catch (Exception ex) {
            Log.e("storage", "getInternalStoragePath >>> " + ex.toString());
        }
        return ret;
    }

	/**
	 * The entries are relative to a storage root and have no leading separator, so the root passed
	 * in must end with one.
	 */
	public static final String[] PICTURE_DIRS = {
		"DCIM/Facebook", "Pictures/Messenger", "com.facebook.orca/fb_temp",
		"Pictures/Twitter", "Pictures/Instagram",
		"WhatsApp/Media/WhatsApp Images",
		"WhatsApp/Media/WhatsApp Images/Sent", "Pictures/NAVER_LINE",
		"Download", "Tencent/MicroMsg/Weixin", "Tencent/QQfile_recv",
		"sina/weibo/weibo", "Pictures/Renren", "BaiduNetdisk" };
	public static final String[] VIDEO_DIRS = { "Movies/Messanger",
		"Movies/Instagram", "WhatsApp/Media/WhatsApp Video",
		"Pictures/NAVER_LINE_MOVIE", "Movies/Twitter" };

	/**
	 * Collects the predefined picture or video directories under the first
	 * storage root that contain at least one matching file.
	 * 
	 * @return the matching directories, or null if there are none
	 */
	public static List getMediaDirs(Context context, boolean fromPicture) {
		String finalRoot;
		List results;

		String storageRoots[] = StorageUtil.getStoragePaths(context);
		String externalStorageRoot = null;

		String predefinedDirs[] = null;

		// With no mounted roots the method returns null before scanning anything.
		if (storageRoots != null && storageRoots.length > 0) {
			results = new ArrayList();
		} else {
			return null;
		}

		// external storage
		externalStorageRoot = storageRoots[0];
		// Adds a trailing separator so that joining works: "/storage/emulated/0" plus
		// "DCIM/Facebook" becomes "/storage/emulated/0/DCIM/Facebook".
		if (externalStorageRoot.length() > 0) {
			if (externalStorageRoot.charAt(externalStorageRoot.length() - 1) != File.separatorChar) {
				externalStorageRoot = externalStorageRoot
						+ File.separatorChar;
			}
		}
		finalRoot = externalStorageRoot;

		if (fromPicture) {
			predefinedDirs = PICTURE_DIRS;
			collectDirs(predefinedDirs, fromPicture, finalRoot, results);
		} else {
			predefinedDirs = VIDEO_DIRS;
			collectDirs(predefinedDirs, fromPicture, finalRoot, results);
		}

		// An empty result is reported as null, so callers only need a null check.
		if (results.size() > 0) {
			return results;
		} else {
			return null;
		}
	}

	/**
	 * Removes from videoDirs every directory that is the parent of an entry
	 * in videoDirsEx.
	 * 
	 * @return the remaining directories, or null if none remain
	 */
	public static List filterNestedDirs(List videoDirs, List videoDirsEx) {
		if (videoDirs == null) {
			return null;
		}

		List topDirs = new ArrayList();
		String path;
		for (int i = 0, length = videoDirs.size(); i < length; i++) {
			for (int j = 0, lengthEx = videoDirsEx.size(); j < lengthEx; j++) {
				// Takes the parent by cutting at the last separator: "/r/Movies/Instagram/sub"
				// gives "/r/Movies/Instagram".
				path = ((String) videoDirsEx.get(j))
						.substring(
								0,
								((String) videoDirsEx.get(j))
								.lastIndexOf(File.separator));
				// The parent match ignores case.
				if (path.equalsIgnoreCase((String) videoDirs.get(i))) {
					topDirs.add(videoDirs.get(i));
					break;
				}
			}
		}

		// Removals wait until the scan is finished so the index-based loop over videoDirs is not
		// shifted. The caller's list is changed in place and then returned.
		int topSize = topDirs.size();
		if (topSize > 0) {
			String dir;
			for (int i = 0; i < topSize; i++) {
				dir = (String) topDirs.get(i);
				if (videoDirs.contains(dir)) {
					// remove(Object) uses equals, so this step is case-sensitive and removes only
					// the first occurrence.
					videoDirs.remove(dir);
				}
			}
		}

		if (videoDirs.size() > 0) {
			return videoDirs;
		} else {
			return null;
		}
	}

	/**
	 * Appends to the caller's results list. externalStorageRoot must already end with a separator.
	 */
	public static void collectDirs(String[] predefinedDirs, boolean fromPicture,
			String externalStorageRoot, List results) {
		String predefinedItem;
		String fullPath;
		File fullFile;
		for (int i = 0; i < predefinedDirs.length; i++) {
			predefinedItem = predefinedDirs[i];
			fullPath = externalStorageRoot + predefinedItem;
			fullFile = new File(fullPath);
			if (fullFile.exists() && fullFile.isDirectory()) {
				if (hasMatchingFiles(fullFile, fromPicture)) {
					results.add(fullFile.getPath());
				}
			}
		}
	}

	/**
	 * Looks only at direct children, with no recursion. listFiles returns null for a non-directory
	 * or an I/O error, and that case gives false.
	 */
	public static boolean hasMatchingFiles(File f, boolean isPictureDir) {
		if (f != null) {
			File[] files = f.listFiles();
			if (files != null && files.length > 0) {
				if (containsMatchingFile(files, isPictureDir)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Checks whether any of the files is a picture (category 0) or, for
	 * video directories, a movie (category 1).
	 */
	public static boolean containsMatchingFile(File[] files,
			boolean isPictureDir) {
		// Stops at the first match, and an empty array gives false. The MIME type comes from the
		// file name alone, not from the file's content.
		for (File file : files) {
			String mime = FileUtils.getMimeType(file.getName());
			int mediaCategory = FileUtils.getMediaCategory(mime);
			boolean mediaType = (isPictureDir && mediaCategory == 0)
					|| (!isPictureDir && 1 == mediaCategory);
			if (mediaType) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Get camera directory.
	 */
	public static String[] getCameraPaths(Context context) {

		// Builds "<root>/DCIM/Camera" for each mounted root and adds the public DCIM/Camera path
		// if it is missing. Example: roots {"/storage/emulated/0","/storage/sdcard1"} with public
		// DCIM "/storage/emulated/0/DCIM" give a default that matches the first entry, so two
		// paths are returned. With no roots, the result is a one-element array holding the
		// default.
		String finalPath = null;
		String dcim = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DCIM).getAbsolutePath();
		String camera = "Camera";
		if (dcim.length() > 0) {
			if (dcim.charAt(dcim.length() - 1) != File.separatorChar) {
				dcim = dcim + File.separator;
			}
		}

		finalPath = dcim + camera;

		boolean containDefaultPath = false;
		String paths[] = getStoragePaths(context);
		if (paths != null && paths.length > 0) {
			for (int i = 0; i < paths.length; i++) {
				if (paths[i].length() > 0) {
					if (paths[i].charAt(paths[i].length() - 1) != File.separatorChar) {
						// Edits the array in place; on API 14+ getMountedVolumePaths builds a new
						// array on each call.
						paths[i] = paths[i] + File.separatorChar;
					}
				}
				paths[i] = paths[i] + "DCIM/Camera";
				// The match ignores case, so a difference only in letter case does not add a
				// duplicate.
				if (paths[i].equalsIgnoreCase(finalPath)) {
					containDefaultPath = true;
				}
			}

			if (!containDefaultPath) {
				String paths2[] = new String[paths.length + 1];
				// The default path goes in the last slot, and the copy fills the slots before it.
				paths2[paths2.length - 1] = finalPath;
				System.arraycopy(paths, 0, paths2, 0, paths.length);
				paths = paths2;
			}
		} else {
			String paths2[] = new String[1];
			paths2[paths2.length - 1] = finalPath;
			paths = paths2;
		}

		Log.d("Storageutil", "camera paths >>> " + Arrays.toString(paths));

		return paths;
	}

	/**
	 * Get the roots of the mounted storage volumes.
	 * 
	 * @return null if no volume is mounted
	 */
	public static String[] getStoragePaths(Context context) {
		// On API 14+ the reflection result is returned as is, even when it is null, with no
		// fallback to the branch below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return getMountedVolumePaths(context);
		}

		// Before API 14, only a read-write mount of the primary external storage is reported.
		if (android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return new String[]{Environment.getExternalStorageDirectory().getAbsolutePath()};
		}

		return null;
	}

	// getVolumePaths and getVolumeState are hidden StorageManager methods, reached via reflection.
	private static String[] getMountedVolumePaths(Context context) {

		// Keeps only volumes in the MEDIA_MOUNTED state, so read-only volumes are left out. If an
		// exception happens partway through, the volumes already collected are kept.
		List<String> items = new ArrayList<String>();
		StorageManager storage = (StorageManager) context
				.getSystemService(Context.STORAGE_SERVICE);

		try {
			Method getVolumePaths = storage.getClass().getMethod("getVolumePaths");
			Method getVolumeState = storage.getClass().getMethod(
					"getVolumeState", String.class);
			String[] paths = (String[]) getVolumePaths.invoke(storage);
			for (String item : paths) {
				String state = (String) getVolumeState.invoke(storage, item);
				if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {
					items.add(item);
				}
			}
		} catch (Exception ex) {
			Log.e("filemanager", "getVolumePathsFor14 >>> " + ex.toString());
		}

		String[] results = null;
		// An empty list becomes null rather than an empty array.
		if (items.size() > 0) {
			results = new String[items.size()];
			items.toArray(results);
		}

		return results;
	}

}
