/*
 * Listens to animatorTwo on TransferActivity. On start it clears the start delay and parks
 * radarIcon3 and radarIcon4 at offsets from a centred origin. On start and on each repeat it
 * restacks the icons through bringIconsFrontOrder2.
 */
package cn.mimerix.ui.activity;

import android.animation.Animator;
import android.graphics.PointF;

class RadarIcon2CycleListener implements android.animation.Animator.AnimatorListener {
    final TransferActivity activity;

    RadarIcon2CycleListener(TransferActivity transferactivity)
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
        activity.bringIconsFrontOrder2();
    }

    @Override
    public void onAnimationStart(Animator animator)
    {
        // The delay is cleared once started, so any later start of animatorTwo begins at once.
        activity.animatorTwo.setStartDelay(0L);
        // radarIcon1's size centres the origin for all the icons. i / 2 is integer division, so a
        // 41px width gives 20.
        int i = activity.radarIcon1.getWidth();
        int j = activity.radarIcon1.getHeight();
        float f = (0.0F + (float)activity.centerX) - (float)(i / 2);
        float f1 = (0.0F + (float)activity.centerY) - (float)(j / 2);
        // Two offsets from the same centred origin: radarIcon4 at +10 and radarIcon3 at +15. For
        // example, an origin of 180 gives 190 and 195.
        PointF pointf = new PointF(f + 10F, f1 + 10F);
        PointF pointf1 = new PointF(f + 15F, f1 + 15F);
        activity.radarIcon3.setX(pointf1.x);
        activity.radarIcon3.setY(pointf1.y);
        activity.radarIcon4.setX(pointf.x);
        activity.radarIcon4.setY(pointf.y);
        // Restacks once both icons are placed, as each repeat does.
        activity.bringIconsFrontOrder2();
    }
}
