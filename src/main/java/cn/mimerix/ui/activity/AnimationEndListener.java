/*
 * Runs when the removal animation ends. The selected files are taken out of the activity's data
 * before the adapter is told, so the list redraws without them. Start and repeat events are
 * ignored.
 */
package cn.mimerix.ui.activity;

import android.view.animation.Animation;

class AnimationEndListener implements android.view.animation.Animation.AnimationListener {
    final TransferActivity activity;

    AnimationEndListener(TransferActivity transferactivity)
    {
        activity = transferactivity;
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        activity.removeSelectedFiles();
        activity.adapter.notifyDataSetChanged();
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
    }
}
