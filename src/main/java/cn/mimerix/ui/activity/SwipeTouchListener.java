/*
 * Turns horizontal swipes on the preview into previous/next image changes in ImagePreviewActivity.
 * ACTION_DOWN records the start x in the activity, and ACTION_UP compares it with the end x. More
 * than 100 px to the right goes back, more than 100 px to the left goes forward, each with its own
 * slide animations. Moving changes currentIndex, loads the new bitmap from pathList, and recycles
 * the previously loaded bitmaps before tracking the new one.
 */
package cn.mimerix.ui.activity;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.m15.mimerix.R;

class SwipeTouchListener implements View.OnTouchListener {

    final ImagePreviewActivity activity;

    SwipeTouchListener(ImagePreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        Animation animationIn = null;
        Animation animationOut = null;

        // Only DOWN and UP are consumed; returning true on DOWN is needed to receive the later UP
        // event.
        boolean result = false;
        // 获取到手指当前的坐标
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Stored on the activity so the UP event, delivered in a separate call, can compare
            // against it.
            activity.downX = (int) event.getX();
            result = true;
        }
        else if (event.getAction() == MotionEvent.ACTION_UP) {
            activity.upX = (int) event.getX();
            // Example: down at 300 and up at 450 gives 150 > 100, so the previous image is shown;
            // moves of 100 px or less in either direction do nothing.
            if (activity.upX - activity.downX > 100) {
                // 上一張
                animationIn = AnimationUtils.loadAnimation(activity, R.anim.in_leftright);
                animationOut = AnimationUtils.loadAnimation(activity, R.anim.out_leftright);
                activity.imageSwitcher.setInAnimation(animationIn);
                activity.imageSwitcher.setOutAnimation(animationOut);

                // At the first image the animations are still set, but the index and picture stay
                // unchanged.
                if (activity.currentIndex > 0) {
                    --activity.currentIndex;

                    // If loading fails the index has already moved while the old picture stays on
                    // screen.
                    Bitmap nextBitmap = activity.loadBitmap(activity.pathList.get(activity.currentIndex));
                    if (nextBitmap != null) {
                        ImageView iView = (ImageView) activity.imageSwitcher.getCurrentView();
                        iView.setImageBitmap(nextBitmap);

                        // Old bitmaps are recycled only after the view has been given the new one,
                        // so the view never draws a recycled bitmap.
                        activity.recycleBitmaps(activity.loadedBitmaps);

                        activity.loadedBitmaps.add(nextBitmap);
                    }
                }

            } else if (activity.downX - activity.upX > 100) {
                // 下一張
                animationIn = AnimationUtils.loadAnimation(activity, R.anim.in_rightleft);
                animationOut = AnimationUtils.loadAnimation(activity, R.anim.out_rightleft);
                activity.imageSwitcher.setInAnimation(animationIn);
                activity.imageSwitcher.setOutAnimation(animationOut);

                // Upper bound is the last index of pathList; at the end nothing changes.
                if (activity.currentIndex < activity.pathList.size() - 1) {
                    ++activity.currentIndex;

                    Bitmap nextBitmap = activity.loadBitmap(activity.pathList.get(activity.currentIndex));
                    if (nextBitmap != null) {
                        ImageView iView = (ImageView) activity.imageSwitcher.getCurrentView();
                        iView.setImageBitmap(nextBitmap);

                        activity.recycleBitmaps(activity.loadedBitmaps);

                        activity.loadedBitmaps.add(nextBitmap);
                    }
                }
            }
            // UP is consumed whether or not the swipe passed the threshold.
            result = true;
        }
        return result;
    }
}
