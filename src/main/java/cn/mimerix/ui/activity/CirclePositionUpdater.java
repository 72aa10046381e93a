/*
 * On every ValueAnimator frame, moves radarIcon1 to the animated value. That value must be a
 * PointF, or the cast throws ClassCastException.
 */
package cn.mimerix.ui.activity;

import android.animation.ValueAnimator;
import android.graphics.PointF;

class CirclePositionUpdater implements ValueAnimator.AnimatorUpdateListener {
	final TransferActivity activity;

	CirclePositionUpdater(TransferActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		PointF mPointF = (PointF) animation.getAnimatedValue();
		activity.radarIcon1.setX(mPointF.x);
		activity.radarIcon1.setY(mPointF.y);
	}
}
