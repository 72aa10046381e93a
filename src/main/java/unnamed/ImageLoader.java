/*
 * Loads thumbnails for images and videos on AsyncTask's thread pool, with an optional in-memory
 * LRU cache that exists only after setCacheParams. requests maps each ImageView to the last path
 * asked for it, and a finished task draws only if that mapping still matches. pauseWork and
 * exitTasksEarly, guarded by pauseLock, let the screen hold tasks back or make them quit without
 * decoding.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import cn.m15.mimerix.utils.FileUtils;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 异步加载图片和视频的缩略图. 列表的格子会复用, 所以只有格子最后请求的路径才会显示.
 */
public class ImageLoader {
    private final Context context;
    private final int width;
    private final int height;
    /**
     * Null until setCacheParams; loads still work, but nothing is cached.
     */
    private LruCache<String, Bitmap> memoryCache;
    private Bitmap loadingBitmap;
    /**
     * Weak keys, so a view no longer referenced elsewhere drops out of the map.
     */
    private final Map<ImageView, String> requests = new WeakHashMap<ImageView, String>();
    /**
     * Volatile because the UI thread writes it and background tasks read it.
     */
    private volatile boolean exitTasksEarly;
    private boolean pauseWork;
    private final Object pauseLock = new Object();

    public ImageLoader(Context context, int size) {
        this(context, size, size);
    }

    public ImageLoader(Context context, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
    }

    public void setCacheParams(CacheParams params) {
        memoryCache = new LruCache<String, Bitmap>(params.memoryCacheSizeKb()) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Cost in KB to match the KB limit, e.g. a 240x240 ARGB_8888 bitmap is 230400
                // bytes, counted as 225.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public void setLoadingImage(int resId) {
        loadingBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public void setLoadingImage(Bitmap bitmap) {
        loadingBitmap = bitmap;
    }

    /** 暂停时后台任务等待, 比如列表快速滑动时 */
    public void setPauseWork(boolean pause) {
        synchronized (pauseLock) {
            pauseWork = pause;
            if (!pause) {
                // Wakes tasks blocked in doInBackground's wait loop.
                pauseLock.notifyAll();
            }
        }
    }

    /** 界面离开时让未完成的任务直接结束 */
    public void setExitTasksEarly(boolean exit) {
        exitTasksEarly = exit;
        // Also unpauses, so waiting tasks leave the wait and see the exit flag.
        setPauseWork(false);
    }

    public void loadImage(String path, ImageView imageView) {
        // Recorded first, even on a cache hit, so an older task for this view will not overwrite
        // the result.
        requests.put(imageView, path);
        Bitmap cached = memoryCache == null ? null : memoryCache.get(path);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // loadingBitmap is null until setLoadingImage, which clears the view. Every miss starts
        // its own task, even for a path already loading.
        imageView.setImageBitmap(loadingBitmap);
        // The thread pool runs several decodes at once instead of using the serial default
        // executor.
        new LoadTask(path, imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private Bitmap decode(String path) {
        // Media type 1 takes a frame with MediaMetadataRetriever; every other type goes to
        // BitmapDecoder.
        if (FileUtils.getMediaTypeOfFile(path) != 1) {
            return BitmapDecoder.decodeBitmap(path, width, height, null);
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            Bitmap frame = retriever.getFrameAtTime();
            // Scaled to exactly width by height, without keeping the aspect ratio.
            return frame == null ? null : Bitmap.createScaledBitmap(frame, width, height, true);
        } catch (RuntimeException e) {
            // A path the retriever cannot open gives null, so the view keeps the loading image.
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // 释放失败不影响结果
            }
        }
    }

    private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
        private final String path;
        private final ImageView imageView;

        LoadTask(String path, ImageView imageView) {
            this.path = path;
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            synchronized (pauseLock) {
                // Rechecked in a loop because wait can return without a notifyAll.
                while (pauseWork && !exitTasksEarly) {
                    try {
                        pauseLock.wait();
                    } catch (InterruptedException e) {
                        return null;
                    }
                }
            }
            if (exitTasksEarly) {
                return null;
            }
            Bitmap bitmap = decode(path);
            // Cached even if the view has moved on, so a later request for this path is a hit.
            if (bitmap != null && memoryCache != null) {
                memoryCache.put(path, bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Example: a recycled cell asked for A and then B; when A finishes, requests holds B
            // for that view, so A is dropped.
            if (bitmap != null && !exitTasksEarly && path.equals(requests.get(imageView))) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
