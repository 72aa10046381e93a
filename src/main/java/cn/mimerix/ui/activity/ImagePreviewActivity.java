/*
 * Shows one image full screen. onCreate decodes the path at index currIndex of the pathList extra,
 * downsampled toward 800 by 480, into the ImageSwitcher's current view. ImageViewFactory supplies
 * the switcher's views, and SwipeTouchListener receives its touches. Decoding reads the image
 * bounds first, then picks a power-of-two sample size.
 */
package cn.mimerix.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import cn.m15.mimerix.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Full-screen preview of the image at currIndex in the pathList extra. At most one decoded bitmap
 * is held, in loadedBitmaps, and it is recycled in onDestroy.
 */
public class ImagePreviewActivity extends BaseActivityNoActionBar {

    ImageSwitcher imageSwitcher;
    ArrayList<String> pathList;
    ArrayList loadedBitmaps;
    int currentIndex;
    int imageCount;
    int position;
    int downX;
    int upX;
    private int maxWidth = 800;
    private int maxHeight = 480;

    /**
     * Returns null instead of throwing when decoding fails, so callers must check.
     * BitmapFactory.decodeFile also returns null for a file it cannot decode.
     */
    Bitmap loadBitmap(String path) {
        Bitmap bitmap = null;
        try {
            bitmap = decodeSampledBitmap(path, maxWidth, maxHeight);
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Every entry must be a Bitmap. Already recycled ones are skipped, and the list is emptied so
     * it can be refilled.
     */
    void recycleBitmaps(ArrayList bitmaps) {
        if (bitmaps == null || bitmaps.size() == 0) {
            return;
        }
        Iterator iterator = bitmaps.iterator();
        while (iterator.hasNext()) {
            Bitmap bitmap = (Bitmap) iterator.next();
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        bitmaps.clear();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_preview;
    }

    /**
     * Example: a 4000 by 3000 image requested at 800 by 480 gives halves 2000 and 1500. Since 1500
     * > 480 and 2000 > 800 the size doubles to 2, then 750 > 480 and 1000 > 800 double it to 4,
     * and 375 is not above 480, so 4 is returned and the decode is 1000 by 750. An image within
     * the request in both dimensions gets 1.
     */
    public int calculateInSampleSize(Options options, int reqWidth,
                                     int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and
            // keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public Bitmap decodeSampledBitmap(String pathName, int reqWidth,
                                      int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final Options options = new Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, no pixels are decoded; only outWidth and outHeight are
        // filled in.
        BitmapFactory.decodeFile(pathName, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, options);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        loadedBitmaps = new ArrayList();
        pathList = intent.getStringArrayListExtra("pathList");
        currentIndex = intent.getIntExtra("currIndex", 0);
        imageSwitcher = (ImageSwitcher) findViewById(R.id.image_switcher);
        imageSwitcher.setFactory(new ImageViewFactory(this));
        // pathList and currIndex come from the starting intent unchecked, so a missing list or an
        // out-of-range index throws here.
        Bitmap bitmap = loadBitmap((String) pathList.get(currentIndex));
        if (bitmap != null) {
            ImageView imageView = (ImageView) imageSwitcher.getCurrentView();
            imageView.setImageBitmap(bitmap);
            recycleBitmaps(loadedBitmaps);
            loadedBitmaps.add(bitmap);
        }
        imageSwitcher.setOnTouchListener(new SwipeTouchListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recycleBitmaps(loadedBitmaps);
    }
}
