/*
 * Turns files into PNG thumbnail bytes and builds image loaders. getThumbnailBytes chooses a
 * branch from the MIME type of the file extension: images go through BitmapDecoder, videos through
 * MediaMetadataRetriever and APKs through PackageManager. The image and video branches, and APK
 * icons that are bitmaps, end in bitmapToPngBytes. Most failures are printed and come back as null
 * rather than being thrown. loadApkIcon is the one method that returns a Drawable, and it falls
 * back to the apk_default resource.
 */
package cn.m15.mimerix.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.TypedValue;
import android.webkit.MimeTypeMap;

import cn.m15.mimerix.MyApplication;
import cn.m15.mimerix.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Locale;

import unnamed.BitmapDecoder;
import unnamed.CacheParams;
import unnamed.ImageLoader;

public class ThumbnailHelper {

    /**
     * Returns the archive's own icon when the file exists and parses as a package, and the
     * apk_default drawable otherwise. OutOfMemoryError is caught along with exceptions, so a
     * failed icon load also ends in the fallback.
     */
    public static Drawable loadApkIcon(PackageManager manager, String path) {
        Drawable d = null;
        try {
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                PackageInfo packageInfo = manager.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
                if (packageInfo != null) {
                    final ApplicationInfo info = packageInfo.applicationInfo;
                    // Pointing both source paths at the archive lets loadIcon load the icon
                    // resources from that file.
                    info.sourceDir = path;
                    info.publicSourceDir = path;
                    d = info.loadIcon(manager);
                }
            }
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }

		if (d == null) { d = MyApplication.instance.getResources().getDrawable(R.drawable.apk_default); }
        return d;
    }



    /**
     * Both loader factories set the same 0.1 memory-cache fraction; this one passes a single size
     * to ImageLoader.
     */
    public static ImageLoader newImageLoader(int size) {
        CacheParams cacheParams = new CacheParams();
        cacheParams.setMemoryCacheFraction(0.1f);
        ImageLoader loader = new ImageLoader(MyApplication.instance, size);
        loader.setCacheParams(cacheParams);
        return loader;
    }

    public static ImageLoader newSizedImageLoader(Context ctx, int newWidth, int newHeight) {
        // With COMPLEX_UNIT_PX, applyDimension returns the value unchanged, so width and height
        // equal the arguments in pixels.
        final int width  = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, newWidth, ctx.getResources().getDisplayMetrics());
        final int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, newHeight, ctx.getResources().getDisplayMetrics());

        CacheParams cacheParams = new CacheParams();
        cacheParams.setMemoryCacheFraction(0.1f);
        ImageLoader loader = new ImageLoader(MyApplication.instance, width, height);
        loader.setCacheParams(cacheParams);
        return loader;
    }

    /**
     * Encodes into an in-memory stream. A null bitmap is replaced by apk_default when that
     * resource is a BitmapDrawable; otherwise the stream stays empty and an empty array is
     * returned. Any exception yields null.
     */
    private static byte[] bitmapToPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream bitmapByteStream = null;
        try {
            bitmapByteStream = new ByteArrayOutputStream();
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bitmapByteStream);
            } else {
				Drawable d = MyApplication.instance.getResources().getDrawable(R.drawable.apk_default);
                if (d instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) d).getBitmap();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bitmapByteStream);
                }
            }

            return bitmapByteStream.toByteArray();

        } catch (Exception e) {
            // do nothing
        } finally {
            if (bitmapByteStream != null) {
                try {
                    bitmapByteStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Images and videos are decoded at three times the requested size, so 64x48 becomes 192x144,
     * while APK icons get the size as given. A path with no dot, an unknown extension or any other
     * MIME type returns null.
     */
    public static byte[] getThumbnailBytes(String fullPath, int thumbWidth, int thumbHeight) {
        try {
            int offset = fullPath.lastIndexOf(".");
            if (offset >= 0){
                MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                // The extension is lowercased first, so "Photo.JPG" is looked up as "jpg".
                String mimeType = mimeTypeMap.getMimeTypeFromExtension(fullPath.substring(offset + 1).toLowerCase(Locale.getDefault()));
                if (mimeType != null) {
                    if (mimeType.matches("image/.+")) {
                        return getImageThumbnailBytes(fullPath, thumbWidth * 3, thumbHeight * 3);
                    } else if (mimeType.matches("video/.+")) {
                        return getVideoFrameBytes(fullPath, thumbWidth * 3, thumbHeight * 3);
                    } else if (mimeType.equals("application/vnd.android.package-archive")) {
                        return getApkIconBytes(fullPath, thumbWidth, thumbHeight);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike loadApkIcon, this has no fallback drawable: a missing file, an archive that does not
     * parse, or an icon that is not a BitmapDrawable gives null.
     */
    public static byte[] getApkIconBytes(String path, int maxWidth, int maxHeight) {
        Drawable d = null;
        try {
            final PackageManager pkgManager =  MyApplication.instance.getPackageManager();
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                PackageInfo packageInfo = pkgManager.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
                if (packageInfo != null) {
                    final ApplicationInfo info = packageInfo.applicationInfo;
                    info.sourceDir = path;
                    info.publicSourceDir = path;
                    d = info.loadIcon(pkgManager);
                }
            }
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            d = null;
        }

        byte[] data = null;
        if (d instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
            data = bitmapToPngBytes(bitmap);
        }
        return data;
    }

    /**
     * A time of -1 lets the retriever choose a representative frame instead of a fixed timestamp.
     * release runs in finally, so the retriever is freed even when setDataSource fails.
     */
    public static byte[] getVideoFrameBytes(String path, int thumbWidth, int thumbHeight) throws IOException {
        Bitmap bitmap = null;

        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        try {
            metaRetriever.setDataSource(path);
            bitmap = metaRetriever.getFrameAtTime(-1);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                metaRetriever.release();
            } catch (RuntimeException e) {
                // Ignore failures while cleaning up.
            }
        }

        if (bitmap != null) {
            // Scaling goes to the exact target size, so the source aspect ratio is not kept. A
            // null frame skips this step, and bitmapToPngBytes then substitutes apk_default.
            bitmap = Bitmap.createScaledBitmap(bitmap, thumbWidth, thumbHeight, true);
        }

        return bitmapToPngBytes(bitmap);
    }

    public static byte[] getImageThumbnailBytes(String path, int thumbWidth, int thumbHeight) {
        // Decodes with the application's image cache, then forces the result to exactly the
        // requested size.
        Bitmap bitmap = BitmapDecoder.decodeBitmap(path, thumbWidth, thumbHeight, MyApplication.instance.imageCache);
        if (bitmap != null) {
            bitmap = Bitmap.createScaledBitmap(bitmap, thumbWidth, thumbHeight, true);
        }
        return bitmapToPngBytes(bitmap);
    }

    public static byte[] getScaledImageBytes(String path, int width, int height) {
        // Passes no cache and skips the exact rescale, so the output size is whatever decodeBitmap
        // returns for these bounds.
        Bitmap bitmap = BitmapDecoder.decodeBitmap(path, width, height, null);
        return bitmapToPngBytes(bitmap);
    }

}
