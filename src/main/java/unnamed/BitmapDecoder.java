/*
 * Decodes an image file with the largest power-of-two sample size that keeps both sides at or
 * above the request. Results are memoized in an optional LruCache keyed by path and requested
 * size.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

/** 按请求尺寸采样解码图片文件 */
public class BitmapDecoder {

    /**
     * 解码后的宽高不小于请求尺寸的一半, 不做精确缩放. 失败返回null. cache可为null.
     */
    public static Bitmap decodeBitmap(String path, int reqWidth, int reqHeight, LruCache<String, Bitmap> cache) {
        // The requested size is part of the key, so one file asked for at two sizes is decoded and
        // cached twice.
        String key = path + "@" + reqWidth + "x" + reqHeight;
        if (cache != null && cache.get(key) != null) {
            return cache.get(key);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // Example: 4000x3000 asked at 500x500 goes 1, 2, 4 and stops because 3000/8 = 375 is below
        // 500, so the decode is 1000x750.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (cache != null && bitmap != null) {
            cache.put(key, bitmap);
        }
        return bitmap;
    }
}
