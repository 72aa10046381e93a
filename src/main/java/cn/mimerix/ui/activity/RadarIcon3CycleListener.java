/*
 * Listens to animatorThree on TransferActivity. On start it clears the start delay and parks
 * radarIcon4 at the centred origin plus 15. On start and on each repeat it restacks the icons
 * through bringIconsFrontOrder3.
 */
package cn.mimerix.ui.activity;

import android.animation.Animator;
import android.graphics.PointF;

class RadarIcon3CycleListener implements android.animation.Animator.AnimatorListener {
    final TransferActivity activity;

    RadarIcon3CycleListener(TransferActivity transferactivity)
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
        activity.bringIconsFrontOrder3();
    }

    @Override
    public void onAnimationStart(Animator animator)
    {
        // The delay is cleared once started, so any later start of animatorThree begins at once.
        activity.animatorThree.setStartDelay(0L);
        // radarIcon1's size sets the origin, although radarIcon4 is the icon being moved.
        int i = activity.radarIcon1.getWidth();
        int j = activity.radarIcon1.getHeight();
        // The origin centres an icon of radarIcon1's size on centerX, centerY. For example,
        // centerX 200 with a 40px icon gives 180, so radarIcon4 sits at 195.
        float f = (0.0F + (float)activity.centerX) - (float)(i / 2);
        float f1 = (0.0F + (float)activity.centerY) - (float)(j / 2);
        // The same +15 spot that animatorTwo's start gives radarIcon3.
        PointF pointf = new PointF(f + 15F, f1 + 15F);
        activity.radarIcon4.setX(pointf.x);
        activity.radarIcon4.setY(pointf.y);
        // Restacks once radarIcon4 is placed.
        activity.bringIconsFrontOrder3();
    }
}
