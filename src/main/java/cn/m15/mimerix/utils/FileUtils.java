/*
 * Derives names, extensions, MIME types and media categories from file paths, and turns document
 * Uris into file paths. getFileName feeds getFileExtension, which in turn feeds getMimeType and
 * getMimeTypeByExtension; the category methods then test prefixes of the MIME type. There are two
 * category schemes: getMediaCategory gives TransferFile's type numbers, while getMediaTypeFromMime
 * numbers audio before video.
 */
package cn.m15.mimerix.utils;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import cn.m15.mimerix.AppConstants;

import java.io.File;
import java.util.Locale;

public class FileUtils {

    /**
     * Extension without the dot, in lower case; "" when the name has none.
     */
    public static String getFileExtension(String name) {
        String fileName = getFileName(name);
        // Searching only the last segment stops a dot in a folder name from counting: "a.b/c" has
        // no extension, "x.tar.gz" gives "gz" and "name." gives "".
        int dot = fileName.lastIndexOf('.');
        // Locale.US keeps lower-casing the same in every locale, including Turkish.
        return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.US);
    }

    /**
     * The last segment of a path.
     */
    public static String getFileName(String path) {
        // With no slash, lastIndexOf gives -1 and +1 gives 0, so the whole string is returned. A
        // path ending in "/" gives "".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * MIME type from the extension, or null when it is unknown.
     */
    public static String getMimeType(String fileName) {
        String extension = getFileExtension(fileName);
        // apk is answered directly, so it always gets the package-archive type, which
        // getMediaCategory turns into 3.
        if ("apk".equals(extension)) {
            return "application/vnd.android.package-archive";
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    /**
     * Content-Type for an HTTP response; application/octet-stream when the extension is unknown.
     */
    public static String getMimeTypeByExtension(String name) {
        String extension = getFileExtension(name);
        // js is checked before the shared rules, so the HTTP response gets application/javascript.
        if ("js".equals(extension)) {
            return "application/javascript";
        }
        String mime = getMimeType(name);
        return mime == null ? "application/octet-stream" : mime;
    }

    /**
     * 0 image, 1 video, 2 audio, 3 apk, 4 anything else (also a null type).
     */
    public static int getMediaCategory(String mime) {
        // Checks run in order: "video/mp4" gives 1, and "application/pdf" falls through to 4.
        if (mime == null) {
            return 4;
        } else if (mime.startsWith("image/")) {
            return 0;
        } else if (mime.startsWith("video/")) {
            return 1;
        } else if (mime.startsWith("audio/")) {
            return 2;
        } else if (mime.equals("application/vnd.android.package-archive")) {
            return 3;
        }
        return 4;
    }

    public static int getMediaTypeOfFile(String path) {
        // An unknown extension gives a null type and therefore 4; an apk gives 3.
        return getMediaCategory(getMimeType(path));
    }

    /**
     * The media table a shared MIME type points at: 0 image, 1 audio, 2 video, 4 any other file.
     */
    public static int getMediaTypeFromMime(String mime) {
        // Unlike getMediaCategory, audio is 1 and video is 2 here, and apk has no number of its
        // own: "audio/mpeg" gives 1.
        if (mime == null) {
            return 4;
        } else if (mime.startsWith("image/")) {
            return 0;
        } else if (mime.startsWith("audio/")) {
            return 1;
        } else if (mime.startsWith("video/")) {
            return 2;
        }
        return 4;
    }

    public static void openFile(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-activity context call this.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // getMimeType may return null, which leaves the intent without a type.
        intent.setDataAndType(Uri.fromFile(new File(path)), getMimeType(path));
        context.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * The file behind a document Uri, or null when it can't be found.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        // getDocumentId throws IllegalArgumentException when the Uri is not a document Uri.
        String documentId = DocumentsContract.getDocumentId(uri);
        // Splits only at the first colon: "image:42" gives "image" and "42", and any later colons
        // stay in the second part.
        String[] parts = documentId.split(":", 2);
        if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
            // Only the primary volume is mapped. "primary:Download/a.txt" becomes the external
            // storage path plus "/Download/a.txt"; any other volume gives null.
            if (parts.length == 2 && "primary".equalsIgnoreCase(parts[0])) {
                return Environment.getExternalStorageDirectory() + "/" + parts[1];
            }
            return null;
        }
        // Any other authority is queried as given.
        Uri contentUri = uri;
        // For media documents, the part after the colon is a row id, and the part before it picks
        // the MediaStore table.
        if ("com.android.providers.media.documents".equals(uri.getAuthority()) && parts.length == 2) {
            if ("image".equals(parts[0])) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(parts[0])) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(parts[0])) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            } else {
                contentUri = MediaStore.Files.getContentUri("external");
            }
            // Long.parseLong throws NumberFormatException when the id part is not a number.
            contentUri = ContentUris.withAppendedId(contentUri, Long.parseLong(parts[1]));
        }
        // Asks only for the DATA column, which holds the file path.
        Cursor cursor = context.getContentResolver().query(contentUri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // An empty result gives null, and finally closes the cursor on every path.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Where uploads are saved.
     */
    public static String getSaveDirectory() {
        // Gives the absolute path of SAVE_DIR_NAME under external storage; the folder is not
        // created here.
        return new File(Environment.getExternalStorageDirectory(), AppConstants.SAVE_DIR_NAME).getAbsolutePath();
    }

    /**
     * The installed APK of a package, or null when it is not installed.
     */
    public static String getApkPathByPackage(Context context, String packageName) {
        try {
            // Does the same lookup as AppUtils.getApkPath but by package name, and returns null
            // when the package is not installed.
            return context.getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
