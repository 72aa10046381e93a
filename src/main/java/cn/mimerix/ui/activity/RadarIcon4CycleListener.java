/*
 * Listens to animatorFour on TransferActivity. It clears the start delay when the animator starts
 * and restacks the icons through bringIconsFrontOrder4 on start and on every repeat; cancel and
 * end do nothing.
 */
package cn.mimerix.ui.activity;

import android.animation.Animator;

class RadarIcon4CycleListener implements android.animation.Animator.AnimatorListener {
    final TransferActivity activity;

    RadarIcon4CycleListener(TransferActivity transferactivity)
    {
        activity = transferactivity;
    }

    @Override
    public void onAnimationCancel(Animator animator)
    {
    }

    @Override
    public void onAnimationEnd(Animator animator)
    {
    }

    @Override
    public void onAnimationRepeat(Animator animator)
    {
        // Each repeat restores this animator's stacking order.
        activity.bringIconsFrontOrder4();
    }

    @Override
    public void onAnimationStart(Animator animator)
    {
        // The last icon to start: every other icon is already flying, so only the order changes.
        activity.animatorFour.setStartDelay(0L);
        activity.bringIconsFrontOrder4();
    }
}
