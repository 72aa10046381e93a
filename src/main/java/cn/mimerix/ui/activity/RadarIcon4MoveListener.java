/*
 * Moves radarIcon4 along the points its ValueAnimator produces, one point per frame.
 */
package cn.mimerix.ui.activity;

import android.animation.ValueAnimator;
import android.graphics.PointF;

class RadarIcon4MoveListener implements android.animation.ValueAnimator.AnimatorUpdateListener {
    final TransferActivity activity;

    RadarIcon4MoveListener(TransferActivity transferactivity)
    {
        activity = transferactivity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueanimator)
    {
        // The animator must produce PointF values or this cast throws. Each frame moves radarIcon4
        // to that point.
        PointF pointf = (PointF)valueanimator.getAnimatedValue();
        // setX and setY set the view's visual position by adjusting its translation.
        activity.radarIcon4.setX(pointf.x);
        activity.radarIcon4.setY(pointf.y);
    }
}
